// Stand-in for Google Play services location (com.google.android.gms.location): fused location, geofencing and activity recognition need the Play services app on a device.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Monitoring is Play services' work on a device: it keeps the app's fences by request id (a fence
 * added again under its id replaces the earlier one), and a transition reaches the app as the
 * broadcast of the given PendingIntent (DetectedGeofenceReceiver), with the extras that
 * GeofencingEvent.fromIntent reads.
 */
public class GeofencingClient {
    private static final Map<String, Geofence> monitored = new LinkedHashMap<>();

    GeofencingClient() {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        for (Geofence geofence : request.getGeofences()) {
            monitored.put(geofence.getRequestId(), geofence);
        }
        return Tasks.forResult(null);
    }

    /** The fences Play services monitors for the app, by request id (test hook). */
    public static Map<String, Geofence> getMonitored() {
        return monitored;
    }
}
