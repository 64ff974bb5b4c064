/*
 * Forwards every broadcast it receives, without checking the action, to the SensorScreen passed to
 * its public constructor. That sensor updates its state from the intent.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenReceiver";
    private SensorScreen sensorScreen = null;

    private ScreenReceiver()
    {

    }

    public ScreenReceiver(SensorScreen sensorScreen) {
        this.sensorScreen = sensorScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ActivityRecognition: WRONG RECEIVER");
            sensorScreen.updateState(intent);
        }
}
