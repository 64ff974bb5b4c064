/*
 * Runs surveys through the task host ViewTaskActivity under Robolectric, either launched by
 * SurveyActivity from a notification's extras or started directly with a task. The field host is
 * set by startHost, and every helper then acts on it: view and views find visible views of a type,
 * next taps the positive submit button, and resultIntent and taskResult read the TaskResult, keyed
 * by step identifier, that the finished host returns. Intents pass through a Parcel both ways, as
 * between processes. Tests cover every step type of the sample task, the fixed prologue, feedback
 * and survey3 questionnaires, validation and skipping, going back, mapping raw study items, an
 * unknown study, and the finished-survey counter across a recreate.
 */
package de.zaltafen.sensqdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import de.zaltafen.sensqdroid.Configuration.QuestionnaireConfiguration;
import de.zaltafen.sensqdroid.Configuration.StepsConfiguration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Configuration.SurveyFrameConfiguration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.TalbeRia.Step.SensQQuestionStep;
import de.zaltafen.sensqdroid.TalbeRia.answerformat.ScaleAnswerFormat;
import de.zaltafen.sensqdroid.Views.SurveyActivity;

/** J18 answering a survey, J20 fixed questionnaires, and the survey's rules and error paths. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Id of the sample study whose stub sampleJson reads; its DailyExperience task supplies the
     * steps.
     */
    private static final String STUDY = "5dd7e60445e2f73f1812ccaf";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The current test's host; startHost replaces it and the view, next and result helpers all
     * read it, so a host must be started before they are used.
     */
    private ViewTaskActivity host;

    @Test
    public void surveyNotificationRunsEveryStepTypeOfTheSampleTask() throws Exception {
        TimerFunctions.setTimerFunctionsContext(app);               // as the app's start does
        // The study is initialised so SurveyActivity finds its schema by studyId; camera and fine
        // location are granted so the image and location steps can answer.
        StudyConfiguration.initialiseStudy(sampleJson(), app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // This last known GPS location is what the location step fills in, so place must come back
        // as [52.52, 13.4].
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.4);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // the extras the survey notification carries
        Intent tap = new Intent(app, SurveyActivity.class).putExtra("surveyIdentifier", "DailyExperience")
                .putExtra("studyId", STUDY).putExtra("controllerIdentifier", "atStart")
                .putExtra("surveyTriggerTimestamp", "2020-03-02T10:00:00.000+0000").putExtra("promptNr", 1);
        // SurveyActivity starts the host for a result; that start is captured so the host is built
        // from its intent and the result is later handed back to the same request.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, tap).setup().get();
        ShadowActivity.IntentForResult launch = shadowOf(survey).getNextStartedActivityForResult();
        startHost(launch.intent);

        next();                                                     // Instruction
        choose("Okay");                                             // TextChoice
        next();
        // Progress 3 on the 1..5 scale gives "4": the answer is the minimum plus the progress.
        view(SeekBar.class, 0).setProgress(3);                      // DiscreteScale 1..5
        next();
        // Progress 250 on 0..10 gives "2.5", one hundredth per unit of progress.
        view(SeekBar.class, 0).setProgress(250);                    // ContinuousScale 0..10
        next();
        // Each type call fills the only visible EditText and submits, so these four steps need no
        // separate next.
        type("30");                                                 // Numeric integer
        type("7.5");                                                // Numeric decimal
        type("Reading");                                            // Text
        type("me@example.org");                                     // Email
        // Date and time share one step and come back as one millisecond value, checked against a
        // Calendar set to the same fields.
        view(DatePicker.class, 0).updateDate(2021, Calendar.MAY, 10); // SensQDate
        view(TimePicker.class, 0).setHour(14);
        view(TimePicker.class, 0).setMinute(30);
        next();
        view(TimePicker.class, 0).setHour(6);                       // TimeOfDay
        view(TimePicker.class, 0).setMinute(45);
        next();
        next();                                                     // Location, filled in from the phone
        tap(host.findViewById(R.id.capture_button));                // Image: the camera app answers
        // The photo arrives as a bitmap in the data extra; the step answers with a key under which
        // SharedPref holds non-empty content.
        camera(new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        next();
        // The video answer is a file Uri; its three bytes come back Base64-encoded under the key
        // the step returns.
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        tap(host.findViewById(R.id.capture_button));                // Video
        camera(new Intent().setData(Uri.fromFile(clip)));
        next();
        tap(host.findViewById(R.id.begin_recording));               // Audio: the recorder writes its file
        Files.write(new File(app.getFilesDir(), "audiorecord.3gp").toPath(), new byte[]{4, 5});
        // No next follows: after six seconds of looper time the audio step moves on by itself, so
        // the image tap below already lands on ImageChoice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The second visible ImageView is the choice recorded as "blue".
        tap(view(ImageView.class, 1));                              // ImageChoice
        next();
        next();                                                     // Completion

        Intent response = resultIntent();
        Map<String, StepResult> results = ((TaskResult) response.getSerializableExtra(ViewTaskActivity.EXTRA_TASK_RESULT)).getResults();
        // Results keep task order, including the instruction and completion steps; "done" is a key
        // that maps to null.
        assertEquals(Arrays.asList("intro", "mood", "energy", "stress", "age", "sleepHours", "activityNow", "email",
                "lastBreak", "wakeUp", "place", "photo", "video", "soundscape", "colour", "done"), new ArrayList<>(results.keySet()));
        // Choices return their value rather than their label, so "Okay" becomes "okay"; scales
        // return strings and numerics an Integer or Double.
        assertEquals("okay", value(results, "mood"));
        assertEquals("4", value(results, "energy"));
        assertEquals("2.5", value(results, "stress"));
        assertEquals(30, value(results, "age"));
        assertEquals(7.5, value(results, "sleepHours"));
        assertEquals("Reading", value(results, "activityNow"));
        assertEquals("me@example.org", value(results, "email"));
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(2021, Calendar.MAY, 10, 14, 30);
        assertEquals(picked.getTimeInMillis(), value(results, "lastBreak"));
        assertEquals("06:45", value(results, "wakeUp"));
        assertArrayEquals(new Double[]{52.52, 13.4}, (Double[]) value(results, "place"));
        // Media answers are keys into SharedPref, where the Base64 content is kept.
        assertTrue(SharedPref.readString(app, (String) value(results, "photo")).length() > 0);
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT), SharedPref.readString(app, (String) value(results, "video")));
        assertEquals(Base64.encodeToString(new byte[]{4, 5}, Base64.DEFAULT), SharedPref.readString(app, (String) value(results, "soundscape")));
        assertEquals("blue", value(results, "colour"));
        assertNull(results.get("done"));

        // handed back to the survey screen, which stores it and ends the app once storing reports back
        shadowOf(survey).receiveResult(launch.intent, Activity.RESULT_OK, response);
        // The first stored survey brings the finished counter to 1.
        assertEquals(1, SharedPref.readSurveyFinishedCounter(app));
        TestSupport.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void fixedQuestionnairesReturnTheirAnswers() {
        // Each row holds a task, the identifier of its text step and that of its mood choice step,
        // all answered alike.
        Object[][] tasks = {
                {SurveyFrameConfiguration.getInstance().prologue(), "activity", "mood_before_survey"},
                {SurveyFrameConfiguration.getInstance().feedback(), "problems", "mood_after_survey"},
                {QuestionnaireConfiguration.getInstance().survey3(), "name", "quest_step_mood"}};
        for (Object[] task : tasks) {
            startHost(ViewTaskActivity.newIntent(app, (Task) task[0]));
            // The first step is passed without input before the text and choice steps.
            next();
            type("Walking");
            choose("I'm ok");
            next();
            if (!host.isFinishing()) {
                next();                                             // survey3's closing summary
            }
            Map<String, StepResult> results = taskResult().getResults();
            assertEquals("Walking", value(results, (String) task[1]));
            assertEquals(2, value(results, (String) task[2]));
        }
    }

    @Test
    public void invalidAnswersAreRefusedWithTheirMessageAndRequiredStepsHaveNoSkip() throws Exception {
        // Mood, age and activityNow are required and email optional, as the skip button's
        // visibility shows.
        startHost(ViewTaskActivity.newIntent(app, sampleSteps("mood", "age", "activityNow", "email")));
        assertEquals(View.GONE, host.findViewById(R.id.rsb_submit_bar_negative).getVisibility());
        // Submitting with no choice toasts the generic message and stays on mood.
        next();
        assertEquals("Please give a valid answer.", ShadowToast.getTextOfLatestToast());
        choose("Good");
        next();
        assertEquals(View.GONE, host.findViewById(R.id.rsb_submit_bar_negative).getVisibility());
        // 17 and 100 are refused with the bound named in the message; 99 is then accepted.
        view(EditText.class, 0).setText("17");
        assertEquals("The value must be at least 18.", refusal());
        view(EditText.class, 0).setText("100");
        assertEquals("The value must be at most 99.", refusal());
        // Text that is not a number gets the generic message.
        view(EditText.class, 0).setText("x1");
        assertEquals("Please give a valid answer.", refusal());
        // After 99 passes, the next step is the required text, and submitting it empty is refused.
        type("99");
        assertEquals("Please give a valid answer.", refusal());   // empty required text
        type("Reading");
        // "me@example" fails the e-mail check, so the optional step is skipped instead, which ends
        // the task with a null answer.
        view(EditText.class, 0).setText("me@example");
        assertEquals("Please enter a valid e-mail address.", refusal());
        tap(host.findViewById(R.id.rsb_submit_bar_negative));      // optional: skipped
        Map<String, StepResult> results = taskResult().getResults();
        assertEquals(99, value(results, "age"));
        assertNull(value(results, "email"));
    }

    @Test
    public void backGoesOneStepKeepingAnswersAndCancelsOnTheFirst() throws Exception {
        // A continuous 2..6 scale starting at 4; progress 150 later gives "3.5", the minimum plus
        // progress/100.
        SensQQuestionStep calm = new SensQQuestionStep("calm", "How calm are you?",
                new ScaleAnswerFormat(2, 6, 4, "2", "6", false, 0, ScaleAnswerFormat.STYLE_CONTINUOUS));
        List<Step> steps = new ArrayList<>(sampleSteps("mood", "soundscape").getSteps());
        steps.add(calm);
        startHost(ViewTaskActivity.newIntent(app, new OrderedTask("t", steps)));
        // "Bad" is radio button index 2, which must still be checked after going back.
        choose("Bad");
        next();
        host.onBackPressed();                                      // from the audio step
        assertTrue(view(RadioButton.class, 2).isChecked());
        // Submitting mood again returns to the audio step, which is skipped, so soundscape gets no
        // entry at all.
        next();
        tap(host.findViewById(R.id.rsb_submit_bar_negative));
        view(SeekBar.class, 0).setProgress(150);
        next();
        Map<String, StepResult> results = taskResult().getResults();
        assertEquals("bad", value(results, "mood"));
        assertNull(results.get("soundscape"));
        assertEquals("3.5", value(results, "calm"));

        // A new host on the same steps: back on the first step cancels the task with
        // RESULT_CANCELED.
        startHost(ViewTaskActivity.newIntent(app, new OrderedTask("t", steps)));
        host.onBackPressed();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    @Test
    public void unknownStudyShowsStudySchemaNotFound() {
        Intent tap = new Intent(app, SurveyActivity.class).putExtra("surveyIdentifier", "DailyExperience")
                .putExtra("studyId", "000000000000000000000000");
        // No study is stored under this id, so SurveyActivity toasts and launches no host.
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, tap).setup().get();
        assertEquals("Study schema not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(survey).getNextStartedActivityForResult());
    }

    @Test
    public void itemsWithoutTextOrOptionalFlagAreMappedAndPickersStartAtTheirDefaults() {
        // The default time is today at 15:20 in ISO form with offset, so the picker must open at
        // 15:20.
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        afternoon.set(Calendar.MINUTE, 20);
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(afternoon.getTime());
        // Items have no question text or optional flag; item adds only the empty choice lists each
        // needs.
        String items = item("level", "\"type\":\"DiscreteScale\",\"minimum\":50,\"maximum\":60,\"step\":1") + ","
                + item("wake", "\"type\":\"TimeOfDay\",\"defaultTime\":\"" + time + "\"") + ","
                + item("when", "\"type\":\"SensQDate\"") + "," + item("mail", "\"type\":\"Email\"") + ","
                + item("where", "\"type\":\"Location\"");
        SensQStudySchema study = new Gson().fromJson("{\"tasks\":[{\"_id\":\"t\",\"taskName\":\"t\",\"steps\":[{\"stepItems\":["
                + items + "]}]}]}", SensQStudySchema.class);
        // dataMapping turns each item into a step named by its variableName, in item order.
        Task task = StepsConfiguration.getInstance().dataMapping(study.getTaskByName("t"));
        List<String> ids = new ArrayList<>();
        for (Step step : task.getSteps()) {
            ids.add(step.getIdentifier());
        }
        assertEquals(Arrays.asList("level", "wake", "when", "mail", "where"), ids);

        // the scale starts in the middle of its range, the time picker at the item's afternoon time
        startHost(ViewTaskActivity.newIntent(app, new OrderedTask("t", new ArrayList<>(task.getSteps().subList(0, 2)))));
        next();
        next();
        Map<String, StepResult> results = taskResult().getResults();
        assertEquals("55", value(results, "level"));
        assertEquals("15:20", value(results, "wake"));
    }

    private static String item(String name, String format) {
        // The format fragment is spliced in before the three empty lists.
        return "{\"variableName\":\"" + name + "\",\"dataFormat\":{" + format + ",\"textChoices\":[],\"scaleItems\":[],\"imageChoices\":[]}}";
    }

    @Test
    public void recreatedSurveyOpensNoSecondHostAndTheTotalCountsOnAfterARestart() throws Exception {
        TimerFunctions.setTimerFunctionsContext(app);
        StudyConfiguration.initialiseStudy(sampleJson(), app);
        Intent tap = new Intent(app, SurveyActivity.class).putExtra("surveyIdentifier", "DailyExperience")
                .putExtra("studyId", STUDY);
        // The first creation starts the host once; after recreate no second start may appear.
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class, tap).setup();
        ShadowActivity.IntentForResult launch = shadowOf(survey.get()).getNextStartedActivityForResult();
        survey.recreate();                                          // e.g. the phone is turned
        assertNull(shadowOf(survey.get()).getNextStartedActivityForResult());

        // one survey was finished before the app's process ended
        SharedPref.writeSurveyFinishedCounter(app, 1);
        // The static counter is zeroed while the stored one says 1; the next finished survey must
        // give 2, so the stored value is counted on.
        SurveyActivity.totalSurveysFinishedCounter = 0;
        shadowOf(survey.get()).receiveResult(launch.intent, Activity.RESULT_OK,
                new Intent().putExtra(ViewTaskActivity.EXTRA_TASK_RESULT, new TaskResult("DailyExperience")));
        assertEquals(2, SharedPref.readSurveyFinishedCounter(app));
        // a result without an end date is not stored, and the survey ends as written
        TestSupport.waitUntil(() -> ShadowProcess.wasKilled(Process.myPid()));
    }

    private static String sampleJson() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/studies/" + STUDY + ".json")), StandardCharsets.UTF_8);
    }

    /** The named steps of the sample task, as the app maps them. */
    private static OrderedTask sampleSteps(String... ids) throws Exception {
        // Steps are picked in the order of ids, not task order, so callers choose the order; an id
        // with no matching step is left out.
        SensQStudySchema study = new Gson().fromJson(sampleJson(), SensQStudySchema.class);
        Task mapped = StepsConfiguration.getInstance().dataMapping(study.getTaskByName("DailyExperience"));
        List<Step> steps = new ArrayList<>();
        for (String id : ids) {
            for (Step step : mapped.getSteps()) {
                if (step.getIdentifier().equals(id)) {
                    steps.add(step);
                }
            }
        }
        // The new task keeps the mapped task's identifier.
        return new OrderedTask(mapped.getIdentifier(), steps);
    }

    /** Starts the survey host; the intent goes through a Parcel as it would between processes. */
    private void startHost(Intent intent) {
        host = Robolectric.buildActivity(ViewTaskActivity.class, parcel(intent)).setup().get();
    }

    /**
     * Writing and reading back through a Parcel makes every extra take the same serialisation as a
     * real start between processes.
     */
    private static Intent parcel(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is rewound to 0; otherwise reading would start after the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private Intent resultIntent() {
        // Valid only once the host has finished with RESULT_OK; the result intent is parcelled as
        // on its way back.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        return parcel(shadowOf(host).getResultIntent());
    }

    private TaskResult taskResult() {
        return (TaskResult) resultIntent().getSerializableExtra(ViewTaskActivity.EXTRA_TASK_RESULT);
    }

    private static Object value(Map<String, StepResult> results, String id) {
        return results.get(id).getResult();
    }

    /** The camera app's answer to the capture intent the step started. */
    private void camera(Intent data) {
        // Answers the most recent start-for-result, the capture intent the step issued, then idles
        // so the step handles the answer.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    private String refusal() {
        // Toasts are cleared first so a null return means the step gave no message, not an earlier
        // one.
        ShadowToast.reset();
        next();
        return ShadowToast.getTextOfLatestToast();
    }

    private void next() {
        tap(host.findViewById(R.id.rsb_submit_bar_positive));
    }

    private void type(String text) {
        // Always the first visible EditText, so it suits steps with a single field.
        view(EditText.class, 0).setText(text);
        next();
    }

    private void choose(String text) {
        // Taps every visible radio button whose label matches exactly; with no match nothing is
        // tapped.
        for (RadioButton button : views(RadioButton.class)) {
            if (button.getText().toString().equals(text)) {
                tap(button);
            }
        }
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(Class<T> type, int n) {
        return views(type).get(n);
    }

    private <T extends View> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(host.findViewById(android.R.id.content), type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // Hidden subtrees are skipped whole, so views of steps not on screen are never found and
        // index n counts visible views only.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // Depth-first with parents before children, so indexes follow layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @Test
    public void goingBackShowsTheGivenAnswersAndLeavingTheAudioStepStopsItsRecording() throws Exception {
        SensQQuestionStep calm = new SensQQuestionStep("calm", "How calm are you?",
                new ScaleAnswerFormat(2, 6, 4, "2", "6", false, 0, ScaleAnswerFormat.STYLE_CONTINUOUS));
        List<Step> steps = new ArrayList<>(sampleSteps("soundscape", "wakeUp", "mood").getSteps());
        // The calm scale goes in at position 1, between soundscape and wakeUp.
        steps.add(1, calm);
        startHost(ViewTaskActivity.newIntent(app, new OrderedTask("t", steps)));
        tap(host.findViewById(R.id.begin_recording));
        next();                                                     // before the countdown ends
        view(SeekBar.class, 0).setProgress(150);
        next();
        view(TimePicker.class, 0).setHour(6);
        view(TimePicker.class, 0).setMinute(45);
        next();
        // Back from mood shows wakeUp at 06:45; back again shows calm with progress 150 and its
        // label "3.5".
        host.onBackPressed();
        assertEquals(6, view(TimePicker.class, 0).getHour());
        assertEquals(45, view(TimePicker.class, 0).getMinute());
        host.onBackPressed();
        assertEquals(150, view(SeekBar.class, 0).getProgress());
        assertEquals("3.5", ((TextView) host.findViewById(R.id.selectvalue)).getText().toString());
        // Forward again through wakeUp to mood.
        next();
        next();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the audio step's countdown time
        choose("Good");
        next();
        Map<String, StepResult> results = taskResult().getResults();
        // The recording was left before its countdown ended, so soundscape holds null.
        assertNull(value(results, "soundscape"));
        assertEquals("3.5", value(results, "calm"));
        assertEquals("06:45", value(results, "wakeUp"));
    }
}
