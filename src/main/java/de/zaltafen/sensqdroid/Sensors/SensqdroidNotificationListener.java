/*
 * Callback for receiving notification events as they change.
 */
package de.zaltafen.sensqdroid.Sensors;

public interface SensqdroidNotificationListener {
    public void onEventChanged(NotificationEvent e);
}
