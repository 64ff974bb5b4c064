/*
 * Robolectric tests of the time-triggered and scheduled prompts, repeat prompts, the foreground
 * service, the end of a study, and the time rules in LocalTimeConstraints and TimerFunctions.
 * Studies are built as JSON strings by study, task and trigger, then registered through
 * StudyConfiguration and run. Prompts are found by polling survey notification 2 for the intent
 * its tap sends. Loops run on their own threads and statics outlive tests, so reset() clears the
 * shared state before each test. endLoops() clears the start date, interrupts every Loop.run
 * thread and waits until none is left, so no loop of one test fires in the next.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.Controller;
import de.zaltafen.sensqdroid.Logic.LocalTimeConstraints;
import de.zaltafen.sensqdroid.Logic.Loop;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.Logic.Trigger;
import de.zaltafen.sensqdroid.Sensors.SensorScreen;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.ForegroundService;
import de.zaltafen.sensqdroid.System.SchedulerService;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.MainActivity;
import de.zaltafen.sensqdroid.Views.NavigationActivity;
import de.zaltafen.sensqdroid.Views.SurveyActivity;

/** J13 time-triggered prompts, J14 scheduled and repeated prompts, J16 foreground service, J22 end of study. */
@RunWith(RobolectricTestRunner.class)
public class PromptTest {

    // the windows below and the 13:00-19:00 schedule do not depend on when the tests run
    static {
        // Runs once at class load, before any test reads the clock into a Calendar.
        TestSupport.useAfternoonTimeZone();
    }

    /**
     * Milliseconds, used to shift the current time by minutes, hours or days.
     */
    private static final long MIN = 60000, HOUR = 60 * MIN, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);

    @Before
    public void reset() {
        // statics of earlier tests (the app sets this context on its first screen or receiver)
        TimerFunctions.setTimerFunctionsContext(app);
        // Null window bounds so no earlier test's daily window limits this test's prompts.
        TimerFunctions.setsFromHour(null);
        TimerFunctions.setsToHour(null);
        // Loops of earlier tests stay registered with the Model singleton until removed here;
        // otherwise this test's sensor updates would also reach them.
        Model.getInstance().deleteObservers();
        Model.getInstance().clearListOfFullfilledTimeLoops();
    }

    @After
    public void endLoops() {
        // The start date is cleared before the loops are woken; the wait then holds until no
        // thread has a Loop.run frame.
        TimerFunctions.setsStartDate(null);
        wakeLoops();
        waitUntil(() -> loopThreads().isEmpty());
    }

    @Test
    public void timeAtStartPromptsItsTask() {
        // A TimeAtStart trigger prompts as soon as the study runs, with prompt number 1 and a
        // timestamp of the form yyyy-MM-dd HH:mm:ss.
        register(study("st", 1, task("StartSurvey", "start"), trigger("start", "\"type\":\"TimeAtStart\"", "")));
        Intent tap = prompt("StartSurvey");
        assertEquals("st", tap.getStringExtra("studyId"));
        assertEquals("start", tap.getStringExtra("controllerIdentifier"));
        assertEquals(1, tap.getIntExtra("promptNr", 0));
        assertTrue(tap.getStringExtra("surveyTriggerTimestamp").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void timeAtDateFiresInItsMinute() {
        freshMinute();
        // not required: a date that has passed (a month early, or 12 hours early in the afternoon) never fires
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Now truncated to its minute in UTC, e.g. 12:34:56.789 becomes 12:34:00.000Z, so the
        // trigger targets the current minute.
        String date = iso.format(new Date(System.currentTimeMillis() / MIN * MIN));
        register(study("dt", 1, task("DateSurvey", "date"),
                trigger("date", "\"type\":\"TimeAtDate\",\"required\":false,\"date\":\"" + date + "\"", "")));
        assertEquals("date", prompt("DateSurvey").getStringExtra("controllerIdentifier"));
    }

    @Test
    public void dailyTimeFiresInsideTheWindowAndConstraints() {
        freshMinute();
        Calendar now = Calendar.getInstance();
        // Fires at the current hour and minute; the 8 to 20 default window and the WithinTime 8 to
        // 20:30 constraint must both allow it.
        register(study("dy", 1, ",\"defaultFromHour\":8,\"defaultToHour\":20", task("DailySurvey", "daily"),
                trigger("daily", "\"type\":\"DailyTime\",\"hour\":" + now.get(Calendar.HOUR_OF_DAY) + ",\"minute\":" + now.get(Calendar.MINUTE),
                        "{\"type\":\"WithinTime\",\"timeFrom\":\"8\",\"timeTo\":\"20:30\"}")));
        assertEquals("daily", prompt("DailySurvey").getStringExtra("controllerIdentifier"));
    }

    @Test
    public void timeAtEndFiresOnTheLastDayAfterAReboot() throws Exception {
        freshMinute();
        // Stored but not run; the boot broadcast below is what starts the loops.
        StudyConfiguration.initialiseStudy(study("en", 1, task("EndSurvey", "end"), trigger("end", "\"type\":\"TimeAtEnd\"", "")), app);
        // a day later, an hour before the study ends, the phone restarts
        SharedPref.writeStartDate(app, Constants.DATE_FORMAT.format(new Date(System.currentTimeMillis() - DAY + HOUR)));
        // Cleared so the start date must be read back from preferences, as after a restart.
        TimerFunctions.setsStartDate(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("en", prompt("EndSurvey").getStringExtra("studyId"));
    }

    @Test
    public void scheduledJobsPostPromptsAndOpeningTheSurveyCancelsRepeats() {
        // Two questionnaire tasks and no triggers: the study is prompted only through scheduled
        // jobs.
        register(study("es", 1, task("ESMQuestionnaireTextual", "esm") + "," + task("ESMQuestionnaireVisual", "esm"), ""));
        JobInfo esm = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            assertEquals(3, job.getExtras().getInt("alarmExtra"));
            // Each randomised job has an id of 500 or more and a positive delay; the loop keeps
            // the last one to run.
            assertTrue(job.getId() >= 500 && job.getMinLatencyMillis() > 0);
            esm = job;
        }
        runJob(esm);
        String task = esm.getExtras().getString("surveyIdentifier");
        Intent tap = prompt(task);
        assertEquals("es", tap.getStringExtra("studyId"));
        // The controller depends on which of the two tasks the job carries.
        assertEquals(task.endsWith("Visual") ? "randomisedTriggerVisual" : "randomisedTriggerTextual", tap.getStringExtra("controllerIdentifier"));
        assertEquals(1, tap.getIntExtra("promptNr", 0));

        // interval 600 s and repeat delay 1800 s: prompts 2-6 at 600, 1200, 1800, 2400, 3000 s
        for (int id = 102; id <= 106; id++) {
            JobInfo repeat = jobs.getPendingJob(id);
            assertEquals(2, repeat.getExtras().getInt("alarmExtra"));
            assertEquals(id - 100, repeat.getExtras().getInt("promptNr"));
            assertEquals(new long[] {600, 1200, 1800, 2400, 3000}[id - 102] * 1000, repeat.getMinLatencyMillis());
        }
        // Running repeat 104 reposts notification 2 for the same task, now as prompt 4.
        runJob(jobs.getPendingJob(104));
        waitUntil(() -> tapIntent() != null && tapIntent().getIntExtra("promptNr", 0) == 4);
        assertEquals(task, tapIntent().getStringExtra("surveyIdentifier"));
        assertEquals("es", tapIntent().getStringExtra("studyId"));

        // Creating the survey from the tap cancels every pending repeat and removes the
        // notification.
        Robolectric.buildActivity(SurveyActivity.class, tapIntent()).create();
        for (int id = 102; id <= 106; id++) {
            assertNull(jobs.getPendingJob(id));
        }
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void foregroundServiceRunsWithTheStudyTracksLoopsAndStopsOnLeave() {
        register(study("fg", 1, task("LaterSurvey", "later"), dailyLater("later")));
        // Running the study starts the foreground service; it is built from that intent so its
        // notification can be checked.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, start).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("ForegroundServiceChannel", shadowOf(service).getLastForegroundNotification().getChannelId());
        // a silent channel, not a blocked one (a blocked channel is no place for a service notification)
        assertEquals(NotificationManager.IMPORTANCE_MIN, notifications.getNotificationChannel("ForegroundServiceChannel").getImportance());

        // the app restores the study after its process was restarted, the service still running
        StudyConfiguration.reInitStudy(app, StudyPrefs.readStudyById(app, "fg"));
        // The first controller's head loop is a daily trigger three hours ahead, so it keeps
        // running while the test goes on.
        Loop daily = Model.getInstance().getListOfControllers().get(0).getHead();
        // Read by reflection: the service's list of loops it tracks.
        List<Loop> running = ReflectionHelpers.getField(service, "runningLoops");
        assertEquals(Collections.singletonList(daily), running);
        // a sensor change reaches every loop; a running time loop is not started a second time
        Model.getInstance().update(SensorScreen.getInstance(app), "off");
        assertEquals(Collections.singletonList(daily), running);

        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        nav.findViewById(R.id.buttonStop).performClick();
        // Stopping asks for confirmation; the positive button confirms, and idle lets the stop
        // reach the service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // a reboot on the same day does not bring it back
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void endOfStudyStopsItAndHomeOffersTheReset() {
        // A 7-day study whose trigger lies hours ahead, so its loop is still running when the
        // start date is moved.
        register(study("ed", 7, task("LaterSurvey", "later"), dailyLater("later")));
        // day 2 of 7: still running
        startedDaysAgo(1);
        TextView state = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.text_studyState);
        assertEquals(app.getString(R.string.text_study_running), state.getText().toString());

        // after the 7 days the running loop ends the study at its next look at the clock
        startedDaysAgo(8);
        wakeLoops();
        waitUntil(() -> StudyPrefs.readStudyIds(app).isEmpty());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.text_no_study_running), ((TextView) home.get().findViewById(R.id.text_studyState)).getText().toString());
        View reset = home.get().findViewById(R.id.resetSharedPref);
        assertEquals(View.VISIBLE, reset.getVisibility());
        // The reset registers the built-in study from the server, so the server is started again
        // first.
        TestSupport.startServer();
        reset.performClick();
        assertNull(SharedPref.readStartDate(app));
        // the home screen, shown again, registers the built-in study: the case ends when it runs
        waitUntil(() -> StudyPrefs.readStudyIds(app).equals(Collections.singletonList("5dd7e60445e2f73f1812ccaf"))
                && ((TextView) home.get().findViewById(R.id.text_studyState)).getText().toString().equals(app.getString(R.string.text_study_running)));
    }

    @Test
    public void localTimeConstraintRules() {
        // Windows are relative to now: -1 h to +1 h holds now, +1 h to +2 h does not, and
        // NotWithinTime gives the opposite result.
        assertTrue(constraints("WithinTime", -1, 1));
        assertFalse(constraints("WithinTime", 1, 2));
        assertFalse(constraints("NotWithinTime", -1, 1));
        assertTrue(constraints("NotWithinTime", 1, 2));
        // any matching NotWithinTime window vetoes the others
        LocalTimeConstraints both = new LocalTimeConstraints();
        both.addTimeConstraint(new LocalTimeConstraints("WithinTime", hhmm(-1), hhmm(1)));
        both.addTimeConstraint(new LocalTimeConstraints("NotWithinTime", hhmm(-2), hhmm(2)));
        // Now lies in both windows; the NotWithinTime window decides, so the check fails.
        assertFalse(both.checkLocalTimeConstraints());
        // hours without minutes, as studies write them
        LocalTimeConstraints hours = new LocalTimeConstraints();
        // With the afternoon zone set at class load, now falls between 8 and 20.
        hours.addTimeConstraint(new LocalTimeConstraints("WithinTime", "8", "20"));
        assertTrue(hours.checkLocalTimeConstraints());
    }

    @Test
    public void dailyWindowAndStudyPeriodRules() throws Exception {
        // A start one minute ago puts the study period in force, so only the daily window decides
        // the results below.
        TimerFunctions.setsStartDate(new Date(System.currentTimeMillis() - MIN));
        TimerFunctions.setsFromHour(hhmm(-1));
        TimerFunctions.setsToHour(hhmm(1));
        assertTrue(TimerFunctions.checkGlobalConstraints());
        TimerFunctions.setsFromHour(hhmm(1));
        TimerFunctions.setsToHour(hhmm(2));
        assertFalse(TimerFunctions.checkGlobalConstraints());
        TimerFunctions.setsToHour(null);
        // With no end of the window set, any time after the start passes.
        assertTrue(TimerFunctions.checkGlobalConstraints());

        // the study's window is stored and restored as from 09:00 to 21:00, for 3 days (a restart
        // loses the statics)
        StudyConfiguration.initialiseStudy(study("wi", 3, ",\"defaultFromHour\":9,\"defaultToHour\":21", "", ""), app);
        TimerFunctions.setsFromHour(null);
        // Set to 1 so the asserts below show the duration read back from preferences: 3 days ago
        // is still inside it, 4 days ago is not.
        Configuration.STUDY_DURATION_DAYS = 1;
        SharedPref.readSharedPreferences(app);
        assertEquals("09:00", TimerFunctions.getsFromHour());
        assertEquals("21:00", TimerFunctions.getsToHour());
        TimerFunctions.setsStartDate(new Date(System.currentTimeMillis() - 3 * DAY));
        assertTrue(TimerFunctions.studyPeriodRunning());
        TimerFunctions.setsStartDate(new Date(System.currentTimeMillis() - 4 * DAY));
        assertFalse(TimerFunctions.studyPeriodRunning());
    }

    @Test
    public void storedStudiesRunWithAllTheirControllersTasksAndJobs() throws Exception {
        StudyConfiguration.initialiseStudy(study("one", 1, task("OneSurvey", "one"), dailyLater("one")), app);
        StudyConfiguration.initialiseStudy(study("two", 1, task("TwoSurvey", "two"), dailyLater("two") + "," + dailyLater("none")), app);
        StudyConfiguration.run(app);
        // the first study's controller is kept beside the second's, so a reset stops both
        List<Controller> controllers = Model.getInstance().getListOfControllers();
        // 3 controllers: one from the first study and two from the second.
        assertEquals(3, controllers.size());
        // a trigger that no task names does not take the task of the trigger before it
        assertEquals("", controllers.get(2).getHead().getTrigger().getSurvey());

        // after the first randomised prompt has run, a new schedule replaces none of the pending jobs
        jobs.cancel(500);
        int pending = jobs.getAllPendingJobs().size();
        StudyConfiguration.run(app);
        assertTrue(jobs.getAllPendingJobs().size() > pending);
    }

    @Test
    public void sensorChainHandsOnOnceAfterTheEnteringPrompt() throws Exception {
        TimerFunctions.setsStartDate(new Date(System.currentTimeMillis() - MIN));
        // Two loops on the screen sensor, chained so the first hands over to the second after its
        // prompt.
        Loop on = new Loop("typeScreen", "on", "entering", 1), off = new Loop("typeScreen", "off", "entering", 1);
        AtomicInteger prompts = new AtomicInteger();
        // The trigger is built only for its side effect on the loop; startSurvey is overridden to
        // count prompts instead of posting them.
        new Trigger(app, on, "OnSurvey", "ch") {
            @Override
            public void startSurvey(Loop sender, String identifier, String timestamp) {
                prompts.incrementAndGet();
            }
        };
        Controller chain = new Controller("chain");
        chain.addLoopAtEnd(on);
        chain.addLoopAtEnd(off);
        Model.getInstance().addObserver(on);
        Model.getInstance().addObserver(off);
        chain.start();
        Model.getInstance().update(SensorScreen.getInstance(app), "on");
        // Once the second loop names the first as its incoming trigger, the chain has moved on.
        waitUntil(() -> off.getIncomingTrigger() == on);
        // the screen stays on: the first loop has handed the chain on and does not start again
        Thread.sleep(3000);
        assertEquals(1, prompts.get());
    }

    @Test
    public void minimumTimeBetweenSurveys() {
        TimerFunctions.setLastNotificationTime(new Date(System.currentTimeMillis() - 40 * MIN));
        // The last prompt was 40 minutes ago: that is within a 60-minute minimum but not within
        // 30.
        assertTrue(TimerFunctions.withinMinimumTimeBetweenSurveys(60));
        assertFalse(TimerFunctions.withinMinimumTimeBetweenSurveys(30));
        TimerFunctions.setLastNotificationTime(null);

        // a randomised wait of 15 +- 5 minutes where the trigger asks for 30 between surveys
        StudyPrefs.saveTriggerDetail(app, "wait", "{\"maxCountPerDay\":5,\"minTimeBetweenSurveys\":30}");
        // A wait of 15 minutes plus or minus 5, as the test's own comment gives it.
        Loop wait = new Loop("typeScreen", "on", 15, 5);
        Controller waiting = new Controller("wait");
        waiting.addLoopAtEnd(wait);
        Model.getInstance().addObserver(wait);
        waiting.start();
        Model.getInstance().update(SensorScreen.getInstance(app), "on");
        // The loop is seen waiting once a loop thread's stack holds pauseSec.
        waitUntil(() -> loopThreads().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
                .anyMatch(f -> f.getMethodName().equals("pauseSec"))));
        // Stops the controller, then sends "off" so the waiting loop gets an update and can end.
        waiting.stopController();
        Model.getInstance().update(SensorScreen.getInstance(app), "off");
    }

    private boolean constraints(String type, int fromHours, int toHours) {
        LocalTimeConstraints list = new LocalTimeConstraints();
        // One window of the given type, from now plus fromHours to now plus toHours.
        list.addTimeConstraint(new LocalTimeConstraints(type, hhmm(fromHours), hhmm(toHours)));
        return list.checkLocalTimeConstraints();
    }

    /** "H:mm" of now plus the hours. */
    private static String hhmm(int hours) {
        // The hour has no leading zero, e.g. 9:05; hours × HOUR is computed as a long.
        return new SimpleDateFormat("H:mm").format(new Date(System.currentTimeMillis() + hours * HOUR));
    }

    /** Registers the study as the app does (parse, store, apply its settings) and runs it. */
    private void register(String json) {
        try {
            // The checked exception is rethrown as an AssertionError, which fails the test.
            StudyConfiguration.initialiseStudy(json, app);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        StudyConfiguration.run(app);
    }

    private void startedDaysAgo(int days) {
        // days × DAY is a long, so many days do not overflow an int.
        Date start = new Date(System.currentTimeMillis() - days * DAY);
        SharedPref.writeStartDate(app, Constants.DATE_FORMAT.format(start));
        TimerFunctions.setsStartDate(start);
    }

    /** The intent the survey notification's tap sends, or null when none is shown. */
    private Intent tapIntent() {
        // Notification id 2 is the one the survey prompts use; its content intent holds the intent
        // the tap sends.
        Notification n = shadowOf(notifications).getNotification(2);
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Waits for the survey notification of the task and returns the intent its tap sends. */
    private Intent prompt(String task) {
        // Polls because prompts are posted from loop or job threads; only a notification for this
        // task ends the wait.
        waitUntil(() -> tapIntent() != null && task.equals(tapIntent().getStringExtra("surveyIdentifier")));
        assertEquals("SurveyNotificationChannel", shadowOf(notifications).getNotification(2).getChannelId());
        assertEquals(SurveyActivity.class.getName(), tapIntent().getComponent().getClassName());
        return tapIntent();
    }

    /** Runs a scheduled job as the system would: SchedulerService gets its extras. */
    private void runJob(JobInfo job) {
        SchedulerService service = Robolectric.buildService(SchedulerService.class).create().get();
        // The job id and extras are the only fields of these parameters that carry anything here.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
    }

    /** Waits until the clock is not near the end of a minute, for triggers set to this minute. */
    private static void freshMinute() {
        // Milliseconds into the current minute.
        long second = System.currentTimeMillis() % MIN;
        if (second > 50000) {
            try {
                // Past 50 s it sleeps into the next minute: at 55,000 ms it sleeps 6,000 ms and
                // wakes 1 s into the new minute.
                Thread.sleep(MIN + 1000 - second);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's loop threads. */
    private static List<Thread> loopThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // A thread counts as a loop thread when any frame of its stack is Loop.run.
                if (frame.getClassName().equals(Loop.class.getName()) && frame.getMethodName().equals("run")) {
                    threads.add(t.getKey());
                    break;
                }
            }
        }
        return threads;
    }

    /** Ends the 55 s pause of every loop now (an interrupt ends TimerFunctions.pauseSec early). */
    private static void wakeLoops() {
        for (Thread t : loopThreads()) {
            // An interrupt ends a loop's pause early, so it acts now.
            t.interrupt();
        }
    }

    private static String dailyLater(String name) {
        // The hour is three hours after the current one, so the loop waits and does not prompt
        // while the test runs.
        return trigger(name, "\"type\":\"DailyTime\",\"hour\":" + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) + ",\"minute\":0", "");
    }

    private static String task(String name, String trigger) {
        // A task named by the given trigger, with one optional instruction step.
        return "{\"taskName\":\"" + name + "\",\"trigger\":\"" + trigger + "\",\"_id\":\"" + name + "\",\"steps\":[{\"_id\":\"s1\","
                + "\"stepName\":\"s1\",\"stepItems\":[{\"variableName\":\"hello\",\"optional\":true,\"dataFormat\":{\"type\":\"Instruction\","
                + "\"title\":\"Hello\",\"text\":\"Hello\",\"textChoices\":[],\"scaleItems\":[],\"imageChoices\":[]}}]}]}";
    }

    private static String trigger(String name, String loop, String constraints) {
        // The thresholds are set to -1 for every trigger; loop holds the type and its own fields.
        return "{\"triggerName\":\"" + name + "\",\"loop\":{" + loop + ",\"thresholdHigh\":-1,\"thresholdLow\":-1,"
                + "\"distanceThreshold\":-1,\"brightnessThreshold\":-1},\"constraints\":[" + constraints + "]}";
    }

    private static String study(String id, int days, String tasks, String triggers) {
        // Without extra settings, so the study keeps its default daily window.
        return study(id, days, "", tasks, triggers);
    }

    /** A study started at once, prompting with interval 600 s and repeat delay 1800 s. */
    private static String study(String id, int days, String settings, String tasks, String triggers) {
        // The settings are spliced in right after repeatDelaySeconds, so they must begin with a
        // comma, e.g. ",\"defaultFromHour\":8".
        return "{\"_id\":\"" + id + "\",\"name\":\"" + id + "\",\"maximumStudyDurationPerPerson\":" + days
                + ",\"userSetsStartDate\":false,\"userSetsTimeRestriction\":false,\"enableInformedConsent\":false,"
                + "\"promptingWithInterval\":true,\"promptingIntervalSec\":600,\"repeatingAPrompt\":true,\"repeatDelaySeconds\":1800"
                + settings + ",\"informedConsent\":[],\"tasks\":[" + tasks + "],\"triggers\":[" + triggers + "]}";
    }
}
