package de.zaltafen.sensqdroid.Configuration;

import java.util.ArrayList;

/**
 * Study-wide settings kept in public static fields. Most are not final, so any class can reassign
 * them at runtime and every reader sees the change until the process restarts and the defaults
 * below apply again. The geofence latitude and longitude are strings with a comma as the decimal
 * separator, so Double.parseDouble would reject them as written.
 */
public class Configuration {


    // DETERMINES IF THE USER CAN SET A UNIQUE START DATE FOR THE STUDY
    // If this variable is set to true, the user is able to set an individual start date
    // If this variable is set to false, the start date will be set automatically after the RS initialization phase
    // is done
    public static boolean USER_SETS_START_DATE = true;


    // DETERMINES IF THE USER CAN SET THE TIME WINDOW DURING THE DAY IN WHICH NOTIFICATIONS ARE SENT
    // If this variable is set to true, the user is able to restrict the time window during the day
    //  in which notifications are received
    // If this variable is set to false, the whole day is taken as the time window (user cannot change it)
    // If notifications are based on only the geofence trigger, we set this variables to false
    public static boolean USER_SETS_TIME_RESTRICTIONS = true;


    // DETERMINES IF THE USER CAN DRAW GEOFENCES FOR THE STUDY
    // If this variable is set to true, the user is able to draw a geofence
    // If this variable is set to false, the user cannot set the drawFence option in the settings menu
    // If notifications are based on the geofence trigger, we set this variables to true
    public static boolean USER_SETS_GEOFENCE = false;


    /**
     * Declared final, unlike most flags here, so it can't be switched at runtime. As a
     * compile-time constant it is inlined into the classes that read it, so changing it means
     * rebuilding those classes too.
     */
    public static final boolean USE_SURVEY_PROLOGUE  = true;

    /**
     * Also final and a compile-time constant, so the same rebuild rule applies.
     */
    public static final boolean  USE_SURVES_FEEDBACK  = true;

    // DEFINES THE TIME PERIOD FOR WHICH RESEARCH STACK DATA IS GATHERED (IN DAYS)
    public static int STUDY_DURATION_DAYS = 1;


    // DEFINES THE TIME WINDOW (FROM HOUR), IN WHICH SURVEYS SHOULD BE TRIGGERED
    // IMPORTANT: The hour must be in the format HH:MM
    // Earliest possible from hour is 00:00
    public static String DEFAULT_FROM_HOUR = "13:00";


    // DEFINES THE TIME WINDOW (TO HOUR), IN WHICH SURVEYS SHOULD BE TRIGGERED
    // IMPORTANT: The hour must be in the format HH:MM
    // Latest possible to hour is 23:59
    public static String DEFAULT_TO_HOUR = "19:00";


    // DEFINES THE LATITUDE COORDINATE IN DECIMAL DEGREES (DD) TO ACTIVATE THE LOCATION SENSOR
    public static String DEFAULT_LATITUDE_GEOFENCE  = "49,902779";


    // DEFINES THE LONGITUDE COORDINATE IN DECIMAL DEGREES (DD) TO ACTIVATE THE LOCATION SENSOR
    public static String DEFAULT_LONGITUDE_GEOFENCE = "10,869817";


    // DEFINES THE RADIUS IN METERS TO ACTIVATE THE LOCATION SENSOR
    public static String DEFAULT_RADIUS_GEOFENCE = "100";


    // THE VARIABLE DEFINES HOW MANY GEOFENCES SHOULD BE DRAWN ON THE MAP
    public static int NUMBER_OF_GEOFENCES = 0;


    // DEFINES THE NAME OF THE NOTIFICATION GEOFENCES
    public static ArrayList<String> GEOFENCE_NAME = new ArrayList<>();


    // DEFINES THE NUMBER OF ALLOWED NOTIFICATIONS PER CONTROLLER PER DAY
    public static int MAX_COUNT_PER_CONTROLLER_PER_DAY = 10000;


    // DEFINES THE MINIMUM TIME SPAN BETWEEN TWO SURVEYS (RANDOM) IN MINUTES
    public static int TIME_BETWEEN_SURVEYS_MIN = 5;


    // DEFINES THE MAXIMUM VALIDITY OF A NOTIFICATION. VALUE IN SECONDS
    // For example value, the value is set to 3600, the notification disappears if
    // the user does not open it in an hour
    public static int NOTIF_VALIDITY_SEC = -1;


    // DEFINES THE USE OF A PROMPTING WITH INTERVAL IF SENSORS TRIGGERED ONLY ONE TIME
    // trigger sensors would prompting only on time if no interval is defined, therefore a prompting every
    // interval is initiated
    public static boolean  NOTIF_PROMPTING_WITH_INTERVAL = true;


    // DEFINES THE DURATION OF PROMPTING WITH INTERVAL IF SENSORS TRIGGERED ONLY ONE TIME
    public static int NOTIF_PROMPTING_INTERVAL_SEC = 60;


    //DEFINES IF THE NOTIFICATION, CONTROLLER SHOULD INITIALIZE A REPEAT OR NOT
    public static boolean NOTIF_REPEATING_A_PROMPT = false;


    // DEFINES THE DELAY TIME UNTIL PERFORMING TO REPEAT A NOTIFICATION
    public static int NOTIF_REPEAT_DELAY_SEC = 30;


    // DEFINES IF THE ACCEPTING THE INFORMED CONSENT IS NECESSARY
    public static boolean DISABLE_INFORMED_CONSENT = false;


    // DEFINES IF AN INTRODUCTION SURVEY SHOULD BE SENT TO THE USER AT THE BEGINNING OF THE STUDY
    public static boolean INTRODCUTION_SURVEY = true;


    // DEFINES IF A END OF STUDY SURVEY SHOULD BE SENT TO THE USER AT THE END OF THE STUDY
    public static boolean ENDOFSTUDY_SURVEY = true;


    // WARNING: DO NOT CHANGE IF NOT ASKED
    // ----------------------------------------------------------------------------------------------

    // DEFINE TIME PERIOD FOR WHICH DATA SHOULD BE GATHERED AFTER END OF STUDY (IN MINUTES)
    public static final int DEFAULT_MINUTES_BETWEEN_ENDOFSTUDY_AND_ATEND_LOOP = 60;

    // ----------------------------------------------------------------------------------------------


    // Thresholds of SensQDroid Sensors
    public static int DISTANCE_THRESHOLD = 5;
    /**
     * Sensor thresholds as plain ints with no unit given here. Nothing in this class checks that a
     * low value stays below its high partner.
     */
    public static int THRESHOLD_HIGH = 25;
    public static int THRESHOLD_LOW = 10;
    public static int BRIGHTNESS_THRESHOLD = 5;
    /**
     * With 20 and 80, the band between the low and high humidity bounds is 60 wide.
     */
    public static int LOW_HUMIDITY_THRESHOLD = 20;
    public static int HIGH_HUMIDITY_THRESHOLD = 80;
}
