/*
 * Robolectric tests finish surveys the way the survey screen receives them and follow each answer
 * into the results database and the stub server's /api/answer/ log. finishSurvey builds
 * SurveyActivity from a notification-style intent, checks that it launched the survey host for a
 * result, and hands a TaskResult back; the app then builds the answer JSON, stores a row and
 * uploads it. Because this runs asynchronously, the tests poll rows(), the upload list, the
 * process-kill record and the survey's log. Before each test both database singletons and the
 * upload log are cleared and the server is started, so the rows and uploads a test counts are its
 * own.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.zaltafen.sensqdroid.Database.DatabaseHandler;
import de.zaltafen.sensqdroid.Database.ResultDatabaseHandler;
import de.zaltafen.sensqdroid.Database.SensorDatabaseHandler;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.LauncherActivity;
import de.zaltafen.sensqdroid.Views.MainActivity;
import de.zaltafen.sensqdroid.Views.SurveyActivity;
import studyserver.StudyServer;

/** J19: a finished survey becomes the answer JSON, is stored in the results database and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class StoreResultTest {

    /**
     * Study id that names the stub JSON file and goes into every survey intent and saved row.
     */
    private static final String STUDY = "5dd7e60445e2f73f1812ccaf";
    private static final String TASK = "5dd7e60445e2f73f18120001"; // DailyExperience
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list of bodies the server received on /api/answer/, read here once and cleared before
     * each test; indexes into it follow the order of upload.
     */
    private final List<String> uploaded = StudyServer.received("/api/answer/");

    @Before
    public void reset() {
        // the database helpers are singletons holding the previous test's files
        ReflectionHelpers.setStaticField(ResultDatabaseHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(SensorDatabaseHandler.class, "instance", null);
        uploaded.clear();
        // The server runs by default; a test stops it where it needs uploads to fail.
        TestSupport.startServer();
    }

    private void storeStudy() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/studies", STUDY + ".json")), "UTF-8");
        StudyPrefs.writeStudyToSharedPrefs(app, new Gson().fromJson(json, SensQStudySchema.class));
    }

    /**
     * Always stores a StepResult, even for a null value, which the tests use to tell a body that
     * handed back nothing apart from a step with no result at all, put as null directly.
     */
    private static void answer(TaskResult task, String step, Object value) {
        StepResult<Object> result = new StepResult<>(new Step(step));
        result.setResult(value);
        task.getResults().put(step, result);
    }

    /** Opens the survey as its notification does and hands the result back as the survey host does. */
    private SurveyActivity finishSurvey(TaskResult task, int promptNr) {
        // The extras are those a survey notification carries; the trigger controller, trigger
        // timestamp and prompt number reappear in the answer JSON, as the promptNr and trigger
        // checks show.
        Intent open = new Intent(app, SurveyActivity.class)
                .putExtra(Constants.SURVEY_IDENTIFIER, "DailyExperience").putExtra(Constants.STUDY_ID, STUDY)
                .putExtra(Constants.SURVEY_CONTROLLER_IDENTIFIER, "atStart")
                .putExtra(Constants.SURVEY_TRIGGER_TIMESTAMP, "2024-05-06T09:00:00.000+0000")
                .putExtra(Constants.PROMPT_NR, promptNr);
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, open).setup().get();
        // The survey must have launched ViewTaskActivity for a result; that same intent is passed
        // to receiveResult so it matches the pending request.
        Intent host = shadowOf(survey).getNextStartedActivityForResult().intent;
        assertEquals(ViewTaskActivity.class.getName(), host.getComponent().getClassName());
        // The end date is set now because the answer's endDate field is checked for its format.
        task.setEndDate(new Date());
        // RESULT_OK with the task under EXTRA_TASK_RESULT is the hand-back that sets off storing
        // and uploading.
        shadowOf(survey).receiveResult(host, Activity.RESULT_OK,
                new Intent().putExtra(ViewTaskActivity.EXTRA_TASK_RESULT, task));
        return survey;
    }

    /** Column of every results row, oldest first. */
    private List<String> rows(String column) {
        List<String> values = new ArrayList<>();
        // The cursor is closed on each call, as waitUntil calls this repeatedly while polling.
        try (Cursor c = ResultDatabaseHandler.getInstance(app).readData()) {
            while (c.moveToNext()) {
                // Every column is read as a string, e.g. upload_Status gives "true" or "false".
                values.add(c.getString(c.getColumnIndex(column)));
            }
        }
        return values;
    }

    /** The step items of an answer JSON by variable name. */
    private static Map<String, JsonObject> items(JsonObject answer) {
        // Items of all steps are merged into one map, so a variable name that occurs twice keeps
        // the last item.
        Map<String, JsonObject> items = new HashMap<>();
        for (JsonElement step : answer.getAsJsonArray("stepResults")) {
            for (JsonElement item : step.getAsJsonObject().getAsJsonArray("stepItemResults")) {
                items.put(item.getAsJsonObject().get("variableName").getAsString(), item.getAsJsonObject());
            }
        }
        return items;
    }

    @Test
    public void finishedSurveyIsStoredWithSensorSnapshotAndUploaded() {
        // first start creates the sensor snapshot rows, home registers the sample study and its sensors
        Robolectric.buildActivity(LauncherActivity.class).create();
        // Registration runs in the background; the home screen is built only once a user id is
        // stored.
        waitUntil(() -> !SharedPref.readUserId(app).isEmpty());
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> !StudyPrefs.readStudyIds(app).isEmpty());
        // The screen-off broadcast is sent before the survey opens, so its sensor snapshot records
        // the screen as off, as checked for typeScreen below.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        TaskResult task = new TaskResult(TASK);
        answer(task, "mood", "good");
        // Prompt number 3 is passed through the intent and must come back as promptNr 3.
        SurveyActivity survey = finishSurvey(task, 3);
        // Waits for both the upload and the row marked as uploaded, since the two complete
        // separately.
        waitUntil(() -> uploaded.size() == 1 && rows("upload_Status").contains("true"));

        JsonObject answer = JsonParser.parseString(uploaded.get(0)).getAsJsonObject();
        assertEquals(SharedPref.readUserId(app), answer.get("userId").getAsString());
        assertEquals(TASK, answer.get("taskId").getAsString());
        assertEquals(STUDY, answer.get("studyId").getAsString());
        assertEquals(3, answer.get("promptNr").getAsInt());
        // endDate must look like 2024-05-06T09:00:00.000+0000: date, T, time with fraction, then a
        // four-digit signed offset.
        assertTrue(answer.get("endDate").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT[\\d:.]+[+-]\\d{4}"));
        Map<String, JsonObject> items = items(answer);
        assertEquals("good", items.get("mood").get("value").getAsString());
        // the screen state when the survey opened, from the sensor snapshot
        assertEquals("off", items.get("typeScreen").get("value").getAsString());
        assertEquals("Hardware", items.get("typeScreen").get("origin").getAsString());

        assertEquals(Arrays.asList("true"), rows("upload_Status"));
        // With one row and one upload, the stored JSON must equal the uploaded body exactly.
        assertEquals(uploaded, rows("result_Json"));
        // the survey ends as written: activities finished, process killed (recorded by the host)
        waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(survey.isFinishing());
    }

    @Test
    public void everyAnsweredStepReachesTheJsonWithValueAndType() throws Exception {
        storeStudy();
        // The capture and audio steps hand back a preference key, and the answer must carry the
        // string stored under that key, as the photo, video and soundscape expectations show.
        SharedPref.writeString(app, "capturestep_photo1", "cGhvdG8=");
        SharedPref.writeString(app, "capturestep_video1", "dmlkZW8=");
        SharedPref.writeString(app, "audiostep_audiorecord1", "YXVkaW8=");
        // Epoch milliseconds; the answer must carry them formatted with DATE_FORMAT as a
        // DateResult.
        long lastBreak = 1714986000000L;
        // each step's value as its body hands it back
        TaskResult task = new TaskResult(TASK);
        // A null result for the intro step: that step must be absent from the JSON.
        task.getResults().put("intro", null);
        answer(task, "mood", "good");
        // Numeric answers may arrive as strings or boxed numbers; "4", "6.5", 34 and 7.5 must all
        // reach the JSON as unquoted numbers, typed by the study's format.
        answer(task, "energy", "4");
        answer(task, "stress", "6.5");
        answer(task, "age", 34);
        answer(task, "sleepHours", 7.5);
        answer(task, "activityNow", "Reading");
        answer(task, "email", "ann@example.org");
        answer(task, "lastBreak", lastBreak);
        answer(task, "wakeUp", "07:30");
        // A location arrives as a latitude and longitude pair and becomes an array of one object
        // with both fields as strings.
        answer(task, "place", new Double[]{49.87, 8.65});
        answer(task, "photo", "capturestep_photo1");
        answer(task, "video", "capturestep_video1");
        answer(task, "soundscape", "audiostep_audiorecord1");
        answer(task, "colour", "yellow");
        finishSurvey(task, 1);
        // The wait covers the upload, the stored row and the process kill, so the next survey does
        // not overlap with this one's end.
        waitUntil(() -> uploaded.size() == 1 && rows("upload_Status").contains("true") && ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(uploaded, rows("result_Json"));

        Map<String, JsonObject> items = items(JsonParser.parseString(uploaded.get(0)).getAsJsonObject());
        // Each row gives the variable name, the expected value as JSON text, with quotes kept so
        // strings and numbers differ, and the result type.
        String[][] expected = {
                {"mood", "\"good\"", "NominalResult"}, {"energy", "4", "OrdinalResult"},
                {"stress", "6.5", "ScaleResult"}, {"age", "34", "OrdinalResult"},
                {"sleepHours", "7.5", "ScaleResult"}, {"activityNow", "\"Reading\"", "StringResult"},
                {"email", "\"ann@example.org\"", "StringResult"},
                {"lastBreak", "\"" + Constants.DATE_FORMAT.format(new Date(lastBreak)) + "\"", "DateResult"},
                {"wakeUp", "\"07:30\"", "StringResult"},
                {"place", "[{\"Latitude\":\"49.87\",\"Longitude\":\"8.65\"}]", "LocationResult"},
                {"photo", "\"cGhvdG8=\"", "ImageResult"}, {"video", "\"dmlkZW8=\"", "VideoResult"},
                {"soundscape", "\"YXVkaW8=\"", "AudioResult"}, {"colour", "\"yellow\"", "NominalResult"}};
        for (String[] e : expected) {
            // The variable name is the assertion message, so a failure names the step.
            assertEquals(e[0], e[1], items.get(e[0]).get("value").toString());
            assertEquals(e[0], e[2], items.get(e[0]).get("type").getAsString());
        }
        assertFalse(items.containsKey("intro"));

        // skipped optional steps: bodies hand back no value (placeholders), capture steps no result
        task = new TaskResult(TASK);
        answer(task, "mood", "bad");
        answer(task, "email", null);
        answer(task, "place", null);
        task.getResults().put("photo", null);
        // The kill record of the first survey is cleared, so the wait below ends only when this
        // second survey ends.
        ShadowProcess.clearKilledProcesses();
        finishSurvey(task, 2);
        // the survey ends, its process killed, once the upload's answer is handled
        waitUntil(() -> uploaded.size() == 2 && ShadowProcess.wasKilled(Process.myPid()));
        items = items(JsonParser.parseString(uploaded.get(1)).getAsJsonObject());
        // Skipped string and location answers become the placeholder 99999, the location as
        // 99999.0 in both fields, while the capture step with no result is left out.
        assertEquals("\"99999\"", items.get("email").get("value").toString());
        assertEquals("[{\"Latitude\":\"99999.0\",\"Longitude\":\"99999.0\"}]", items.get("place").get("value").toString());
        assertFalse(items.containsKey("photo"));
    }

    @Test
    public void pendingRowsAreSentWithTheirOwnAnswerAndARefusedOneStaysPending() throws Exception {
        storeStudy();
        ResultDatabaseHandler db = ResultDatabaseHandler.getInstance(app);
        String earlier = "{\"taskId\":\"" + TASK + "\",\"promptNr\":1}";
        // Rows saved with upload status "false" count as pending, so the next finished survey
        // sends them along with its own answer.
        db.saveResult(TASK, "DailyExperience", STUDY, "", "", "", "atStart", "", earlier, "survey", "false", null);
        // A truncated JSON body, which the server refuses as the later comment says.
        db.saveResult(TASK, "DailyExperience", STUDY, "", "", "", "atStart", "", "{\"promptNr\":", "survey", "false", null);

        TaskResult task = new TaskResult(TASK);
        answer(task, "mood", "bad");
        finishSurvey(task, 2);
        // Rows come oldest first: the earlier row uploaded, the broken row still pending, the new
        // answer uploaded; the server keeps two bodies, the earlier row's first.
        waitUntil(() -> rows("upload_Status").equals(Arrays.asList("true", "false", "true")) && uploaded.size() == 2);
        assertEquals(earlier, uploaded.get(0));
        assertEquals("bad", items(JsonParser.parseString(uploaded.get(1)).getAsJsonObject()).get("mood").get("value").getAsString());
        // the server refused the broken row ("false"): it stays pending and the survey hears so
        waitUntil(() -> failedUploads() == 1);

        // no connection (""): both pending rows are tried and stay pending
        StudyServer.stop();
        // This third survey adds a fourth row while both pending rows, the broken one and the new
        // one, fail to upload.
        finishSurvey(task, 3);
        // The failure log grows from 1 to 3, one per failed row in this round, and every pending
        // row keeps "false".
        waitUntil(() -> failedUploads() == 3);
        assertEquals(Arrays.asList("true", "false", "true", "false"), rows("upload_Status"));
    }

    private static long failedUploads() {
        // Counts the survey's upload-failure log lines over the whole test, so the expected totals
        // accumulate from one survey to the next.
        return ShadowLog.getLogsForTag("SurveyActivity").stream()
                .filter(l -> l.msg.equals("Error - Upload not successful")).count();
    }

    @Test
    public void answerCarriesItsTriggerAndScaleArrays() throws Exception {
        storeStudy();
        // the study types two of its scale items as scale arrays
        SensQStudySchema study = StudyPrefs.readStudyById(app, STUDY);
        for (SensQStudySchema.Task.Step step : study.getTaskByName("DailyExperience").getSteps()) {
            for (SensQStudySchema.Task.Step.StepItems item : step.getStepItems()) {
                if (item.getVariableName().equals("energy") || item.getVariableName().equals("stress")) {
                    item.getDataFormat().setResultFormat("ScaleArrayResult");
                }
            }
        }
        StudyPrefs.writeStudyToSharedPrefs(app, study);
        TaskResult task = new TaskResult(TASK);
        // An array answer stays an array, [2.5,4.0], while a null answer to a scale array becomes
        // the one-element placeholder [99999.0].
        answer(task, "energy", new Double[] {2.5, 4.0});
        answer(task, "stress", null);
        finishSurvey(task, 1);
        waitUntil(() -> uploaded.size() == 1 && ShadowProcess.wasKilled(Process.myPid()));

        JsonObject answer = JsonParser.parseString(uploaded.get(0)).getAsJsonObject();
        // The trigger controller and timestamp come from the survey intent's extras.
        assertEquals("atStart", answer.get("triggerControllerIdentifier").getAsString());
        assertEquals("2024-05-06T09:00:00.000+0000", answer.get("triggerTimestamp").getAsString());
        Map<String, JsonObject> items = items(answer);
        assertEquals("[2.5,4.0]", items.get("energy").get("value").toString());
        assertEquals("[99999.0]", items.get("stress").get("value").toString());
    }

    @Test
    public void taskRowsAreSavedOncePerTaskAndTheResultStoreUpgrades() {
        DatabaseHandler tasks = new DatabaseHandler(app);
        // Saving the same study and task twice still reports success but adds no second row, so
        // the three saves leave 2 rows.
        assertTrue(tasks.saveJsonData(STUDY, TASK, "DailyExperience", "{}", "atStart"));
        assertTrue(tasks.saveJsonData(STUDY, TASK, "DailyExperience", "{}", "atStart"));
        assertTrue(tasks.saveJsonData(STUDY, "5dd7e60445e2f73f18120002", "EveningSurvey", "{}", "evening"));
        try (Cursor c = tasks.retrieveAll(STUDY)) {
            assertEquals(2, c.getCount());
        }

        // a raised schema version drops the results table and makes it anew
        ResultDatabaseHandler results = ResultDatabaseHandler.getInstance(app);
        results.saveResult(TASK, "DailyExperience", STUDY, "", "", "", "atStart", "", "{}", "survey", "false", null);
        // The upgrade is called directly from version 1 to 2 on the helper's writable database;
        // rows() then reads the recreated table, which must be empty.
        results.onUpgrade(results.getWritableDatabase(), 1, 2);
        assertTrue(rows("identifier").isEmpty());
    }
}
