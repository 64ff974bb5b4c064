package de.zaltafen.sensqdroid.Views;

/**
 * Single-method callback reporting whether a task (registering a study, storing a result)
 * succeeded; the flag is a boxed Boolean.
 */
public interface AsyncCallback {
    void callback(Boolean success);
}
