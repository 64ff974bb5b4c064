package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import de.zaltafen.sensqdroid.Configuration.Configuration;

import java.util.Observable;

/**
 * represents a light sensor
 */
public class SensorLight extends Observable implements SensorEventListener, ISensor {

    private static SensorLight instanceSensorLight;
    private SensorManager sensorManager;
    private Sensor lightSensor;
    private String currentState;
    private String previousState;
    private static final String TAG = "LightSensorClass";


    /**
     * The sensor starts as "bright", so a first bright reading sends nothing while a first dark
     * reading notifies.
     */
    private SensorLight(Context applicationContext) {
        previousState = "bright";
        currentState = "bright";
        sensorManager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        Log.d(TAG, "initSensorLight: Initialising Sensor Services");
    }

    public static SensorLight getInstance(Context applicationContext) {
        if (instanceSensorLight == null) {
            instanceSensorLight = new SensorLight(applicationContext);
        }
        return instanceSensorLight;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {


        // values[0] is in lux, and the comparison is strict. If the threshold were 50, a reading
        // of 50 would count as "dark" and a reading of 51 as "bright".
        if (event.values[0] > Configuration.BRIGHTNESS_THRESHOLD) {

            previousState = currentState;
            currentState = "bright";

        }

        else{
            previousState = currentState;
            currentState = "dark";

        }
        onSensorStateChanged();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    @Override
    public void onSensorStateChanged() {
        // Notifies only when the class differs from the previous reading's class, so a steady
        // light level produces one notification.
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
    }

    @Override
    public void register() {
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.d(TAG, "registerListenerLight");
    }

    @Override
    public void unregister() {
        // Detaches this listener from every sensor, not only the light sensor.
        sensorManager.unregisterListener(this);
        Log.d(TAG, "unregisterListenerLight");
    }


    /**
     * Returns "bright" or "dark"; the initial value is "bright".
     */
    public String getLightState() {
        return currentState;
    }
}
