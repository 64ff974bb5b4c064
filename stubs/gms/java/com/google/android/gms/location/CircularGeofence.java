// Stand-in for Google Play services location (com.google.android.gms.location): fused location, geofencing and activity recognition need the Play services app on a device.
package com.google.android.gms.location;

/** A circular region as Geofence.Builder builds it. */
final class CircularGeofence implements Geofence {
    private final String requestId;

    CircularGeofence(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
