/*
 * Holds the process-wide list of SensqdroidNotificationListener objects that NotificationListener
 * walks each time a notification is posted.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;

import java.util.ArrayList;

public class NotificationReceiver {
    private static NotificationReceiver instance = null;

    private ArrayList<SensqdroidNotificationListener> eventListeners = new ArrayList<>();

    private NotificationReceiver()
    {
    }

    public void register(SensqdroidNotificationListener listener)
    {
        // Nothing checks for duplicates, so a listener registered twice is notified twice per
        // notification, and each unregister removes one copy.
        eventListeners.add(listener);

    }


    public void unregister(SensqdroidNotificationListener listener)
    {
        eventListeners.remove(listener);

    }

    public static NotificationReceiver getInstance(Context applicationContext){
        if(instance == null){
            instance = new NotificationReceiver();
        }
        return instance;
    }

    public ArrayList<SensqdroidNotificationListener> getEventListeners() {
        return eventListeners;
    }


}
