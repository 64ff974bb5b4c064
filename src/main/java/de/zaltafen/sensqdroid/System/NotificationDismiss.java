/*
 * Counts each dismissed notification as a missed questionnaire: on each broadcast it reads the
 * stored count string through SharedPref, adds one and saves the new value.
 */
package de.zaltafen.sensqdroid.System;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismiss extends BroadcastReceiver {
    private static final String TAG = "notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        // count the dismissed notification as a missed questionnaire
        int last_value = Integer.parseInt(SharedPref.readMissedQuestionnaireCount(context.getApplicationContext()));
        // For example, a stored "0" (also the default when nothing is stored yet) becomes 1 and is
        // saved back as "1".
        last_value = last_value + 1;
        SharedPref.saveMissedQuestionnaireCount(context.getApplicationContext(), last_value);
        Log.d(TAG, "Notification is dismissed and count is: " + last_value);
    }
}
