/*
 * Runs as a system notification listener service. Each notification posted by another app is
 * forwarded as a NotificationEvent to every listener registered with the NotificationReceiver
 * singleton. Removals are only printed.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationListener extends NotificationListenerService {

    String TAG;
    private String observedNotifications;


    public NotificationListener() {
        TAG = "NotificationListener";
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        String category = sbn.getNotification().category;
        String sbnPackage = sbn.getPackageName();
        // Notifications this app posts itself are dropped, so listeners only hear about other
        // packages.
        if (sbnPackage.equals(getPackageName()))
            return;

        // Notification.category is optional, so a missing one reaches listeners as "undefined".
        if (category == null)
            category = "undefined";


        for(SensqdroidNotificationListener listener : NotificationReceiver.getInstance(this).getEventListeners())
        {

            listener.onEventChanged(new NotificationEvent(category, sbnPackage));
        }


        System.out.println("MyNotification is posted and forwarded: " + sbn.toString());
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        System.out.println("MyNotification is removed");
    }

    @Override
    public void onListenerConnected() {
        Log.d(TAG, "Notification Listener connected");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
    }
}
