// Stand-in for Google Play services location (com.google.android.gms.location): fused location, geofencing and activity recognition need the Play services app on a device.
package com.google.android.gms.location;

/** A circular region as Geofence.Builder builds it. */
final class CircularGeofence implements Geofence {
    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;

    CircularGeofence(String requestId, double latitude, double longitude, float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public float getRadius() {
        return radius;
    }
}
