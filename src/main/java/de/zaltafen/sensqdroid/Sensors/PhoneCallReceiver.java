/*
 * Passes every broadcast it receives, whatever its action, to the SensorPhoneCall singleton, which
 * updates its state from the intent.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PhoneCallReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneCallReceiver";

    public PhoneCallReceiver()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: PhoneCall");
        // The singleton is fetched on each receive, so the receiver keeps no state of its own.
        SensorPhoneCall sensorPhoneCall = SensorPhoneCall.getInstance(context);
        sensorPhoneCall.updateState(intent);
    }

}
