package de.zaltafen.sensqdroid.System;

public interface HTTPCallback {

    /**
     * Implementations get the id the request was posted with (-1 when none was given) and the
     * result as a string.
     */
    void callback(int id, String result);
}
