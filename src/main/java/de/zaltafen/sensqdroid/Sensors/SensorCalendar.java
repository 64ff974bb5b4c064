package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.util.Log;

import java.util.Observable;

/**
 * Represents the calendar sensor.
 * Implements an interface for handling CalendarEvents from a CalendarEventSensor
 */
public class SensorCalendar extends Observable implements CalendarEventListener, ISensor {


    private static final String TAG = "SensorCalendar";
    private static Context applicationContext;


    private static SensorCalendar instance;
    private String currentState;


    private SensorCalendar() {
        super();

        currentState = "noEvent";
        Log.d(TAG, "initialized");
        this.register();
    }

    /**
     * Returns the singleton instance of this sensor
     * @param context application context
     * @return instance of this sensor
     */
    public static SensorCalendar getInstance(Context context) {
        if(instance == null) {
            // Must be set before construction, because the constructor calls register, which needs
            // the context.
            applicationContext = context;
            instance = new SensorCalendar();
        }

        return instance;
    }


    /**
     * Updates the internal state of the sensor
     * @param event Calendar event of this sensor
     */
    @Override
    public void onEventChanged(CalendarEvent event) {

        if(event.getType() == CalendarEvent.TYPE_EVENT) {
            // The identity comparison holds only because currentState is only ever assigned string
            // literals here. Type 1 moves to "event", type 0 back to "noEvent", and other types
            // are ignored.
            if(this.currentState == "noEvent") {

                this.currentState = "event";
                this.onSensorStateChanged();
            }
        }
        else if(event.getType() == CalendarEvent.TYPE_NO_EVENT) {
            if(this.currentState == "event") {

                this.currentState = "noEvent";
                this.onSensorStateChanged();

            }
        }
    }


    /**
     * Notifies observers about the current state
     * */

    @Override
     public void onSensorStateChanged() {
        // There is no change check here. Callers in this class invoke it only after an actual
        // transition.
        setChanged();
        notifyObservers(currentState);
    }


    /**
     * register sensor to collect data and update on values changes
     * */

    @Override
    public void register() {
        CalendarEventSensor.getInstance(applicationContext).register(this);

        // LOGGING
        Log.d(TAG, "registerCalendarEventListener");
    }

     @Override
    public void unregister() {
        CalendarEventSensor.getInstance(applicationContext).unregister(this);

        // Logging
         Log.d(TAG, "unregisterCalendarEventListener");
    }

    public String getCurrentState(){
        return currentState;
    }
}
