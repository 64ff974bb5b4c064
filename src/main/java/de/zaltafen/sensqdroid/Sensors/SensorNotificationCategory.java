/*
 * Publishes the category carried by each NotificationEvent to Observers, waits 500 ms on the
 * thread that delivered the event, and then publishes "notificationNull". The single instance
 * registers with NotificationReceiver from its constructor.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;

import java.util.Observable;

/**
 * The notification sensor generates a notification if it receives an information via the notificationReceiver. This information is passed to the
 * listening Observer.
 */
public class SensorNotificationCategory extends Observable implements SensqdroidNotificationListener, ISensor {

    private static final String TAG = "SensorNotification";
    private static SensorNotificationCategory instance = null;
    private static Context applicationContext;
    private String currentState = "notificationNull";




    private SensorNotificationCategory(){
        register();
        System.out.println("MyNotification Sensor initialised");

    }
    public static SensorNotificationCategory getInstance(Context context) {
        if (instance == null) {
            applicationContext=context;
           instance = new SensorNotificationCategory();
        }

        return instance;
    }




    @Override
    public void register() {
        NotificationReceiver.getInstance(applicationContext).register(this);

    }

    @Override
    public void unregister() {
        try {
            // Any exception from unregistering is caught and discarded.
            NotificationReceiver.getInstance(applicationContext).unregister(this);
        }
        catch (Exception e){

        }
    }

    @Override
    public void onEventChanged(NotificationEvent event) {
        // The category is published unchanged; a null category reaches observers as a null
        // argument.
        currentState=event.getCategory();
        onSensorStateChanged();
        try {
            // Sleeping here blocks the thread that delivers the event for half a second before the
            // reset is sent.
            Thread.sleep(500);
        }
        catch(InterruptedException e)      {
            e.printStackTrace();
        }

        currentState = "notificationNull";

        onSensorStateChanged();

    }

    @Override
    public void onSensorStateChanged(){
        // Every call notifies, so each event produces exactly two notifications: the category and
        // then "notificationNull".
        setChanged();
        notifyObservers(currentState);
    }

    public String getCurrentState() {
        return currentState;
    }

}
