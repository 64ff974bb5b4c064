// Stand-in for Google Play services (com.google.android.gms.common): its work needs the Play services app on a device.
package com.google.android.gms.common;

/** The outcome of a failed connection to Play services. */
public final class ConnectionResult {
    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
