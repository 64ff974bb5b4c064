/*
 * Gets each CalendarEvent a calendar poll reports, including no-event results.
 */
package de.zaltafen.sensqdroid.Sensors;

public interface CalendarEventListener {

    public void onEventChanged(CalendarEvent event);
}
