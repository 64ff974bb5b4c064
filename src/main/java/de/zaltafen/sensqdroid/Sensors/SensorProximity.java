/*
 * Turns proximity readings into "phoneIsCloseToFace" or "phoneIsAwayFromFace" and notifies
 * Observers when this changes. The single instance holds the default proximity sensor and receives
 * readings only between register and unregister. Every reading is logged, including readings that
 * do not change the state.
 */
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
 * represents a proximity sensor
 */
public class SensorProximity extends Observable implements SensorEventListener, ISensor {

    private static SensorProximity instanceSensorProximity;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private String currentState;
    private String previousState;
    private static final String TAG = "ProximitySensorClass";

    /**
     * The sensor starts as "away", so a first far reading sends nothing and a first near reading
     * notifies.
     */
    private SensorProximity(Context applicationContext) {
        previousState = "phoneIsAwayFromFace";
        currentState = "phoneIsAwayFromFace";
        sensorManager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        Log.d(TAG, "initSensorProximity: Initialising Sensor Services");
    }

    public static SensorProximity getInstance(Context applicationContext) {
        if (instanceSensorProximity == null) {
            instanceSensorProximity = new SensorProximity(applicationContext);
        }
        return instanceSensorProximity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is a distance in centimetres, and the comparison is inclusive. If the
        // threshold were 5, a reading of 5 would count as close and a reading of 5.1 as away.
        if (event.values[0] <= Configuration.DISTANCE_THRESHOLD) {
            //near

            previousState = currentState;
            currentState = "phoneIsCloseToFace";

        } else {

            //far

            previousState = currentState;
            currentState = "phoneIsAwayFromFace";


        }

        onSensorStateChanged();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {


    }

    @Override
    public void onSensorStateChanged() {
        // Only a flip between the two states notifies; repeated near readings send one
        // notification.
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
        // Runs for every reading, whether or not the state changed.
        Log.d(TAG, "Proximity - " + currentState);

    }

    @Override
    public void register() {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.d(TAG, "registerListenerProximity");
    }

    @Override
    public void unregister() {
        // Removes this listener from all sensors it is registered on.
        sensorManager.unregisterListener(this);
        Log.d(TAG, "unregisterListenerProximity");

    }


    public String getCurrentState() {
        return currentState;
    }
}
