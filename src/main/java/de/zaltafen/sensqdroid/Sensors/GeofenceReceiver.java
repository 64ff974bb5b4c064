/*
 * Receives the broadcasts DetectedGeofenceReceiver sends and hands each intent to the
 * SensorGeofenceRecognition singleton's updateState. It also logs the "Home" location and the
 * notification action.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GeofenceReceiver extends BroadcastReceiver {
    private SensorGeofenceRecognition sensorGeofence = null;

    public GeofenceReceiver() {
    }

    public GeofenceReceiver(SensorGeofenceRecognition sensorGeofence) {
        this.sensorGeofence = sensorGeofence;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The singleton is looked up on every call and replaces any sensor given to the
        // constructor, so an instance made with the no-argument constructor still reaches it.
        sensorGeofence = SensorGeofenceRecognition.getInstance(context);
        if(intent.getStringExtra("typeLocation").equals("Home")){
            Log.d("Location","Home");
        }

        sensorGeofence.updateState(intent);

        String action = intent.getExtras().getString(
                "com.hci.androidesm.Notification.Action");


        Log.d(GeofenceReceiver.class.getSimpleName(), action);

    }

}
