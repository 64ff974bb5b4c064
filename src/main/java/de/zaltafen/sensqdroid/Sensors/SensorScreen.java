/*
 * Tracks whether the screen is "on" or "off" from system screen broadcasts and notifies Observers
 * when that changes. The constructor builds a filter for both actions, wraps this instance in a
 * ScreenReceiver and registers it at once on the context that getInstance stored.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Observable;

/**
 * registers and handles the broadcast receiver for screen state change
 */
public class SensorScreen extends Observable implements ISensor {
    private static final String TAG = "SensorScreen";
    private static SensorScreen instance = null;
    private static Context applicationContext = null;

    private BroadcastReceiver screenReceiver = null;
    private IntentFilter filter = null;
    /**
     * Both states start as null, so the first screen broadcast always notifies.
     */
    private String currentState = null;
    private String previousState = null;

    private SensorScreen() {

        // Screen on and off broadcasts reach only receivers registered at runtime, which is why a
        // filter is built here.
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver(this);

        register();
    }

    public static SensorScreen getInstance(Context applicationContext) {
        if (instance == null) {
            SensorScreen.applicationContext = applicationContext;
            instance = new SensorScreen();
        }
        return instance;
    }

    /**
     * Any other action leaves currentState unchanged. The comparison in onSensorStateChanged needs
     * currentState to have been set by an earlier screen broadcast.
     */
    public void updateState(Object object) {
        Intent intent = (Intent) object;
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            currentState = "off";
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            currentState = "on";
        }
        onSensorStateChanged();


    }


    @Override
    public void onSensorStateChanged() {
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
    }

    @Override
    public void register() {
        applicationContext.registerReceiver(screenReceiver, filter);
    }

    @Override
    public void unregister() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not currently
        // registered.
        applicationContext.unregisterReceiver(screenReceiver);
    }

    /**
     * Returns null before the first screen broadcast arrives.
     */
    public String getScreenState() {
        return currentState;
    }
}
