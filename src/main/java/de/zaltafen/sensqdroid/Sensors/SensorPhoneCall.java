package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Observable;

/**
 * sets the filter for incoming phone calls, if the call is received it uses the broadcastreceiver to pass the info and sets
 * the states as "calling" otherwise it sets it to "not calling"
 */
public class SensorPhoneCall extends Observable implements ISensor {

    private static SensorPhoneCall instanceSensorPhoneCall = null;
    private static final String TAG = "PhoneCallSensorClass";
    private static Context applicationContext = null;
    private BroadcastReceiver phoneCallReceiver = new PhoneCallReceiver();
    private String previousState = "notCalling";
    private String currentState = "notCalling";
    private IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

    private SensorPhoneCall() {
        Log.d(TAG, "initialize");
        register();
    }

    /**
     * Only the first call's context is stored, and it must be set before the constructor registers
     * the receiver.
     */
    public static SensorPhoneCall getInstance(Context applicationContext) {
        if (instanceSensorPhoneCall == null) {
            SensorPhoneCall.applicationContext = applicationContext;
            instanceSensorPhoneCall = new SensorPhoneCall();
        }
        return instanceSensorPhoneCall;
    }

    /**
     * The intent must carry EXTRA_STATE. Ringing and off-hook both map to "calling", and idle maps
     * to "notCalling"; any other value keeps the state. Example: notCalling, then ringing,
     * notifies "calling"; going on to off-hook leaves previous and current both "calling", so
     * nothing is sent.
     */
    public void updateState(Object object) {

        Intent intent = (Intent) object;
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
            previousState = currentState;
            currentState = "calling";
            Log.d(TAG, "ringing");
        }
        if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            previousState = currentState;
            currentState = "calling";
            Log.d(TAG, "calling");
        }

        if (stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
            previousState = currentState;
            currentState = "notCalling";
            Log.d(TAG, "idle");
        }

        onSensorStateChanged();

    }

    /**
     * Logs on every call but notifies only on a real change.
     */
    @Override
    public void onSensorStateChanged() {
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
        Log.d(TAG, "PhoneCall - " + currentState);
    }

    @Override
    public void register() {
        // Called from the constructor; calling it again registers the same receiver a second time.
        // The manifest's PhoneCallReceiver hears the same broadcasts; updateState sends only changes.
        applicationContext.registerReceiver(phoneCallReceiver, filter);
    }

    @Override
    public void unregister() {
        applicationContext.unregisterReceiver(phoneCallReceiver);
    }

    public String getCurrentState() {
        return currentState;
    }
}
