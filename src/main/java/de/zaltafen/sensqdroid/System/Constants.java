/*
 * Holds the compile-time values shared across the app: server endpoints, trigger type names,
 * intent-extra keys and alarm codes, notification channel and ID numbers, shared-preference keys,
 * sensor log names, state strings and date formats. Values are written and read by name in
 * different places. A start date saved with DATE_FORMAT, or an alarm code put into an intent, must
 * be read back with the same constant elsewhere. Only the concatenated URLs and the format objects
 * are built at class load.
 */
package de.zaltafen.sensqdroid.System;

import java.text.SimpleDateFormat;

public class Constants {


    //testing mode
    public static final boolean DEVELOPER_MODE = false;

    //server URL
    private static final String URL = "https://sensq-server.example:3001";
    /**
     * Each endpoint appends its path to the one private base URL, so pointing the app at another
     * server means editing only that constant.
     */
    public static final String BASE_URL = URL + "/api/study/";
    public static final String USER_ID_URL = URL + "/api/user";
    public static final String RESPONSE_URL = URL + "/api/answer/";
    public static final String CONSENT_URL = URL + "/api/consent";

    public static final String FOLDER_NAME = "/SensQTrigger";

    //Survey Selection Strategies
    public static final String TYPE_SPECIAL_EVENT = "typeSpecialEvent";
    /**
     * The trigger type strings do not follow one style. Some carry a "type" prefix, some do not,
     * and TYPE_STEPS is just "Step". Compare against these constants rather than retyped text.
     */
    public static final String TYPE_SENSOR = "typeSensor";
    public static final String TYPE_LOCAL_TIME_CONSTRAINT = "LocalTime";
    public static final String TYPE_RANDOMISED = "TimeRandomised";
    public static final String TYPE_TIMEBASED_ATDATE = "TimeAtDate";
    public static final String TYPE_TIMEBASED_ATSTART = "TimeAtStart";
    public static final String TYPE_TIMEBASED_ATEND = "TimeAtEnd";
    public static final String TYPE_TIMEBASED_ATTIME = "DailyTime";
    public static final String TYPE_GEOFENCE = "typeLocation";
    public static final String TYPE_PHONECALL = "typePhoneCall";
    public static final String TYPE_NOTIFICATION = "typeNotification";
    public static final String TYPE_NOTIFICATION_APP = "typeNotificationApp";
    public static final String TYPE_MICROPHONE = "typeMicrophone";
    public static final String TYPE_MICROPHONE_VOICE = "typeMicrophoneVoice";
    public static final String TYPE_NOTIFICATION_CATEGORY = "typeNotificationCategory";
    public static final String TYPE_PROXIMITY = "typeProximity";
    public static final String TYPE_TEMPERATURE = "typeTemperature";
    public static final String TYPE_HUMIDITY = "typeHumidity";
    public static final String TYPE_LIGHT = "typeLight";
    public static final String TYPE_BATTERY = "typeBattery";
    public static final String TYPE_EVENT = "typeEvent";
    public static final String TYPE_SCREEN = "typeScreen";
    public static final String TYPE_STEPS = "Step";
    public static final String TYPE_ACTIVITY = "typeActivity";
    public static final String TYPE_ACCELEROMETER = "typeAccelerometer";





    //alarmreceiver
    //request code for removing/replacing notifications
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_INTRO = 0;
    /**
     * The request codes are kept distinct because PendingIntents for the same target that differ
     * only in request code are separate entries. That lets each alarm be replaced or cancelled on
     * its own.
     */
    public static final int ALARM_MANAGER_REQ_CODE_TIME_UP = 99;
    public static final int ALARM_MANAGER_REQ_CODE_DATE_SETTINGS = 100;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_1 = 101;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_2 = 102;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_3 = 103;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_4 = 104;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_5 = 105;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_6 = 106;
    public static final int ALARM_MANAGER_REQ_CODE_NOTIF_FINAL = 999;

    //notification strings
    public static final String STUDY_SURVEY = "StudyNotificationChanne";
    public static final String GEOFENCE_NOTIFICATION_ENTER = "com.hci.androidesm.Notification.Enter";
    public static final String GEOFENCE_NOTIFICATION_LEAVE = "com.hci.androidesm.Notification.Leave";
    public static final String GEOFENCE_NOTIFICATION_ACTION = "com.hci.androidesm.Notification.Action";
    public static final String GEOFENCE_NOTIFICATION = "com.hci.androidesm.Notification";


    public static final String PREF_SURVEYS_FINISHED_COUNTER = "totalSurveysFinishedCounter";

    // intent / bundle data names for the alarmmanager intent
    public static final String ALARM_EXTRA = "alarmExtra";
    /**
     * These intent extra keys are shared by the alarm receiver, the SurveyActivity intent it
     * builds and the dismiss intent. A renamed key makes the reading side get null, or its default
     * (0 for ALARM_EXTRA, 1 for PROMPT_NR).
     */
    public static final String SURVEY_IDENTIFIER = "surveyIdentifier";
    public static final String STUDY_ID = "studyId";
    public static final String SURVEY_TRIGGER_TIMESTAMP = "surveyTriggerTimestamp";
    public static final String SURVEY_CONTROLLER_IDENTIFIER = "controllerIdentifier";
    public static final String PROMPT_NR = "promptNr";
    //alarm extra values
    public static final int ALARM_START_DATE = 1;
    /**
     * AlarmManagerReceiver branches on these three codes. A missing ALARM_EXTRA reads as 0, which
     * matches none of them and ends in its error log branch. BootReceiver puts ALARM_START_DATE
     * into a job bundle rather than an intent.
     */
    public static final int ALARM_NOTIFICATION = 2;
    public static final int ALARM_RANDOMISED_TIME = 3;

    //notification channel ID's
    public static final String CHANNEL_ID_SURVEY = "SurveyNotificationChannel";
    /**
     * These IDs must match the channels App registers. On API 26 and above, a notification built
     * with an unregistered channel ID is not shown.
     */
    public static final String CHANNEL_ID_FOREGROUNDSERVICE = "ForegroundServiceChannel";

    //notification ID's
    public static final int NOTIF_ID_FOREGROUND = 1;
    /**
     * The foreground service notification uses 1 and every survey notification uses 2. A new
     * survey prompt therefore replaces the previous one and leaves the service notification alone.
     * The ID passed to startForeground must not be 0.
     */
    public static final int NOTIF_ID_SURVEY1 = 2;


    public static final String PREF_STUDY_SET = "studySet";
    /**
     * The start date is stored as text produced by DATE_FORMAT, and BootReceiver parses it back
     * with the same format.
     */
    public static final String PREF_START_DATE = "startDate_simpleDate";
    public static final String PREF_LAT = "Latitude";
    public static final String PREF_LON = "Longitude";
    public static final String PREF_RAD = "Radius";

    public static final String PREF_FROM_HOUR = "fromHour";
    public static final String PREF_TO_HOUR = "toHour";
    public static final String PREF_FULLFILLED_TIMELOOPS = "fullfilledTimeLoops";

    // Log names
    public static final String GEOFENCE_SENSOR = "Location";
    public static final String GEOFENCE_ENTER = "GeofenceEnter";
    public static final String GEOFENCE_LEAVE = "GeofenceLeave";
    public static final String GEOFENCE_DWELL = "GeofenceDwell";

    public static final String NOTIFICATION_APP_SENSOR = "NotificationApp";
    public static final String NOTIFICATION_CATEGORY_SENSOR = "NotificationCategory";

    public static final String PHONECALL_SENSOR = "PhoneCall";
    public static final String MICROPHONE_SENSOR = "Microphone";
    public static final String PROXIMITY_SENSOR = "Proximity";
    public static final String TEMPERATURE_SENSOR = "Temperature";
    public static final String HUMIDITY_SENSOR = "Humidity";
    public static final String LIGHT_SENSOR = "Light";
    public static final String BATTERY_SENSOR = "Battery";
    public static final String EVENT_SENSOR = "Calendar";
    /**
     * SCREEN_SENSOR has the same text as TYPE_SCREEN, so a log name and a trigger type can compare
     * equal.
     */
    public static final String SCREEN_SENSOR = "typeScreen";
    public static final String ACTIVITY_SENSOR = "Activity";
    public static final String ACCELEROMETER_SENSOR = "Accelerometer";
    public static final String SPECIAL_EVENT_SENSOR = "SpecialEvent";


    public static final String GEOFENCE_UNKNOWN = "geofenceUnknown";
    public static final String NOTIFICATION_RECEIVED = "notificationReceived";
    public static final String NOTIFICATION_NULL = "notificationNull";
    public static final String APP_WHATSAPP = "whatsApp";
    public static final String WHATSAPP_NOTIFICATION_RECEIVED = "whatsAppNotificationReceived";
    public static final String PHONE_CALLING = "calling";
    public static final String NO_PHONE_CALL = "notCalling";

    //microphone
    public final static int REQUEST_PERMISSION = 1;
    public static final String NO_SOUND = "silent";
    public static final String SOUND = "noisy";
    public static final String VOICE = "humanVoice";
    //proximity
    public static final String PROXIMITY_NEAR = "phoneIsCloseToFace";
    public static final String PROXIMITY_FAR = "phoneIsAwayFromFace";
    //temperature
    public static final String TEMPERATURE_HIGH = "high";
    /**
     * Several state strings share text across sensors. "low" is used by temperature, humidity and
     * battery, and "unknown" by activity and accelerometer. A state value only has meaning
     * together with its sensor name.
     */
    public static final String TEMPERATURE_NORMAL = "normal";
    public static final String TEMPERATURE_LOW = "low";
    //humidity
    public static final String HUMIDITY_HIGH = "high";
    public static final String HUMIDITY_NORMAL = "normal";
    public static final String HUMIDITY_LOW = "low";

    //light
    public static final String LIGHT_BRIGHT = "bright";
    public static final String LIGHT_DARK = "dark";

    //battery
    public static final String BATTERY_OK = "ok";
    public static final String BATTERY_LOW = "low";
    public static final String BATTERY_FULL = "full";
    public static final String BATTERY_CHARGING = "charging";
    public static final String BATTERY_PLUGGED = "plugged";

    //event
    public static final String EVENT = "event";
    public static final String NO_EVENT = "noEvent";

    //screen
    public static final String SCREEN_ON = "on";
    public static final String SCREEN_OFF = "off";

    //activity
    public static final int CONFIDENCE = 70;

    public static final String ACTIVITY_STILL = "still";
    public static final String ACTIVITY_VEHICLE = "inVehicle";
    public static final String ACTIVITY_WALKING = "walking";
    public static final String ACTIVITY_BICYCLE = "onBicycle";
    public static final String ACTIVITY_FOOT = "onFoot";
    public static final String ACTIVITY_RUNNING = "running";
    public static final String ACTIVITY_TILTING = "tilting";
    public static final String ACTIVITY_UNKNOWN = "unknown";

    //accelerometer
    public static final String ACC_UPFLAT = "upFlat";
    public static final String ACC_DOWNFLAT = "downFlat";
    public static final String ACC_UNKNOWN = "unknown";

    //notification broadcast
    public static final String BROADCAST_DETECTED_NOTIFICATION = "notification_intent";

    //activity broadcast
    public static final String BROADCAST_DETECTED_ACTIVITY = "activity_intent";
    /**
     * It is written as seconds times 1000 because the unit is milliseconds; for example, 30*1000
     * would mean every 30 seconds.
     */
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 10*1000; // 10 seconds//

    //time
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * DATE_FORMAT writes timestamps with milliseconds and a numeric zone offset such as +0100.
     * Saved start dates are parsed back with that same pattern, so changing it would leave earlier
     * stored values unreadable on boot. This format and TIME_FORMAT give day.month.year and
     * 24-hour hours:minutes. None of the three fixes a Locale, so the device default applies.
     */
    public static final SimpleDateFormat READABLE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    public static final String TIME_NOT_WITHIN_HOURS = "NotWithinTime";
    public static final String TIME_WITHIN_HOURS = "WithinTime";

    // Shared Preferences
    public static final String SHARED_PREFS = "sharedPreferences";

    //trigger type
    public static final String PROMPT_ON_ENTERING = "entering";
    public static final String PROMPT_ON_LEAVING = "leaving";


    //request codes
    public final static int REQUEST_CONSENT = 0;
    /**
     * Consent uses 0 and surveys use 1, so an activity-result handler can tell the two returns
     * apart by request code.
     */
    public final static int REQUEST_SURVEY = 1;

}
