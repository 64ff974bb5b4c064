// Stand-in for Google Play services location (com.google.android.gms.location): fused location, geofencing and activity recognition need the Play services app on a device.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Records the monitored request and the PendingIntent that Play services would fire on a
 * transition. A test plays the device's part by sending that PendingIntent with the transition
 * extras that GeofencingEvent.fromIntent reads.
 */
public class GeofencingClient {
    private static GeofencingRequest lastRequest;
    private static PendingIntent lastPendingIntent;

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        lastRequest = request;
        lastPendingIntent = pendingIntent;
        return Tasks.forResult(null);
    }

    /** The last request added (test hook). */
    public static GeofencingRequest getLastRequest() {
        return lastRequest;
    }

    /** The PendingIntent of the last request added (test hook). */
    public static PendingIntent getLastPendingIntent() {
        return lastPendingIntent;
    }
}
