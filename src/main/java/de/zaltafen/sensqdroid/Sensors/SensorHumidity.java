/*
 * Turns relative-humidity readings into one of three states, "low", "normal" or "high", and
 * notifies Observers when the state changes. One shared instance takes the default humidity sensor
 * from the SensorManager. Readings arrive only between register and unregister.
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
 * represents a humidity sensor
 */
public class SensorHumidity extends Observable implements ISensor, SensorEventListener {

    private static SensorHumidity instanceSensorHumidity;
    private SensorManager sensorManager;
    private Sensor humiditySensor;
    private String currentState;
    private String previousState;
    private static final String TAG = "HumiditySensorClass";

    /**
     * Both states start as "normal", so a first reading in the normal range sends nothing.
     * getDefaultSensor returns null on devices that have no such sensor.
     */
    private SensorHumidity(Context applicationContext) {
        previousState="normal";
        currentState="normal";
        sensorManager = (SensorManager) applicationContext.getSystemService(Context.SENSOR_SERVICE);
        humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        Log.d(TAG, "initSensorHumidity: Initialising Sensor Services");
    }

    public static SensorHumidity getInstance(Context applicationContext) {
        if (instanceSensorHumidity == null) {
            instanceSensorHumidity = new SensorHumidity(applicationContext);
        }
        return instanceSensorHumidity;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // values[0] is the relative humidity in percent. Both bounds are exclusive, so a reading
        // exactly at the low or high threshold counts as "normal".
        if(sensorEvent.values[0]<Configuration.LOW_HUMIDITY_THRESHOLD){
            // Example: from "normal", a low reading sets previous to "normal" and current to
            // "low", which notifies. A second low reading sets both to "low", and nothing is sent.
            previousState=currentState;
            currentState="low";

        }
        else if(sensorEvent.values[0]>Configuration.HIGH_HUMIDITY_THRESHOLD){
            previousState=currentState;
            currentState="high";

        } else{
            previousState=currentState;
            currentState="normal";

        }
        onSensorStateChanged();

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorStateChanged() {
        // The branches above have already set previousState, so this check compares the new state
        // only with the one just before it.
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
    }

    @Override
    public void unregister() {
        // Removes this listener from every sensor it was registered on.
        sensorManager.unregisterListener(this);
        Log.d(TAG, "unregisterListenerHumidity");
    }

    @Override
    public void register() {
        sensorManager.registerListener(this, humiditySensor, SensorManager.SENSOR_DELAY_NORMAL);
        Log.d(TAG, "registerListenerHumidity");
    }

    public String getCurrentState() {
        return currentState;
    }

}
