/*
 * Turns calendar event callbacks into an observable state string. The single instance registers
 * itself with CalendarEventSensor when it is first created. It tracks the current event title or
 * "noEvent" and notifies observers with that string only when it changes. getInstance must be
 * called first, because it stores the context that registration uses.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.util.Log;

import java.util.Observable;

public class SensorSpecialEvent extends Observable implements CalendarEventListener, ISensor {

    private static Context applicationContext = null;
    private static SensorSpecialEvent instance = null;
    private static final String TAG = "SensorCalendar";

    private String currentState = "noEvent";

    public static SensorSpecialEvent getInstance(Context context)
    {
        if(instance == null) {
            // Set before the constructor runs, since its register() call reads this field; later
            // calls keep the first context.
            applicationContext = context;
            instance = new SensorSpecialEvent();
        }
        return instance;
    }

    private SensorSpecialEvent()
    {
        Log.d(TAG, "initialized");
        register();
    }

    @Override
    public void onEventChanged(CalendarEvent event) {
        // type 1: event started, type 0: event ended
        if(event.getType() == CalendarEvent.TYPE_EVENT && !currentState.equals(event.getTitle()) ) {
            // A repeated event with the same title, or a second no-event report, changes nothing
            // and sends no notification.
            currentState = event.getTitle();
            onSensorStateChanged();
        } else if(event.getType() == CalendarEvent.TYPE_NO_EVENT && !currentState.equals("noEvent")) {
            currentState =  "noEvent";
            onSensorStateChanged();
        }
    }

    /*
     * Handles method call from sensor
     * */
    public void onSensorStateChanged() {
        setChanged();
        notifyObservers(currentState);
    }

    public void register() {
        CalendarEventSensor.getInstance(applicationContext).register(this);
        Log.d(TAG, "registerCalendarEventListener");
    }

    public void unregister() {
        CalendarEventSensor.getInstance(applicationContext).unregister(this);
        Log.d(TAG, "unregisterCalendarEventListener");
    }

    public String getCurrentState() {
        return currentState;
    }
}
