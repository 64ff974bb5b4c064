package de.zaltafen.sensqdroid.Views;

/**
 * Single-method callback reporting whether a task was registered; the flag is a boxed Boolean.
 */
public interface AsyncCallback {
    void callback(Boolean isTaskRegister);
}
