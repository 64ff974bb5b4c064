/*
 * Turns a geofencing broadcast from Google Play location services into an explicit broadcast to
 * GeofenceReceiver. The intent is parsed into a GeofencingEvent. On error it is logged and nothing
 * is sent. Otherwise, enter and dwell transitions become an Enter action that carries a triggering
 * fence's request id as "typeLocation", and an exit becomes a Leave action. Any other transition
 * code sends nothing.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class DetectedGeofenceReceiver extends BroadcastReceiver{
    private static final String TAG = DetectedGeofenceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "onHandleIntent");
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        if (event.hasError()) {
            Log.i(TAG, "!!event error!!");
        } else {
            int geofenceTransition = event.getGeofenceTransition();

            List<Geofence> fences = event.getTriggeringGeofences();
            // Only the first triggering fence's id is passed on, even when several fences fire in
            // the same event.
            Geofence fence = fences.get(0);
            String requestId = fence.getRequestId();
            Log.i(TAG, "onHandleIntent: geofenceTransition");

            if (    geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL ||
                    geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT
            ) {

                  /*The following ids's are IDs of the geofences that triggered
                 the transition. */
                String gDesc[] = new String[event.getTriggeringGeofences().size()];
                for (int i = 0; i < event.getTriggeringGeofences().size(); i++) {
                    gDesc[i] = event.getTriggeringGeofences().get(i).getRequestId();
                }

                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
                        geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {

                    //Sends Broadcast while entering and inside the fence
                    Log.i(TAG, "Entered this fence:");
                    // An explicit component intent delivers straight to GeofenceReceiver, which
                    // reads the action extra and "typeLocation" from it.
                    Intent broadcast = new Intent(context, GeofenceReceiver.class);
                    broadcast.putExtra("com.hci.androidesm.Notification.Action",
                            "com.hci.androidesm.Notification.Enter");
                    broadcast.putExtra("typeLocation",requestId);
                    context.sendBroadcast(broadcast);



                } else {
                    Log.i(TAG, "outside this fence:");
                    //Sends broadcast if the user leave the  fence
                    Intent broadcast = new Intent(context, GeofenceReceiver.class);
                    broadcast.putExtra("com.hci.androidesm.Notification.Action",
                            "com.hci.androidesm.Notification.Leave");
                    // On exit the location is sent as "geofenceUnknown" rather than the id of the
                    // fence that was left.
                    broadcast.putExtra("typeLocation","geofenceUnknown");
                    context.sendBroadcast(broadcast);

                }

            }
        }
    }
}
