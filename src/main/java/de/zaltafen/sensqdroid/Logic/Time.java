package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import java.util.Calendar;

/**
 * Time Class for SensQ. These defines a time in a strict way so it is easy to
 * define specific events in SensQ. Only hours and minutes are relevant for this
 * class.
 */
public class Time {

  private Calendar cal = null;

  /**
   * Non-lenient, so hour must be 0 to 23 and minute 0 to 59. Otherwise IllegalArgumentException is
   * thrown.
   */
  public Time(int hour, int minute) {
    cal = Calendar.getInstance();
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.setLenient(false);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    try {
      cal.getTime();
    } catch (Exception e) {
      throw new IllegalArgumentException("Invalid Timed", e);
    }
  }

  /**
   * Moves the stored time onto today's date on every call, so only hour and minute count. At
   * 00:00, a Time of 23:59 gives -1439, not 1. The move is permanent, so toString shows the last
   * compared day.
   */
  private long diffFromNow() {
    Calendar now = Calendar.getInstance();
    now.set(Calendar.MILLISECOND, 0);
    now.set(Calendar.SECOND, 0);
    cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
    cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
    cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
    long n = now.getTimeInMillis();
    long tCal = cal.getTimeInMillis();
    long diffInMin = ((n - tCal) / 1000 / 60);
    String s =
        "diffFromNow: Difference between now and set time (min): " +
            diffInMin;
    Log.d("Time", s);
    return diffInMin;
  }

  public boolean isNow() {
    boolean b = false;
    if (diffFromNow() == 0) {
      b = true;
    }
    String s = "isNow: " + b;
    Log.d("Time", s);
    return b;
  }

  @Override
  public String toString() {
    return cal.getTime().toString();
  }

}
