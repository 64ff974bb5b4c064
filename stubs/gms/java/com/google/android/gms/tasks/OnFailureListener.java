// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the client libraries need the Play services app on a device.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
