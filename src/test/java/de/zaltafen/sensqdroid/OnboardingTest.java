/*
 * Robolectric tests drive one study through onboarding: the informed consent upload, geofence
 * setup by map tap and address search, the daily time window, the start date, and a scheduled
 * start that survives a reboot. Each test starts the stub study server in setUp, registers a study
 * through RegisterStudyTask, then clicks the screens' buttons and picker dialogs. It checks what
 * reached the server, shared preferences, the geofencing client, the job scheduler and the queue
 * of started activities. The helpers share the Application and the main looper. After clicks that
 * show dialogs or send broadcasts, idle() must run so the queued work finishes before the asserts.
 * Statics that outlive a test (the TimerFunctions context, the Model singleton, the geofence
 * sensor instance) are reset by hand where a test depends on them.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import de.zaltafen.sensqdroid.Configuration.InformedConsentConfiguration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.Sensors.SensorGeofenceRecognition;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SchedulerService;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.InformedConsentActivity;
import de.zaltafen.sensqdroid.Views.LocationSettingsGeofence;
import de.zaltafen.sensqdroid.Views.StudyDateSettingsActivity;
import de.zaltafen.sensqdroid.Views.StudyTimeSettingsActivity;
import studyserver.StudyServer;

/** J8 consent, J9 geofences, J10 daily window, J11 start date, J12 scheduled start and reboot ("Campus Life"). */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    // a start "now" must not cross midnight
    static {
        // Putting the call in a static block runs it once, when the class loads, before the first
        // test builds a Calendar.
        TestSupport.useAfternoonTimeZone();
    }

    /**
     * A study id that also names the stub server's study file read by the second test,
     * stubs/server/studies/<id>.json.
     */
    private static final String CAMPUS = "5e2a9c1b7f3d4a0012ab34cd";
    /**
     * Every shadow below (started activities, toasts, dialogs) is read through this Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The order matters: the context is set before any code reads TimerFunctions, and the user
        // id "u1" is the one the consent upload must carry.
        TimerFunctions.setTimerFunctionsContext(app);
        SharedPref.saveUserId("u1", app);
        TestSupport.startServer();
    }

    /** Registers a study as the app does from a study id; returns the first onboarding intent. */
    private Intent register(String id) {
        // The task finishes off the test thread, so the result is not read here but polled for by
        // next(). Only the first started activity is taken; later ones stay queued for assertNext.
        new RegisterStudyTask(app).execute(RegisterStudyTask.TYPE_STUDY_ID, id);
        return next();
    }

    private Intent next() {
        // A one-element array, because the lambda cannot assign a local variable but can fill an
        // array slot.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call yields a different
        // started activity or null.
        waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as showing a dialog, applying a picked
        // value or delivering a broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private String pref(String key) {
        // Reads the same preferences file the app writes; null when the key was never stored.
        return app.getSharedPreferences("sharedPreferences", 0).getString(key, null);
    }

    private void pickTime(Activity activity, int buttonId, int hour, int minute) {
        // The click only queues the picker; idle lets it appear so getLatestDialog finds it.
        activity.findViewById(buttonId).performClick();
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button hands the updated time to the screen's listener, and the second idle
        // lets the screen apply it.
        dialog.updateTime(hour, minute);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pickDate(Activity activity, Calendar day) {
        activity.findViewById(R.id.buttonDate1).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the value passes through
        // unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void boot() {
        // Delivered to every receiver registered for boot; idle makes the delivery finish before
        // the caller asserts.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    private void assertNext(Class<?> expected) {
        // Compares class names because the started intent carries its target as a component, not a
        // Class.
        assertEquals(expected.getName(), next().getComponent().getClassName());
    }

    @Test
    public void j8ConsentFromRegistrationUploadsAndOpensGeofences() {
        Intent intent = register(CAMPUS);
        assertEquals(InformedConsentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CAMPUS, intent.getStringExtra("studyId"));
        InformedConsentActivity consent = Robolectric.buildActivity(InformedConsentActivity.class, intent).setup().get();
        LinearLayout sections = consent.findViewById(R.id.consent_sections);
        // 16 section views come from the stub study's consent sections; the sixth child holds the
        // data-storage text.
        assertEquals(16, sections.getChildCount());
        assertEquals("Your data is stored under a random id, never with your name.",
                ((TextView) sections.getChildAt(5)).getText().toString());

        // Earlier requests to the same path are cleared so index 0 is this click's upload.
        StudyServer.received("/api/consent").clear();
        consent.findViewById(R.id.btnAgree).performClick();
        // The upload is sent off the test thread; the test polls until the server has it.
        waitUntil(() -> !StudyServer.received("/api/consent").isEmpty());
        JsonObject body = JsonParser.parseString(StudyServer.received("/api/consent").get(0)).getAsJsonObject();
        assertEquals(CAMPUS, body.get("studyId").getAsString());
        assertEquals("u1", body.get("userId").getAsString());
        // The consent upload is prompt number 0, and its result list has 8 entries, the first
        // recording the overview as agreed.
        assertEquals(0, body.get("promptNr").getAsInt());
        assertEquals("{\"type\":\"overview\",\"answer\":true}", body.getAsJsonArray("resultObject").get(0).toString());
        assertEquals(8, body.getAsJsonArray("resultObject").size());
        assertNext(LocationSettingsGeofence.class);
        // On agreeing, the screen finishes itself after opening the geofence screen.
        assertTrue(consent.isFinishing());
    }

    @Test
    public void consentWithoutStudyIdShowsOnlyTheStudysSectionsAndDeclineRemovesStudy() throws Exception {
        // A copy of the stub study is stored under a new id with only its first consent section,
        // so the screen's section count shows whose sections it draws.
        JsonObject study = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/server/studies/" + CAMPUS + ".json")), "UTF-8")).getAsJsonObject();
        study.addProperty("_id", "5e2a9c1b7f3d4a0012ab9999");
        JsonArray sections = new JsonArray();
        sections.add(study.getAsJsonArray("informedConsent").get(0));
        study.add("informedConsent", sections);
        StudyServer.putStudy(study.toString());
        // A static left with another study's text; the count of 2 below proves it is not drawn.
        InformedConsentConfiguration.privacy = "a section of an earlier study";
        register("5e2a9c1b7f3d4a0012ab9999");

        // MainActivity opens the screen without the study id
        InformedConsentActivity consent = Robolectric.buildActivity(InformedConsentActivity.class).setup().get();
        assertEquals(2, ((LinearLayout) consent.findViewById(R.id.consent_sections)).getChildCount());
        StudyServer.received("/api/consent").clear();
        consent.findViewById(R.id.btnAgree).performClick();
        waitUntil(() -> !StudyServer.received("/api/consent").isEmpty());
        assertTrue(StudyServer.received("/api/consent").get(0).contains("\"studyId\":\"5e2a9c1b7f3d4a0012ab9999\""));
        assertNext(LocationSettingsGeofence.class);

        // Declining finishes the screen, removes every stored study id and opens no other screen.
        InformedConsentActivity declined = Robolectric.buildActivity(InformedConsentActivity.class).setup().get();
        declined.findViewById(R.id.btnDecline).performClick();
        assertTrue(declined.isFinishing());
        assertTrue(StudyPrefs.readStudyIds(app).isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The phone's geocoding backend: finds the addresses put here by name. */
    @Implements(Geocoder.class)
    public static class PlatformGeocoder {
        /**
         * Static because Robolectric creates the shadow itself; the test can reach it only through
         * the class.
         */
        static final Map<String, Address> addresses = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Returns at most one address, the one stored under the exact name, and ignores max;
            // an unknown name gives an empty list.
            return addresses.containsKey(name) ? Collections.singletonList(addresses.get(name)) : Collections.emptyList();
        }
    }

    @Test
    @Config(shadows = PlatformGeocoder.class)
    public void j9GeofencesSetByTapAndSearchThenTimeWindow() {
        // the geofence sensor of an earlier test holds that test's application
        ReflectionHelpers.setStaticField(SensorGeofenceRecognition.class, "instance", null);
        // Registration only stores the study here; the geofence screens are built directly below.
        register(CAMPUS);
        Intent intent = new Intent(app, LocationSettingsGeofence.class);
        LocationSettingsGeofence first = Robolectric.buildActivity(LocationSettingsGeofence.class, intent).setup().get();
        idle();
        // The screen's title is the name of the first geofence still to be set.
        assertEquals("Campus", text(first, R.id.geofenceTitle));
        ((SupportMapFragment) first.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
                .tap(new LatLng(52.52, 13.40));
        ((EditText) first.findViewById(R.id.geofence_rad)).setText("150");
        // With a tapped point and radius 150, Next stores fence 0 and opens the same screen again
        // for the next fence.
        first.findViewById(R.id.buttonGeoNext).performClick();
        Intent again = next();
        assertEquals(LocationSettingsGeofence.class.getName(), again.getComponent().getClassName());

        Address library = new Address(Locale.GERMANY);
        library.setLatitude(52.51);
        library.setLongitude(13.39);
        // Put before the second screen is built, so the search below finds it.
        PlatformGeocoder.addresses.put("Library", library);
        LocationSettingsGeofence second = Robolectric.buildActivity(LocationSettingsGeofence.class, again).setup().get();
        idle();
        assertEquals("Library", text(second, R.id.geofenceTitle));
        EditText search = second.findViewById(R.id.input_search);
        search.setText("Library");
        // The search action geocodes the text and moves the fence point to the found address.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((EditText) second.findViewById(R.id.geofence_rad)).setText("80");
        second.findViewById(R.id.buttonGeoNext).performClick();
        // each fence's settings are kept under its own index
        assertEquals(52.52f, SharedPref.readLatitude(app, 0), 1e-4);
        assertEquals(13.40f, SharedPref.readLongitude(app, 0), 1e-4);
        assertEquals(150f, SharedPref.readRadius(app, 0), 0);
        assertEquals(52.51f, SharedPref.readLatitude(app, 1), 1e-4);
        assertEquals(13.39f, SharedPref.readLongitude(app, 1), 1e-4);
        assertEquals(80f, SharedPref.readRadius(app, 1), 0);
        // After the last fence the flow moves on to the daily time window.
        assertNext(StudyTimeSettingsActivity.class);
        assertTrue(second.isFinishing());

        // each saved fence is monitored under its own name with what the user gave it
        Map<String, Geofence> monitored = GeofencingClient.getMonitored();
        // The string form of the key set lists exactly the two fence names.
        assertEquals("[Campus, Library]", monitored.keySet().toString());
        Geofence campus = monitored.get("Campus"), libraryFence = monitored.get("Library");
        assertEquals(52.52f, campus.getLatitude(), 1e-4);
        assertEquals(13.40f, campus.getLongitude(), 1e-4);
        assertEquals(150f, campus.getRadius(), 0);
        assertEquals(52.51f, libraryFence.getLatitude(), 1e-4);
        assertEquals(13.39f, libraryFence.getLongitude(), 1e-4);
        assertEquals(80f, libraryFence.getRadius(), 0);
    }

    @Test
    public void geofenceWithoutRadiusIsRefused() {
        register(CAMPUS);
        LocationSettingsGeofence screen = Robolectric.buildActivity(LocationSettingsGeofence.class).setup().get();
        idle();
        // Drains the location permission request the screen starts, so the last assert sees only
        // what the clicks start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the location permission request
        }
        screen.findViewById(R.id.buttonGeoNext).performClick();
        assertEquals("Please insert geofence.", toast());
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.geofence_rad)).setText(".");
        screen.findViewById(R.id.buttonGeoNext).performClick();
        assertEquals("Please insert geofence.", toast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void j10TimeWindowPickedAndStoredThenStartDate() {
        register(CAMPUS);
        StudyTimeSettingsActivity screen = Robolectric.buildActivity(StudyTimeSettingsActivity.class).setup().get();
        pickTime(screen, R.id.buttonTime1, 9, 5);
        pickTime(screen, R.id.buttonTime2, 17, 30);
        // The picked hour is shown zero-padded: 9 and 5 become "09:05".
        assertEquals("09:05", text(screen, R.id.text_setTime_1));
        assertEquals("17:30", text(screen, R.id.text_setTime_2));
        screen.findViewById(R.id.buttonTimeNext).performClick();
        // The window is kept twice, in preferences and in TimerFunctions' statics.
        assertEquals("09:05", pref("fromHour"));
        assertEquals("17:30", pref("toHour"));
        assertEquals("09:05", TimerFunctions.getsFromHour());
        assertEquals("17:30", TimerFunctions.getsToHour());
        assertNext(StudyDateSettingsActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void timeWindowFromAfterToIsRefusedAndBackStopsConfiguration() {
        register(CAMPUS);
        StudyTimeSettingsActivity screen = Robolectric.buildActivity(StudyTimeSettingsActivity.class).setup().get();
        // From 18:00 to 08:00 ends before it starts, so Next refuses it and leaves the stored
        // fromHour as it was.
        pickTime(screen, R.id.buttonTime1, 18, 0);
        pickTime(screen, R.id.buttonTime2, 8, 0);
        String stored = pref("fromHour");
        screen.findViewById(R.id.buttonTimeNext).performClick();
        assertEquals(app.getString(R.string.toast_toTime_before_fromTime), toast());
        assertEquals(stored, pref("fromHour"));
        assertFalse(screen.isFinishing());

        // Backing out of the time screen finishes it and drops the registered study.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(StudyPrefs.readStudyIds(app).isEmpty());
    }

    @Test
    public void j11StartNowStartsStudyAtOnce() throws Exception {
        register(CAMPUS);
        // Earlier tests may have left controllers in the Model; after the reset, the 4 counted
        // below come from this start alone.
        StudyConfiguration.resetStudy();
        StudyDateSettingsActivity screen = Robolectric.buildActivity(StudyDateSettingsActivity.class).setup().get();
        Calendar now = Calendar.getInstance();
        pickDate(screen, now);
        // Today's date at the current hour and minute counts as "now", so the study starts at once
        // instead of being scheduled.
        pickTime(screen, R.id.buttonDate2, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        screen.findViewById(R.id.buttonDateNext).performClick();
        assertEquals(app.getString(R.string.toast_study_started), toast());
        assertTrue(screen.isFinishing());
        assertTrue(TimerFunctions.studyPeriodRunning());
        assertEquals(4, Model.getInstance().getListOfControllers().size());
        long stored = Constants.DATE_FORMAT.parse(SharedPref.readStartDate(app)).getTime();
        // The stored start keeps minutes only, so it may differ from now by up to a minute, hence
        // the 60000 ms bound.
        assertTrue(Math.abs(stored - now.getTimeInMillis()) < 60000);
    }

    @Test
    public void startDateInThePastIsRefusedAndLaterStartIsScheduled() throws Exception {
        register(CAMPUS);
        StudyDateSettingsActivity screen = Robolectric.buildActivity(StudyDateSettingsActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        // Yesterday is refused with a toast and the screen stays open.
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(screen, day);
        screen.findViewById(R.id.buttonDateNext).performClick();
        assertEquals("START DATE IS IN THE PAST", toast());
        assertFalse(screen.isFinishing());

        // Plus 2 days from yesterday is tomorrow, at 10:00; that start is scheduled as job 999
        // with alarm extra 1.
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(screen, day);
        pickTime(screen, R.id.buttonDate2, 10, 0);
        screen.findViewById(R.id.buttonDateNext).performClick();
        assertEquals(app.getString(R.string.toast_study_starts_later), toast());
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(999);
        assertNotNull(job);
        assertEquals(1, job.getExtras().getInt("alarmExtra"));
        Calendar start = Calendar.getInstance();
        start.setTime(Constants.DATE_FORMAT.parse(SharedPref.readStartDate(app)));
        assertEquals(day.get(Calendar.DAY_OF_YEAR), start.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, start.get(Calendar.HOUR_OF_DAY));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void j12BootSchedulesStoredStartJobStartsStudyAndLaterBootRunsIt() throws Exception {
        register(CAMPUS);
        StudyConfiguration.resetStudy();
        Calendar later = Calendar.getInstance();
        // A start two hours ahead: the boot receiver schedules job 100 rather than starting the
        // study.
        later.add(Calendar.HOUR_OF_DAY, 2);
        SharedPref.writeStartDate(app, Constants.DATE_FORMAT.format(later.getTime()));
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        boot();
        assertTrue(Model.getInstance().getListOfControllers() == null || Model.getInstance().getListOfControllers().isEmpty());
        JobInfo job = scheduler.getPendingJob(100);
        assertNotNull(job);
        // Two hours is 7,200,000 ms; the bound of 7,000,000 allows for the time spent since the
        // Calendar was taken.
        assertTrue(job.getMinLatencyMillis() > 7000000);

        // the job runs in a new process, where no screen has set the app's context yet
        ReflectionHelpers.setStaticField(Model.class, "instanceModel", null);
        // The Model singleton and the TimerFunctions context are cleared, so the service must
        // restore both itself.
        TimerFunctions.setTimerFunctionsContext(null);
        SchedulerService service = Robolectric.setupService(SchedulerService.class);
        // The job id and extras are the only fields of these parameters that carry anything here.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        idle();
        assertEquals(app.getString(R.string.toast_study_started), toast());
        long stored = Constants.DATE_FORMAT.parse(SharedPref.readStartDate(app)).getTime();
        // The scheduled start rewrites the stored start date to the moment the study actually
        // started.
        assertTrue(Math.abs(System.currentTimeMillis() - stored) < 60000);
        assertTrue(TimerFunctions.studyPeriodRunning());
        assertEquals(4, Model.getInstance().getListOfControllers().size());

        // after a reboot while the study runs, its controllers are built again
        StudyConfiguration.resetStudy();
        // With the stored start now in the past, boot rebuilds the same 4 controllers.
        boot();
        assertEquals(4, Model.getInstance().getListOfControllers().size());
    }
}
