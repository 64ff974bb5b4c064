// Stand-in for Google Play services location (com.google.android.gms.location): fused location, geofencing and activity recognition need the Play services app on a device.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Monitoring is Play services' work on a device: a transition reaches the app as the broadcast
 * of the given PendingIntent (DetectedGeofenceReceiver), with the extras that
 * GeofencingEvent.fromIntent reads.
 */
public class GeofencingClient {

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        return Tasks.forResult(null);
    }
}
