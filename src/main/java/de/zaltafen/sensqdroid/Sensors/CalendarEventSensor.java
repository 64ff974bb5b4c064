package de.zaltafen.sensqdroid.Sensors;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for scanning the Calendar every few seconds (Interval is specified in CHECK_INTERVAL_SEC)
 * Notifies the listeners whether an event is happening right now or not.
 */
public class CalendarEventSensor implements Runnable {

    private static final String TAG = "Calendar";
    private static final int CHECK_INTERVAL_SEC = 10;

    /**
     * Holds the context from the first getInstance call. Contexts passed in later calls are
     * ignored.
     */
    private static Context context;
    private volatile Boolean stopped = true;
    private List<CalendarEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private Thread thread = null;

    private static CalendarEventSensor instance = null;

    private CalendarEventSensor()
    {

    }

    private void start(){
        thread = new Thread(this);
        thread.start();
    }

    /**
     * A listener is kept once, however often it registers. A polling thread starts only when none
     * is running; one still waiting out its last interval goes on polling.
     */
    public void register(CalendarEventListener listener)
    {
        if(!eventListeners.contains(listener)){
            eventListeners.add(listener);
        }
        stopped = false;
        if(thread == null || !thread.isAlive()){
            start();
        }
    }

    /**
     * Polling stops only when the last listener is removed. The loop notices at its next check, up
     * to CHECK_INTERVAL_SEC later.
     */
    public void unregister(CalendarEventListener listener)
    {
        eventListeners.remove(listener);
        if(eventListeners.size() == 0){
            stopped = true;
        }
    }

    public static CalendarEventSensor getInstance(Context applicationContext){
        if(instance == null){
            context = applicationContext;
            instance = new CalendarEventSensor();
        }
        return instance;
    }

    /**
     * Check the calendar every CHECK_INTERVAL_SEC Seconds.
     * Notifies the listeners whether there is an event during "now".
     */
    @Override
    public void run() {
        // Without READ_CALENDAR, the thread ends at once and listeners receive no events.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Projection array.
        String[] projection = new String[]{
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND
        };

        while(!stopped)
        {
            Calendar c = Calendar.getInstance();

            // Matches events that started at or before now and end at or after now, both compared
            // in epoch milliseconds.
            String selection = "(( " + CalendarContract.Events.DTSTART + " <= "+ c.getTimeInMillis() + " )" +
                    " AND ( " + CalendarContract.Events.DTEND + " >= " + c.getTimeInMillis() + " ))";

            // Create Cursor and Query all important information about an event.
            Cursor cur = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, projection, selection, null, CalendarContract.Events.DTSTART + " ASC");

            // When several events overlap now, only the earliest-starting one is reported, because
            // results are sorted by DTSTART ascending.
            if (cur.moveToFirst()) {
                // An Event is happening right now!

                String title = cur.getString(0);
                Date startsAt = new Date(cur.getLong(1));
                Date endsAt = new Date(cur.getLong(2));

                Log.d(TAG, "Title: " + title + "\nStarts: " + startsAt + "\nEnds: " + endsAt);

                for(CalendarEventListener listener : eventListeners) {
                    // The timestamp is the time of the check, not the event's start.
                    listener.onEventChanged(new CalendarEvent(CalendarEvent.TYPE_EVENT, title, c.getTime()));
                }
            } else {
                // No event happening right now.
                Log.d(TAG, "No Event is happening right now.");

                for(CalendarEventListener listener : eventListeners) {
                    listener.onEventChanged(new CalendarEvent(CalendarEvent.TYPE_NO_EVENT, "", c.getTime()));
                }
            }
            cur.close();

            // Check again after CHECK_INTERVAL_SEC seconds
            try {
                // 10 × 1000 = 10000 ms between checks. An interrupt only cuts the current wait
                // short.
                Thread.sleep(CHECK_INTERVAL_SEC*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
