/*
 * Robolectric tests fill the results database and the notification state, then open the statistics
 * screen and check its table, charts and counters. Before each test the result database singleton
 * is dropped and the study read from the stub server's JSON file is written to shared preferences,
 * so every test starts from that study with no stored results. The first test stores two answered
 * surveys through StoreResultTask, waiting for each callback, checks the table, weekday bars and
 * result-type pie, and follows a table row into the step results screen. The second swipes away
 * two survey notifications and expects both to be counted as missed.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Database.ResultDatabaseHandler;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.StoreResultTask;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.AlarmManagerReceiver;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.StepResultsActivity;
import de.zaltafen.sensqdroid.Views.StudyStatisticsActivity;

/** J23 statistics and step results, J17 missed prompts. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Study id that names the stub JSON file and is passed as the study of every stored result and
     * notification.
     */
    private static final String STUDY = "5dd7e60445e2f73f1812ccaf";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storeStudy() throws Exception {
        // the result database helper is a singleton holding the previous test's context
        Field instance = ResultDatabaseHandler.class.getDeclaredField("instance");
        // The field is private and static, so it is made accessible and set to null with a null
        // target, dropping the helper left from an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        // The path is relative to the working directory, so the test must run from the folder that
        // holds stubs/server/studies.
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/studies", STUDY + ".json")), "UTF-8");
        // Gson maps the file onto SensQStudySchema and StudyPrefs stores it, so the screens under
        // test can read the study from preferences.
        StudyPrefs.writeStudyToSharedPrefs(app, new Gson().fromJson(json, SensQStudySchema.class));
    }

    /**
     * Casts without a check, so it is only called with views that are TextViews.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Reads the text of one table cell; with two stored results the table has three rows and row 1
     * holds the earliest result.
     */
    private static String cell(TableLayout table, int row, int column) {
        return text(((TableRow) table.getChildAt(row)).getChildAt(column));
    }

    /**
     * Renders each chart entry as its x label and its y value, looking the label up by the entry's
     * x index, e.g. one Monday result gives Mon=1.0.
     */
    private static List<String> entries(ChartData<?> data) {
        List<String> out = new ArrayList<>();
        for (Entry e : data.getDataSet().getYVals()) {
            out.add(data.getXVals().get(e.getXIndex()) + "=" + e.getVal());
        }
        return out;
    }

    /** Stores an answered DailyExperience survey ending on the given day, as SurveyActivity does. */
    private void store(AtomicInteger done, int day, Object... answers) {
        // Answers come as alternating step id and value pairs; each pair becomes a StepResult
        // keyed by the step id, so an odd count of arguments would fail on the missing value.
        TaskResult result = new TaskResult("DailyExperience");
        for (int i = 0; i < answers.length; i += 2) {
            StepResult<Object> step = new StepResult<>(new Step((String) answers[i]));
            step.setResult(answers[i + 1]);
            result.getResults().put((String) answers[i], step);
        }
        // Month 0 is January in GregorianCalendar, so day 1 is Monday 1 January 2024 at noon; this
        // end date decides the weekday bar and the table date.
        result.setEndDate(new GregorianCalendar(2024, 0, day, 12, 0).getTime());
        // The count is taken before execute so the wait ends only on this task's callback, which
        // increments whatever the result.
        int before = done.get();
        new StoreResultTask(ok -> done.incrementAndGet()).execute("DailyExperience", STUDY,
                "dailyTrigger", "2024-01-01T09:00:00.000+0000", 1, result, app);
        waitUntil(() -> done.get() > before);
    }

    @Test
    public void storedResultsShowInStatisticsChartsAndStepResults() {
        // With nothing stored, the table has only the notice row and the pie chart has no values.
        StudyStatisticsActivity empty = Robolectric.buildActivity(StudyStatisticsActivity.class).setup().get();
        TableLayout table = empty.findViewById(R.id.table);
        assertEquals(1, table.getChildCount());
        assertEquals("PLEASE COMPLETE A STUDY FIRST TO VIEW THE DATA!", cell(table, 0, 0));
        assertEquals(0, ((PieChart) empty.findViewById(R.id.piechart)).getData().getDataSet().getYVals().size());

        TestSupport.startServer();
        AtomicInteger done = new AtomicInteger();
        // Monday 1 and Wednesday 3 January 2024
        store(done, 1, "mood", "good", "stress", 4.5, "activityNow", "reading",
                "lastBreak", new GregorianCalendar(2024, 0, 1, 10, 0).getTimeInMillis());
        store(done, 3, "mood", "bad");
        // The completed counter is written directly rather than taken from the stored rows; the
        // screen shows it as 2.
        SharedPref.writeSurveyFinishedCounter(app, 2);
        // The screen shows this static value as the number of study days.
        Configuration.STUDY_DURATION_DAYS = 14;

        // the weekdays count the same on a phone set to German
        Locale locale = Locale.getDefault();
        // The default locale is switched only while the activity is built and restored in finally,
        // so a failing build cannot leave German as the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        StudyStatisticsActivity stats;
        try {
            stats = Robolectric.buildActivity(StudyStatisticsActivity.class).setup().get();
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("2", text(stats.findViewById(R.id.completedQuestionnaire)));
        assertEquals("14", text(stats.findViewById(R.id.studyDays)));
        table = stats.findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        // The expected date uses the app's own DATE_FORMAT on the same noon time, so the check
        // does not depend on the pattern.
        String monday = Constants.DATE_FORMAT.format(new GregorianCalendar(2024, 0, 1, 12, 0).getTime());
        assertEquals(monday, cell(table, 1, 0));
        assertEquals("DAILYEXPERIENCE", cell(table, 1, 1));
        // January 1 is a Monday and January 3 a Wednesday, so those bars hold 1 and the rest 0;
        // the labels stay in English although the locale was German.
        assertEquals(Arrays.asList("Mon=1.0", "Tue=0.0", "Wed=1.0", "Thur=0.0", "Fri=0.0", "Sat=0.0", "Sun=0.0"),
                entries(((BarChart) stats.findViewById(R.id.barchart)).getData()));
        // The pie counts result types over both surveys: mood twice gives Nominal 2, while
        // activityNow as String, lastBreak as SensQDate and stress as Scale count once each.
        assertEquals(Arrays.asList("String SensQTaskResult=1.0", "SensQDate SensQTaskResult=1.0",
                        "Nominal SensQTaskResult=2.0", "Scale SensQTaskResult=1.0"),
                entries(((PieChart) stats.findViewById(R.id.piechart)).getData()));

        // a tap on Monday's row opens its step results
        ((TableRow) table.getChildAt(1)).getChildAt(1).performClick();
        // The started intent is resolved through the package manager, so the check holds whether
        // the intent names the class or only matches it.
        Intent open = shadowOf(stats).getNextStartedActivity();
        assertEquals(StepResultsActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        StepResultsActivity steps = Robolectric.buildActivity(StepResultsActivity.class, open).setup().get();
        ExpandableListView elv = steps.findViewById(R.id.elv);
        ExpandableListAdapter adapter = elv.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        List<String> mood = new ArrayList<>();
        // Group views are built straight from the adapter; only the children of the Mood group are
        // collected, as name=value pairs.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, false, null, elv);
            groups.add(text(group.findViewById(android.R.id.text1)));
            for (int c = 0; groups.get(g).equals("Stepname: Mood") && c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, elv);
                mood.add(text(child.findViewById(android.R.id.text1)) + "=" + text(child.findViewById(android.R.id.text2)));
            }
        }
        // Sorting makes the checks independent of the order in which the adapter lists groups and
        // children.
        groups.sort(null);
        mood.sort(null);
        assertEquals(Arrays.asList("Stepname: About you", "Stepname: Context", "Stepname: Mood"), groups);
        // Only Monday's answers appear, mood and stress, so the tapped row opened the results of
        // that survey alone.
        assertEquals(Arrays.asList("mood=good", "stress=4.5"), mood);
    }

    /** The user swipes the notification away: it is removed and its delete intent is sent. */
    private static void swipe(NotificationManager manager, int id) throws Exception {
        // The delete intent is read first because cancel removes the notification from the
        // manager's shadow; sending it and idling the main looper lets its receiver run.
        PendingIntent delete = shadowOf(manager).getNotification(id).deleteIntent;
        manager.cancel(id);
        delete.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dismissedSurveyNotificationsCountAsMissed() throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        StudyStatisticsActivity before = Robolectric.buildActivity(StudyStatisticsActivity.class).setup().get();
        // Before any notification is dismissed, the missed counter shows an empty string.
        assertEquals("", text(before.findViewById(R.id.missedQuestionnaire)));

        // a triggered survey, then a repeated prompt from the alarm receiver; each is swiped away
        StudyConfiguration.newSurveyNotification(app, STUDY, "ESMQuestionnaireTextual", "randomisedTriggerTextual", "t");
        // The triggered survey's notification is expected under id 2 and the repeated prompt under
        // NOTIF_ID_SURVEY1, since each swipe looks its notification up by that id.
        swipe(manager, 2);
        // The broadcast names AlarmManagerReceiver explicitly and carries the notification alarm
        // extra with the study and survey; idling the looper runs the receiver before the swipe.
        app.sendBroadcast(new Intent(app, AlarmManagerReceiver.class).putExtra(Constants.ALARM_EXTRA, Constants.ALARM_NOTIFICATION)
                .putExtra(Constants.STUDY_ID, STUDY).putExtra(Constants.SURVEY_IDENTIFIER, "ESMQuestionnaireTextual"));
        shadowOf(Looper.getMainLooper()).idle();
        swipe(manager, Constants.NOTIF_ID_SURVEY1);

        // A fresh activity reads the counts again: two swiped notifications must give a missed
        // count of 2 with its label filled in.
        StudyStatisticsActivity stats = Robolectric.buildActivity(StudyStatisticsActivity.class).setup().get();
        assertEquals("Missed Questionnaire:", text(stats.findViewById(R.id.missedQuestionnaire1)));
        assertEquals("2", text(stats.findViewById(R.id.missedQuestionnaire)));
    }
}
