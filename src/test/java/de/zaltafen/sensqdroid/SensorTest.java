/*
 * Tests how the app turns simulated sensor input into a state held in Model and a survey
 * notification. Each test first registers a stub study that keeps only the sensor triggers. It
 * then feeds one kind of input: SensorManager events, system broadcasts, rows in a fake calendar
 * provider, notification listener calls, activity service intents, geofence intents or microphone
 * buffers. freshSensors runs before every test and drops the app's static singletons by
 * reflection, so each test builds its own sensor objects and its own threads. The helpers read,
 * broadcast and assertPrompted feed the input and check the resulting state in Model and the
 * survey notification.
 */
package de.zaltafen.sensqdroid;

import static de.zaltafen.sensqdroid.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.location.Geofence;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;

import de.zaltafen.sensqdroid.Configuration.SensorConfiguration;
import de.zaltafen.sensqdroid.Configuration.TriggerConfiguration;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.Sensors.*;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;
import studyserver.StudyServer;

/** J15 sensor-triggered prompts: each sensor's input, its state, and the survey its trigger posts. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    /** The sample study with its sensor triggers only (its time triggers would prompt at once). */
    private static final String STUDY = "5dd7e60445e2f73f1812cc5e";
    /**
     * The classes whose singleton fields freshSensors clears. A static field is cleared only when
     * its declared type is exactly one of these classes, so a new sensor class with its own
     * singleton must be listed here or its instance carries over into the next test.
     */
    private static final Class<?>[] SINGLETONS = {Model.class, TriggerConfiguration.class,
            SensorConfiguration.class, LocalBroadcastManager.class, SensorAccelerometer.class,
            SensorLight.class, SensorProximity.class, SensorTemperature.class, SensorHumidity.class,
            SensorBattery.class, SensorScreen.class, SensorPhoneCall.class,
            SensorActivityRecognition.class, SensorGeofenceRecognition.class, SensorCalendar.class,
            SensorSpecialEvent.class, CalendarEventSensor.class, SensorMicrophone.class,
            MicrophoneEventSensor.class, SensorNotificationApp.class,
            SensorNotificationCategory.class, NotificationReceiver.class};
    /** Each recording hears what the microphone hears in the test it started in. */
    private static final Map<AudioRecord, BlockingQueue<short[]>> HEARD = new ConcurrentHashMap<>();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow sensors added in freshSensors go into this manager, and read() looks each one up
     * again here by type.
     */
    private final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /** What the microphone hears, one 2048-sample buffer per read; 10 s of nothing ends a recording. */
    private final BlockingQueue<short[]> mic = new LinkedBlockingQueue<>();

    /** The app's singletons outlive a test: each test starts with none (old sensor threads end). */
    @Before
    public void freshSensors() throws Exception {
        // Kept as a list so the field-type check below can use contains, which compares the Class
        // objects by equality.
        List<Class<?>> singletons = Arrays.asList(SINGLETONS);
        for (Class<?> c : SINGLETONS) {
            // getDeclaredFields sees only the fields declared in the class itself, not those it
            // inherits.
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && singletons.contains(f.getType())) {
                    f.setAccessible(true);
                    Object old = f.get(null);
                    // Setting the instance's stopped field ends its loop before the reference is
                    // dropped. If the class has no field by that name, getDeclaredField throws and
                    // the whole setup fails.
                    if (old instanceof Runnable) { // CalendarEventSensor, MicrophoneEventSensor
                        Field stopped = c.getDeclaredField("stopped");
                        stopped.setAccessible(true);
                        stopped.set(old, true);
                    }
                    // With the field null, the next getInstance call builds a new object with this
                    // test's context.
                    f.set(null, null);
                }
            }
        }
        TimerFunctions.setTimerFunctionsContext(app); // as the app's start screens do
        // The five sensor types that read() and the app's sensor classes look up. getDefaultSensor
        // finds only the sensors added to the shadow manager.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY,
                Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY}) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        // The provider is asked for a source for each AudioRecord. Each source reads from a queue
        // instead of real hardware.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // computeIfAbsent binds a recording to the mic of the test it was first seen in. A
            // recording left over from an earlier test keeps its old queue and cannot take this
            // test's buffers.
            final BlockingQueue<short[]> heard = HEARD.computeIfAbsent(record, r -> mic);

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                short[] samples;
                try {
                    // Blocks for up to 10 s; poll returns null when nothing arrives in that time.
                    samples = heard.poll(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // -1 is returned to the reader when its thread is interrupted while waiting.
                    return -1;
                }
                if (samples == null) {
                    // Returning 0 tells the reader that no samples were read this time.
                    return 0;
                }
                // Copies exactly size samples from a 2048-sample buffer, so the reader must ask
                // for at most 2048.
                System.arraycopy(samples, 0, data, offset, size);
                return size;
            }
        });
    }

    /**
     * Starts the stub server and loads the sample study JSON. It keeps only the triggers whose
     * loop has a sensorType and stores the result under STUDY. It then registers that id the way
     * the app does and waits until Model holds exactly 15 controllers.
     */
    private void registerStudy() throws Exception {
        TestSupport.startServer();
        JsonObject study = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                "stubs/server/studies/5dd7e60445e2f73f1812ccaf.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray sensorTriggers = new JsonArray();
        for (JsonElement trigger : study.getAsJsonArray("triggers")) {
            if (trigger.getAsJsonObject().getAsJsonObject("loop").has("sensorType")) {
                sensorTriggers.add(trigger);
            }
        }
        study.add("triggers", sensorTriggers);
        // The new _id makes the server keep the trimmed study apart from the sample it was built
        // from.
        study.addProperty("_id", STUDY);
        StudyServer.putStudy(study.toString());
        new RegisterStudyTask(app).execute(RegisterStudyTask.TYPE_STUDY_ID, STUDY);
        waitUntil(() -> Model.getInstance().getListOfControllers() != null
                && Model.getInstance().getListOfControllers().size() == 15);
    }

    private static String state(String key) {
        return Model.getInstance().getState(key);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, where Robolectric delivers broadcasts and
        // service work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the survey notification of the trigger and checks its channel and survey. */
    private void assertPrompted(String trigger, String survey) {
        // Survey prompts use notification id 2. The wait checks the trigger in the content intent,
        // so a prompt that another trigger posted under the same id does not count.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        waitUntil(() -> {
            Notification n = shadowOf(nm).getNotification(2);
            return n != null && trigger.equals(shadowOf(n.contentIntent).getSavedIntent()
                    .getStringExtra("controllerIdentifier"));
        });
        // Fetched again after the wait so the checks run on the notification that matched.
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("SurveyNotificationChannel", n.getChannelId());
        assertEquals(survey, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("surveyIdentifier"));
    }

    private String read(int type, String key, float... values) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        // The event reaches only the listeners registered for this sensor. The state is read
        // straight after the send, so the listener must update Model on the calling thread.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build(), sensor);
        return state(key);
    }

    private String broadcast(Intent intent, String key) {
        // sendBroadcast only queues delivery on the main looper, so the looper is idled before the
        // state is read.
        app.sendBroadcast(intent);
        idle();
        idle();
        return state(key);
    }

    @Test
    public void temperatureReadingPromptsSurvey() throws Exception {
        registerStudy();
        assertEquals("high", read(Sensor.TYPE_AMBIENT_TEMPERATURE, "Temperature", 30));
        assertPrompted("temperatureTrigger", "TemperatureSurvey");

        // a restart (the process ends after each answered survey) runs the study with its sensors
        freshSensors();
        // The boot broadcast makes the app build the registered study again from scratch, since
        // the singletons were just cleared.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitUntil(() -> Model.getInstance().getListOfControllers() != null
                && Model.getInstance().getListOfControllers().size() == 15);
        // The same reading gives the same state again, which shows the restarted study registered
        // the temperature sensor once more.
        assertEquals("high", read(Sensor.TYPE_AMBIENT_TEMPERATURE, "Temperature", 30));
    }

    @Test
    public void sensorManagerReadingsAreClassifiedWithTheStudyThresholds() throws Exception {
        registerStudy(); // light 10 lx, proximity 3 cm, temperature 12/28, humidity 30/70
        String a = "Accelerometer";
        int acc = Sensor.TYPE_ACCELEROMETER;
        // Phone lying face down with gravity on the negative z axis. The cases below mark the
        // edges: a z of 9.4 still counts as flat, 0.5 on x is already unknown, -9.31 is still face
        // down and -9.2 is not.
        assertEquals("downFlat", read(acc, a, 0, 0, -9.8f));
        assertEquals("upFlat", read(acc, a, 0.4f, -0.4f, 9.4f));
        assertEquals("unknown", read(acc, a, 0.5f, 0, 9.8f));
        assertEquals("downFlat", read(acc, a, 0, 0, -9.31f));
        assertEquals("unknown", read(acc, a, 0, 0, -9.2f));
        // 10 lx is dark and 10.1 is bright, so the threshold itself belongs to dark. In the same
        // way, 3 cm counts as close to the face.
        assertEquals("dark", read(Sensor.TYPE_LIGHT, "Light", 10));
        assertEquals("bright", read(Sensor.TYPE_LIGHT, "Light", 10.1f));
        assertEquals("phoneIsCloseToFace", read(Sensor.TYPE_PROXIMITY, "Proximity", 3));
        assertEquals("phoneIsAwayFromFace", read(Sensor.TYPE_PROXIMITY, "Proximity", 3.1f));
        int temp = Sensor.TYPE_AMBIENT_TEMPERATURE;
        // Both temperature thresholds are inclusive on the normal side: 12 and 28 are normal,
        // while 11.9 is low and 28.1 is high. Humidity works the same way at 30 and 70.
        assertEquals("low", read(temp, "Temperature", 11.9f));
        assertEquals("normal", read(temp, "Temperature", 12));
        assertEquals("high", read(temp, "Temperature", 28.1f));
        assertEquals("normal", read(temp, "Temperature", 28));
        int hum = Sensor.TYPE_RELATIVE_HUMIDITY;
        assertEquals("low", read(hum, "Humidity", 29.9f));
        assertEquals("normal", read(hum, "Humidity", 30));
        assertEquals("high", read(hum, "Humidity", 70.1f));
        assertEquals("normal", read(hum, "Humidity", 70));
    }

    private static Intent battery(int level, int scale, int status, int plugged) {
        // Builds the sticky battery broadcast with the four extras the battery sensor reads; level
        // is a share of scale.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void batteryScreenAndPhoneBroadcastsSetTheirStates() throws Exception {
        registerStudy();
        int discharging = BatteryManager.BATTERY_STATUS_DISCHARGING;
        // 41 of 200 is 20.5 % and counts as low, while 21 of 100 just below counts as ok, so the
        // level is taken as a share of scale and not as a raw number.
        assertEquals("low", broadcast(battery(41, 200, discharging, 0), "Battery")); // 20 %
        assertPrompted("batteryTrigger", "BatterySurvey");
        assertEquals("ok", broadcast(battery(21, 100, discharging, 0), "Battery"));
        // Status and plugged decide the state: charging at 50 % gives charging, and a full battery
        // gives full until a plug is present.
        assertEquals("charging", broadcast(battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING, 0), "Battery"));
        assertEquals("full", broadcast(battery(100, 100, BatteryManager.BATTERY_STATUS_FULL, 0), "Battery"));
        // With USB plugged in, plugged wins over full.
        assertEquals("plugged", broadcast(battery(100, 100, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_PLUGGED_USB), "Battery"));

        assertEquals("off", broadcast(new Intent(Intent.ACTION_SCREEN_OFF), "typeScreen"));
        assertEquals("on", broadcast(new Intent(Intent.ACTION_SCREEN_ON), "typeScreen"));

        // The same Intent is reused, and each putExtra replaces the previous EXTRA_STATE.
        Intent phone = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        assertEquals("calling", broadcast(phone.putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_RINGING), "PhoneCall"));
        assertEquals("notCalling", broadcast(phone.putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_IDLE), "PhoneCall"));
        // Off-hook maps to calling, just like ringing.
        assertEquals("calling", broadcast(phone.putExtra(TelephonyManager.EXTRA_STATE,
                TelephonyManager.EXTRA_STATE_OFFHOOK), "PhoneCall"));
    }

    /** The phone's calendar: the events table, queried with the caller's selection and order. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * An in-memory database (a null path), so every test starts with an empty calendar.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        /**
         * Counts every query, so a test can check how often the calendar sensors poll.
         */
        final AtomicInteger queries = new AtomicInteger();

        @Override
        public boolean onCreate() {
            // Only these three columns exist, so the caller's projection, selection and order must
            // name only them.
            db.execSQL("CREATE TABLE events (title TEXT, dtstart INTEGER, dtend INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries.incrementAndGet();
            // The caller's selection, arguments and order go straight to SQLite, so the sensor's
            // own query decides which events it sees.
            return db.query("events", projection, selection, args, null, null, order);
        }

        void add(String title, long start, long end) {
            db.execSQL("INSERT INTO events VALUES (?, ?, ?)", new Object[] {title, start, end});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes through the resolver are ignored; tests add rows with add or write to db
         * directly.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void calendarEventSetsStatesAndPromptsWhenItEnds() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Registered under the calendar authority, so the app's content resolver queries for
        // calendar events reach this provider.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // the events come after the registration: a loop hears only the changes after it started
        registerStudy();
        long now = System.currentTimeMillis();
        // Breakfast ended an hour ago and Party starts in an hour, so only Seminar (started 30 min
        // ago) and Exam (started 1 min ago) are running now.
        calendar.add("Breakfast", now - 7200000, now - 3600000);
        calendar.add("Seminar", now - 1800000, now + 3600000);
        calendar.add("Exam", now - 60000, now + 3600000);
        calendar.add("Party", now + 3600000, now + 7200000);
        waitUntil(() -> "event".equals(state("Calendar")) && "Seminar".equals(state("SpecialEvent"))); // the earliest running event
        // The rows are deleted directly, not through the provider, so the sensor sees the change
        // only on its next poll.
        calendar.db.execSQL("DELETE FROM events");
        waitUntil(() -> "noEvent".equals(state("Calendar")));
        waitUntil(() -> "noEvent".equals(state("SpecialEvent")));
        assertPrompted("calendarTrigger", "CalendarSurvey");
    }

    private static StatusBarNotification posted(String pkg, String category) {
        Notification n = new Notification();
        n.category = category;
        // The package stands for both the package and the op package name, with notification id 1,
        // the test's own uid and user, and a post time of 0.
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 0);
    }

    @Test
    public void notificationOfAnotherAppSetsStatesAndPromptsSurvey() throws Exception {
        // Installed with a label so the listener can turn the package name into the app name
        // WhatsApp.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        whatsApp.applicationInfo = new ApplicationInfo();
        whatsApp.applicationInfo.packageName = whatsApp.packageName;
        whatsApp.applicationInfo.nonLocalizedLabel = "WhatsApp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        registerStudy();
        List<String> apps = new CopyOnWriteArrayList<>();
        List<String> categories = new CopyOnWriteArrayList<>();
        // The observer records each Model change. Both states fall back to notificationNull
        // afterwards, so the values in between can only be seen here.
        Model.getInstance().addObserver((o, arg) -> {
            apps.add(state("NotificationApp"));
            categories.add(state("NotificationCategory"));
        });
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);

        listener.onNotificationPosted(posted(app.getPackageName(), Notification.CATEGORY_MESSAGE));
        assertTrue(apps.isEmpty()); // the app's own notifications are skipped
        listener.onNotificationPosted(posted("com.whatsapp", Notification.CATEGORY_EMAIL));
        assertTrue(apps.contains("WhatsApp"));
        assertTrue(categories.contains("email"));
        assertPrompted("notificationAppTrigger", "NotificationAppSurvey");
        // An unknown package with no category gives the unknown-domain string as the app and
        // undefined as the category.
        listener.onNotificationPosted(posted("org.example.unknown", null));
        assertTrue(apps.contains(app.getString(R.string.domain_unknown)));
        assertTrue(categories.contains("undefined"));
        assertEquals("notificationNull", state("NotificationApp"));
        assertEquals("notificationNull", state("NotificationCategory"));
    }

    private static Intent activity(int type, int confidence) {
        // The extras the activity service reads: a DetectedActivity type and a confidence in
        // percent.
        return new Intent().putExtra("type", type).putExtra("confidence", confidence);
    }

    @Test
    public void activityResultsSetStateAndLeavingAVehiclePromptsSurvey() throws Exception {
        registerStudy();
        List<String> started = new ArrayList<>();
        // Drains every service start the study caused, to check that the activity service was
        // among them.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(BackgroundDetectedActivitiesService.class.getName()));
        ServiceController<BackgroundDetectedActivitiesService> service =
                Robolectric.buildService(BackgroundDetectedActivitiesService.class).create();
        // The startCommand arguments are flags 0 and a rising start id for each delivery.
        service.withIntent(activity(DetectedActivity.IN_VEHICLE, 70)).startCommand(0, 1);
        idle();
        // 70 leaves the state unset while 71 sets it, so a result must be more confident than 70
        // %.
        assertNull(state("Activity")); // 70 % is not confident enough
        service.withIntent(activity(DetectedActivity.IN_VEHICLE, 71)).startCommand(0, 2);
        idle();
        assertEquals("inVehicle", state("Activity"));
        // Type 6 maps to unknown. Moving from inVehicle to another state is what prompts the
        // activity survey checked below.
        service.withIntent(activity(6, 90)).startCommand(0, 3);
        idle();
        assertEquals("unknown", state("Activity"));
        assertPrompted("activityTrigger", "ActivitySurvey");
        service.withIntent(activity(DetectedActivity.WALKING, 90)).startCommand(0, 4);
        idle();
        assertEquals("walking", state("Activity"));
    }

    private Intent transition(int transition, String fence) {
        // Builds the intent Play services geofencing delivers: the transition and the ids of the
        // fences that fired, aimed at DetectedGeofenceReceiver.
        return new Intent(app, DetectedGeofenceReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list",
                        new ArrayList<>(Arrays.asList(fence)));
    }

    @Test
    public void geofenceTransitionsSetLocationAndEnteringPromptsSurvey() throws Exception {
        registerStudy();
        assertEquals("home", broadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "home"), "Location"));
        assertPrompted("locationTrigger", "LocationSurvey");
        // Exiting the fence clears the location to geofenceUnknown.
        assertEquals("geofenceUnknown", broadcast(transition(Geofence.GEOFENCE_TRANSITION_EXIT, "home"), "Location"));
        // An error code in the intent gives geofenceUnknown even for an enter transition.
        assertEquals("geofenceUnknown", broadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, "home")
                .putExtra("gms_error_code", 1000), "Location"));
        // Dwelling inside the fence counts as being there, just like entering.
        assertEquals("home", broadcast(transition(Geofence.GEOFENCE_TRANSITION_DWELL, "home"), "Location"));
    }

    /** 2048 samples at 22050 Hz: the sum of the given sines (Hz), or noise with no frequency. */
    private static short[] sound(double... hz) {
        // A fixed seed makes the noise the same on every run, so its classification is repeatable.
        Random random = new Random(7);
        short[] s = new short[2048];
        for (int i = 0; i < s.length; i++) {
            double v = hz.length == 0 ? random.nextGaussian() * 4000 : 0;
            for (int k = 0; k < hz.length; k++) {
                // Harmonic k gets the amplitude 8000/(k+1) in integer division: 8000, 4000 and
                // 2666. The three of them peak at 14666, well inside the short range before the
                // cast.
                v += 8000 / (k + 1) * Math.sin(2 * Math.PI * hz[k] * i / 22050);
            }
            s[i] = (short) v;
        }
        return s;
    }

    /**
     * A 180 Hz fundamental with its second and third harmonics, shared as one buffer by the
     * microphone tests.
     */
    private static final short[] VOICE = sound(180, 360, 540);

    @Test
    public void voicePromptsSurvey() throws Exception {
        registerStudy();
        mic.addAll(Arrays.asList(VOICE, VOICE));
        waitUntil(() -> "humanVoice".equals(state("Microphone")));
        assertPrompted("microphoneTrigger", "MicrophoneSurvey");
    }

    @Test
    public void microphoneTellsVoiceFromNoiseAndSilence() {
        List<Object> states = new CopyOnWriteArrayList<>();
        SensorMicrophone sensor = SensorMicrophone.getInstance(app);
        // A second register mirrors SensorFactory; the single entry bound to mic below shows that
        // it starts no second recording.
        sensor.register(); // again, as SensorFactory does: still one recording
        sensor.addObserver((o, arg) -> states.add(arg));
        // One buffer each: voice, a 3500 Hz tone, all zeros, voice, a 60 Hz hum and seeded noise.
        // The expected states show that both pure tones count as noisy, while the noise with no
        // frequency counts as silent.
        mic.addAll(Arrays.asList(VOICE, sound(3500), new short[2048], VOICE, sound(60), sound())); // a 60 Hz hum
        waitUntil(() -> states.size() == 6);
        assertEquals(Arrays.asList("humanVoice", "noisy", "silent", "humanVoice", "noisy", "silent"), states);
        List<AudioRecord> records = new ArrayList<>();
        // Collects the recordings that read from this test's mic, skipping any recording left from
        // an earlier test.
        HEARD.forEach((record, heard) -> {
            if (heard == mic) {
                records.add(record);
            }
        });
        assertEquals(1, records.size());

        sensor.unregister(); // the last listener: the recording ends after the buffer it waits for
        mic.addAll(Arrays.asList(VOICE, VOICE));
        waitUntil(() -> records.get(0).getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        // The recording took exactly one of the two buffers before it stopped.
        assertEquals(1, mic.size());
    }

    @Test
    public void calendarIsPolledOnceHoweverOftenItsSensorsRegister() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // Both calendar sensors register, one of them twice, yet the assertion below allows only
        // one query, so they share a single polling loop.
        SensorCalendar.getInstance(app).register(); // again, as SensorFactory does
        SensorSpecialEvent.getInstance(app).register();
        waitUntil(() -> calendar.queries.get() > 0);
        Thread.sleep(2000); // the next check is 10 s later
        assertEquals(1, calendar.queries.get());
    }

    @Test
    public void chargingIsSentOnceAndTheStudySensorsUnregister() throws Exception {
        registerStudy();
        List<Object> states = new CopyOnWriteArrayList<>();
        // Observes the battery sensor itself, which notifies only when its state changes.
        SensorBattery.getInstance(app).addObserver((o, arg) -> states.add(arg));
        Intent charging = battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        broadcast(charging, "Battery");
        // The same charging broadcast sent twice leaves a single plugged in states, so a repeated
        // state is not sent again.
        assertEquals("plugged", broadcast(charging, "Battery"));
        assertEquals(Arrays.asList("plugged"), states);

        // After the study's sensors unregister, a low discharging battery no longer changes the
        // state, which stays plugged.
        SensorConfiguration.getInstance(app, null).unregisterSensors();
        assertEquals("plugged", broadcast(battery(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0), "Battery"));
    }
}
