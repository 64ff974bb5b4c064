/*
 * Keeps one battery status label from the system battery-changed broadcast and tells Observers
 * when it changes. The singleton stores the context before construction, so the constructor's
 * register() can attach the receiver at once. Each broadcast recomputes currentState, with later
 * checks overriding earlier ones. onSensorStateChanged then compares the result with the last
 * value sent.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Observable;

public class SensorBattery extends Observable implements ISensor{

    private static final String TAG = "BatterySensorClass";

    // Context and instance variables
    private static SensorBattery instanceSensorBattery = null;
    private static Context applicationContext = null;

    // State Defintion
    private String previousState = "ok";
    /**
     * Both fields start at "ok", so a first broadcast that ends in "ok" sends nothing to
     * observers.
     */
    private String currentState = "ok";

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            int rawlevel = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);

            int status = intent.getIntExtra("status", -1);
            int plugged = intent.getIntExtra("plugged", -1);

            float level = 0;

            // Skipped when level or scale is missing (-1) or scale is zero, leaving currentState
            // as the last broadcast set it unless a check below overwrites it.
            if (rawlevel >= 0 && scale > 0) {
                // get percent
                level = (rawlevel * 100) / scale;
                // The percentage is computed in integer arithmetic before becoming a float: level
                // 19 of scale 100 gives 19 and "low", exactly 20 is still "low", 21 gives "ok".
                if (level <= 20){
                    currentState = "low";
                    Log.d(TAG, "batteryLow");
                }else{
                    currentState = "ok";
                    Log.d(TAG, "batteryOk");
                }
            }

            // if device is charging
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                // Order decides the result: charging overrides the level label, full overrides
                // charging, and AC, USB or wireless power overrides all, so a full battery on USB
                // ends as "plugged".
                currentState = "charging";
                Log.d(TAG, "batteryCharging");
            }

            // if battery is full
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                currentState = "full";
                Log.d(TAG, "batteryFull");
            }

            // Define if is plugged to PWR
            if(plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                   plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                   plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS){
                currentState = "plugged";
                Log.d(TAG, "batteryPlugged");
            }

            onSensorStateChanged();
        }
    };

    private SensorBattery(){
        super();
        Log.d(TAG, "initialize");
        this.register();
    }

    public static SensorBattery getInstance(Context context) {
        if(instanceSensorBattery == null) {
            // Only the first call's context is kept, and it must be set before the constructor's
            // register() runs.
            applicationContext = context;
            instanceSensorBattery = new SensorBattery();
        }

        return instanceSensorBattery;
    }


    /**
     * Notifies observer after state of Battery is changed
     * */

    public void onSensorStateChanged() {

        // if state is changed update observers. previousState is the state last sent, so a
        // broadcast that passes through other states and ends in the same one sends nothing.
        if(!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);

        }

        // Logging

        Log.d(TAG, "Accelerometer - " + currentState);
    }


    // Register
    @Override
    public void register() {
        // Register Battery change listener
        applicationContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    // Unregister
    @Override
    public void unregister() {
        // Android's unregisterReceiver throws IllegalArgumentException when the receiver is not
        // currently registered.
        applicationContext.unregisterReceiver(batteryReceiver);
    }

    public String getCurrentState(){
        return currentState;
    }



}
