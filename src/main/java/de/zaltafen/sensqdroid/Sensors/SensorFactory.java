/*
 * Turns a sensor type name into a running sensor. createSensor picks the matching singleton, has
 * it register its listeners, adds the shared Model as its Observer and records the choice in a
 * static flag. unregisterSensors walks those flags and unregisters each recorded sensor, reaching
 * it through the same get methods. The static getters let other code ask which sensor kinds were
 * requested. The flags are shared by every factory, while the context belongs to one factory and
 * is only set by createSensor.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.util.Log;

import de.zaltafen.sensqdroid.Logic.Model;

/**
 * Class for sensor registration and unregistration
 */
public class SensorFactory {

    private final static String TAG = "SensorFactory";
    /**
     * Set on each createSensor call and read by every get method; null until the first
     * createSensor call on this factory.
     */
    private Context context = null;

    // Sensor States
    private static Boolean accelerometerRegistered = false;
    /**
     * The flags only go from false to true in this class; unregisterSensors leaves them set, so
     * the getters report which kinds were created.
     */
    private static Boolean activityRegistered = false;
    private static Boolean lightRegistered = false;
    private static Boolean screenRegistered = false;
    private static Boolean geofenceRegistered = false;
    private static Boolean calendarRegistered = false;
    private static Boolean specialEventRegistered = false;
    private static Boolean microphoneRegistered = false;
    private static Boolean notificationAppRegistered = false;
    private static Boolean notificationCategoryRegistered = false;
    private static Boolean proximityRegistered = false;
    private static Boolean phoneCallRegistered = false;
    private static Boolean batteryRegistered = false;
    private static Boolean temperatureRegistered = false;
    private static Boolean humidityRegistered = false;



    /**
     * Register Valid Sensor Types
     *
     * @param context (ApplicationContext)
     * @param sensorType type name of the sensor to register
     */

    public void createSensor(Context context, String sensorType) {

        // keep context for the sensor instances
        this.context = context;

        // The constant is on the left of equals, so a null sensorType matches nothing and ends in
        // the log branch. Names map as written: "typeLocation" creates the geofence sensor and
        // "typeEvent" the calendar sensor.
        if ("typeAccelerometer".equals(sensorType)) {
            // The flag is set before the sensor is fetched, so it stays true even if fetching or
            // registering throws.
            accelerometerRegistered = true;
            this.getAccelerometerSensor();

        } else if ("typeActivity".equals(sensorType)) {
            activityRegistered = true;
            this.getActivitySensor();

        } else if ("typeLight".equals(sensorType)) {
            lightRegistered = true;
            this.getLightSensor();

        } else if ("typeScreen".equals(sensorType)) {
            screenRegistered = true;
            this.getScreenSensor();

        } else if ("typeLocation".equals(sensorType)) {
            geofenceRegistered = true;
            this.getGeofenceSensor();

        } else if ("typeProximity".equals(sensorType)) {
            proximityRegistered = true;
            this.getProximitySensor();

        } else if ("typeEvent".equals(sensorType)) {
            calendarRegistered = true;
            this.getCalendarSensor();

        } else if ("typePhoneCall".equals(sensorType)) {
            phoneCallRegistered = true;
            this.getPhoneCallSensor();

        }
        else if ("typeBattery".equals(sensorType)) {
            batteryRegistered = true;
            this.getBatterySensor();

        }
        else if ("typeTemperature".equals(sensorType)) {
            temperatureRegistered = true;
            this.getTemperatureSensor();

        }
        else if ("typeHumidity".equals(sensorType)) {
            humidityRegistered = true;
            this.getHumiditySensor();

        }
        else if ("typeSpecialEvent".equals(sensorType)) {
            specialEventRegistered = true;
            this.getSpecialEventSensor();

        } else if ("typeMicrophone".equals(sensorType)) {
            microphoneRegistered = true;
            this.getMicrophoneSensor();

        } else if ("typeNotificationApp".equals(sensorType)) {
            notificationAppRegistered = true;
            this.getNotificationAppSensor();

        } else if ("typeNotificationCategory".equals(sensorType)) {
            notificationCategoryRegistered = true;
            this.getNotificationCategorySensor();

        } else {
            // Unknown types set no flag and create nothing, though the stored context has already
            // been replaced above.
            Log.d(TAG, "createSensor: Error creating hardware sensor");
        }
    }





    // Get sensor instances, register them and attach the model as observer

    private SensorAccelerometer getAccelerometerSensor() {
        SensorAccelerometer sensorAccelerometer = SensorAccelerometer.getInstance(context);
        sensorAccelerometer.register();
        // Model.getInstance() is the observer for every sensor; java.util.Observable skips an
        // observer already attached, so repeated calls do not duplicate notifications.
        sensorAccelerometer.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getAccelerometerSensor: ");
        // The returned sensor is used only by unregisterSensors; createSensor discards it.
        return sensorAccelerometer;
    }

    private SensorLight getLightSensor() {
        SensorLight sensorLight = SensorLight.getInstance(context);
        sensorLight.register();
        sensorLight.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getLightSensor: ");
        return sensorLight;
    }

    private SensorScreen getScreenSensor() {
        SensorScreen sensorScreen = SensorScreen.getInstance(context);
        sensorScreen.register();
        sensorScreen.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getScreenSensor: ");
        return sensorScreen;
    }

    private SensorActivityRecognition getActivitySensor() {
        // SensorActivityRecognition keeps only the context from its first getInstance call, so a
        // different context passed later is ignored.
        SensorActivityRecognition sensorActivity = SensorActivityRecognition.getInstance(context);
        sensorActivity.register();
        sensorActivity.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getActivitySensor: ");
        return sensorActivity;
    }


    private SensorGeofenceRecognition getGeofenceSensor() {
        SensorGeofenceRecognition sensorGeofence = SensorGeofenceRecognition.getInstance(context);
        sensorGeofence.register();
        sensorGeofence.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getGeofenceSensor: ");
        return sensorGeofence;
    }

    private SensorProximity getProximitySensor(){
        SensorProximity sensorProximity = SensorProximity.getInstance(context);
        sensorProximity.register();
        sensorProximity.addObserver(Model.getInstance());
        Log.d("SensorProximity", "getProximitySensor: ");
        return sensorProximity;
    }

    private SensorPhoneCall getPhoneCallSensor(){
        SensorPhoneCall sensorPhoneCall = SensorPhoneCall.getInstance(context);
        sensorPhoneCall.register();
        sensorPhoneCall.addObserver(Model.getInstance());
        Log.d("SensorPhoneCall", "getPhoneCallSensor: ");
        return sensorPhoneCall;
    }

    private SensorBattery getBatterySensor(){
        // SensorBattery stores this context only on its first getInstance call; later contexts are
        // ignored.
        SensorBattery sensorBattery = SensorBattery.getInstance(context);
        sensorBattery.register();
        sensorBattery.addObserver(Model.getInstance());
        Log.d("SensorBattery", "getBatterySensor: ");
        return sensorBattery;
    }

    private SensorCalendar getCalendarSensor() {
        // SensorCalendar stores the context before its constructor registers with
        // CalendarEventSensor, so the first call already attaches the listener before the
        // register() here.
        SensorCalendar sensorCalendar = SensorCalendar.getInstance(context);
        sensorCalendar.register();
        sensorCalendar.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getCalendarSensor: ");
        return sensorCalendar;
    }

    private SensorSpecialEvent getSpecialEventSensor() {
        SensorSpecialEvent sensorSpecialEvent = SensorSpecialEvent.getInstance(context);
        sensorSpecialEvent.register();
        sensorSpecialEvent.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getSpecialEventSensor: ");
        return sensorSpecialEvent;
    }

    private SensorMicrophone getMicrophoneSensor() {
        SensorMicrophone sensorMicrophone = SensorMicrophone.getInstance(context);
        sensorMicrophone.register();
        sensorMicrophone.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getMicrophoneSensor: ");
        return sensorMicrophone;
    }

    private SensorTemperature getTemperatureSensor(){
        SensorTemperature sensorTemperature = SensorTemperature.getInstance(context);
        sensorTemperature.register();
        sensorTemperature.addObserver(Model.getInstance());
        Log.d("SensorTemperature", "getTemperatureSensor: ");
        return sensorTemperature;
    }

    private  SensorHumidity getHumiditySensor(){
        SensorHumidity sensorHumidity = SensorHumidity.getInstance(context);
        sensorHumidity.register();
        sensorHumidity.addObserver(Model.getInstance());
        Log.d("SensorHumidity", "getHumiditySensor: ");
        return sensorHumidity;
    }

    private SensorNotificationApp getNotificationAppSensor() {
        SensorNotificationApp sensorNotificationApp = SensorNotificationApp.getInstance(context);
        sensorNotificationApp.register();
        sensorNotificationApp.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getNotificationSensor: ");
        return sensorNotificationApp;
    }

    private SensorNotificationCategory getNotificationCategorySensor() {
        SensorNotificationCategory sensorNotificationCategory = SensorNotificationCategory.getInstance(context);
        sensorNotificationCategory.register();
        sensorNotificationCategory.addObserver(Model.getInstance());
        Log.d("SensorConfiguration", "getNotificationSensor: ");
        return sensorNotificationCategory;
    }

    /**
     * Function to unregister every registered sensor
     *
     */
    public void unregisterSensors() {

        // Each branch goes through the get method, so the sensor is fetched, registered and given
        // the Model as observer again just before unregister() runs on it.
        if (accelerometerRegistered) {
            getAccelerometerSensor().unregister();
        }

        if (activityRegistered) {
            getActivitySensor().unregister();
        }

        if (lightRegistered) {
            getLightSensor().unregister();
        }

        if (screenRegistered) {
            getScreenSensor().unregister();
        }

        if (geofenceRegistered) {
            getGeofenceSensor().unregister();
        }

        if (calendarRegistered) {
            getCalendarSensor().unregister();
        }

        if (specialEventRegistered) {
            getSpecialEventSensor().unregister();
        }

        if (microphoneRegistered) {
            getMicrophoneSensor().unregister();
        }

        if (notificationAppRegistered) {
            getNotificationAppSensor().unregister();
        }
        if (notificationCategoryRegistered) {
            getNotificationCategorySensor().unregister();
        }
        if (proximityRegistered) {
            getProximitySensor().unregister();
        }
        if (phoneCallRegistered){
            getPhoneCallSensor().unregister();
        }

        if (batteryRegistered){
            getBatterySensor().unregister();
        }

        if (temperatureRegistered){
            getTemperatureSensor().unregister();
        }

        // Sensors are released in the fixed order of these checks, not in the order createSensor
        // was called.
        if (humidityRegistered){
            getHumiditySensor().unregister();
        }

    }


    /**    Getters    **/

    public static Boolean getAccelerometerRegistered() {
        // Static, so the result reflects createSensor calls on any factory instance.
        return accelerometerRegistered;
    }

    public static Boolean getActivityRegistered() {
        return activityRegistered;
    }

    public static Boolean getBatteryRegistered() {
        return batteryRegistered;
    }

    public static Boolean getCalendarRegistered() {
        return calendarRegistered;
    }

    public static Boolean getGeofenceRegistered() {
        return geofenceRegistered;
    }

    public static Boolean getHumidityRegistered() {
        return humidityRegistered;
    }

    public static Boolean getLightRegistered() {
        return lightRegistered;
    }

    public static Boolean getMicrophoneRegistered() {
        return microphoneRegistered;
    }

    public static Boolean getNotificationAppRegistered() {
        return notificationAppRegistered;
    }

    public static Boolean getNotificationCategoryRegistered() {
        return notificationCategoryRegistered;
    }

    public static Boolean getPhoneCallRegistered() {
        return phoneCallRegistered;
    }

    public static Boolean getProximityRegistered() {
        return proximityRegistered;
    }

    public static Boolean getScreenRegistered() {
        return screenRegistered;
    }

    public static Boolean getSpecialEventRegistered() {
        return specialEventRegistered;
    }

    public static Boolean getTemperatureRegistered() {
        return temperatureRegistered;
    }
}
