package de.zaltafen.sensqdroid.System;

public interface HTTPCallback {

    /**
     * Implementations get a numeric result code and the result as a string.
     */
    void callback(int resultCode, String result);
}
