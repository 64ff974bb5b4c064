/*
 * Classifies each accelerometer reading as "upFlat", "downFlat" or "unknown". Observable observers
 * are notified with the state string only when it differs from the previous reading's. A single
 * instance, built with the first context given to getInstance, holds the sensor manager. register
 * starts normal-rate updates, each of which runs onSensorChanged and then onSensorStateChanged,
 * and unregister stops them.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Observable;

public class SensorAccelerometer extends Observable implements SensorEventListener, ISensor {
    private static final String TAG = "AccelerometerClass";
    private static SensorAccelerometer instanceAcclerometer = null;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    private String previousState = "upFlat";
    private String currentState = "upFlat";

    private SensorAccelerometer(Context context)
    {
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Log.d(TAG, "initSensorAccelerometer: Initialising Sensor Services");

    }

    public static SensorAccelerometer getInstance(Context context){
        if (instanceAcclerometer == null)
        {
            instanceAcclerometer = new SensorAccelerometer(context);
        }
        return instanceAcclerometer;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Flat means both horizontal axes under 0.5 m/s² in magnitude and z near ±g. For example,
        // (0.1, -0.2, 9.7) is upFlat, (0.1, -0.2, -9.6) is downFlat and (0.1, 3.0, 9.0) is
        // unknown.
        if (Math.abs(event.values[0]) < 0.5   //x
                && Math.abs(event.values[1]) < 0.5  //y
                && event.values[2] > 9.3   //z vertical range 9,8-2*0,5 = 9,3
                ) {
            previousState = currentState;
            currentState = "upFlat";
        } else if (Math.abs(event.values[0]) < 0.5
                && Math.abs(event.values[1]) < 0.5
                && event.values[2] < -9.3
                )
        {
            previousState = currentState;
            currentState = "downFlat";
        } else {
            previousState = currentState;
            currentState = "unknown";
        }

        onSensorStateChanged();
    }

    @Override
    public void onSensorStateChanged() {
        // Observers hear only about transitions. setChanged is needed because
        // Observable.notifyObservers does nothing unless the changed flag is set.
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
        Log.d(TAG, "Accelerometer - " + currentState);
    }

    @Override
    public void register() {
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        Log.d(TAG, "registerListenerAccelerometer");
    }

    @Override
    public void unregister() {
        sensorManager.unregisterListener(this);
        Log.d(TAG, "unregisterListenerAccelerometer");
    }

    public String getAccelerometerState()
    {
        return currentState;
    }

}
