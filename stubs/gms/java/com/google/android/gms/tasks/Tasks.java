// Stand-in for Google Play services tasks (com.google.android.gms.tasks): the client libraries need the Play services app on a device.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
