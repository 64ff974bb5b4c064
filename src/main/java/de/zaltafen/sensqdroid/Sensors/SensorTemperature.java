/*
 * Sorts ambient temperature readings into "low", "normal" or "high" and notifies observers with
 * the new label whenever it changes. The single shared instance gets the sensor manager and the
 * default ambient temperature sensor when it is created. Readings only arrive after register()
 * adds it as a listener, and unregister() stops them. onSensorChanged stores the old label in
 * previousState and sets the new one, and onSensorStateChanged compares the two.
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

public class SensorTemperature extends Observable implements ISensor, SensorEventListener {

    // TAG for Log
    private static final String TAG = "TemperatureSensorClass";

    private static SensorTemperature instanceSensorTemperature = null;
    private SensorManager sensorManager;
    private Sensor temperatureSensor;
    private String previousState = "normal";
    private String currentState = "normal";

    private SensorTemperature(Context context)
    {
        sensorManager  = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Log.d(TAG, "initSensorTemperature: Initialising Sensor Services");
    }

    /**
     * Only the first call's context is used to reach the sensor service; later contexts are
     * ignored.
     */
    public static SensorTemperature getInstance(Context context) {
        if(instanceSensorTemperature == null){
            instanceSensorTemperature = new SensorTemperature(context);
        }
        return instanceSensorTemperature;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to either threshold falls through to "normal"; only values strictly
        // below the low threshold or above the high one change the label.
        if(event.values[0] < Configuration.THRESHOLD_LOW) {
            previousState = currentState;
            currentState = "low";
        } else if(event.values[0] > Configuration.THRESHOLD_HIGH){
            previousState = currentState;
            currentState = "high";
        }else {
            previousState = currentState;
            currentState = "normal";
        }
        onSensorStateChanged();
    }

    public void onSensorStateChanged() {
        // previousState is synced after each notification, so a direct call with no new reading
        // sends nothing.
        if(!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void unregister(){
        sensorManager.unregisterListener(this);
        Log.d(TAG,"unregisterListenerTemperature");
    }

    public void register(){
        sensorManager.registerListener(this, temperatureSensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.d(TAG, "registerListenerTemperature");
    }

    public String getCurrentState() {
        return currentState;
    }
}
