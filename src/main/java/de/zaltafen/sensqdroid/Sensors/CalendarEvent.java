package de.zaltafen.sensqdroid.Sensors;

import java.util.Date;

/**
 * Data Object for the Sensor Calendar Event.
 */
public class CalendarEvent {

    /**
     * Values returned by getType. CalendarEventSensor only emits TYPE_EVENT and TYPE_NO_EVENT.
     */
    public static final int TYPE_NO_EVENT = 0;
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_SPECIAL_EVENT = 2;
    private Date timestamp;
    private String title;
    private int type;

    public CalendarEvent(int type, String title, Date timestamp)
    {
        this.timestamp = timestamp;
        this.title = title;
        this.type = type;
    }

    /**
     * The type is either None (no Event), Event (normal Event) or Special Event.
     * @return The corresponding CalendarEventType
     */
    public int getType(){
        return type;
    }

    /**
     * @return The Title of the event.
     */
    public String getTitle(){
        return title;
    }

    /**
     * For events from CalendarEventSensor, this is the time of the check, not the event's start.
     */
    public Date getTimestamp(){
        return timestamp;
    }

}
