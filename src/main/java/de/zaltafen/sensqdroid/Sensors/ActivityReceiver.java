/*
 * Forwards broadcasts with the action "activity_intent" to the SensorActivityRecognition given to
 * the public constructor, which updates its state from the intent; other broadcasts are only
 * logged.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityReceiver extends BroadcastReceiver {
    private SensorActivityRecognition sensorActivity = null;

    private ActivityReceiver()

    {

    }

    public ActivityReceiver(SensorActivityRecognition sensorActivity) {
        this.sensorActivity = sensorActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ActivityReceiver", "ActivityRecognition: onReceive: receiveBroadcast");
        // The constant is compared first, so a broadcast with no action skips the update.
        if ("activity_intent".equals(intent.getAction())) {
            sensorActivity.updateState(intent);
        }
    }

}
