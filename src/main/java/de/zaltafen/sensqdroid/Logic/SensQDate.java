/*
 * Wraps a Calendar fixed to a whole minute, with seconds and milliseconds set to zero, so a date
 * can be compared with the current minute. The field constructor rejects impossible dates,
 * diffFromNow gives the minutes from the stored date to now, and the plus and minus methods change
 * the stored date in place.
 */
package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Date Class for SensQ. These defines a date in a simple way so it is easy to
 * define specific events in SensQ
 */
public class SensQDate {
    
    private Calendar cal = null;
    
    /**
     * Month is 1-based here and shifted to Calendar's 0-based month. Lenient mode is off, so
     * getTime throws for impossible values such as day 30 with month 2, and that error is rethrown
     * as IllegalArgumentException.
     */
    public SensQDate(int day, int month, int year, int hour, int minute) throws IllegalArgumentException {
        cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.setLenient(false);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        try {
            cal.getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid SensQDate", e);
        }
    }
    
    /**
     * Copies the Date's moment and drops its seconds and milliseconds, so two dates within the
     * same minute end up equal.
     */
    public SensQDate(Date date) throws IllegalArgumentException {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.setTime(date);
        cal = c;
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        try {
            cal.getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid SensQDate", e);
        }
    }
    
    /**
     * Positive when the stored date is in the past and negative when it is in the future. Both
     * sides are whole minutes, so a date set to 14:05 gives 2 at 14:07:40 and -3 at 14:02.
     */
    public long diffFromNow() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        now.set(Calendar.SECOND, 0);
        long n = now.getTimeInMillis();
        long tCal = cal.getTimeInMillis();
        long diffInMin = ((n - tCal) / 1000 / 60);
        String s =
                "diffFromNow: Difference between now and set date (min): " +
                        diffInMin;
        Log.d("SensQDate", s);
        return diffInMin;
    }
    
    /**
     * True only during the stored minute, because diffFromNow is then 0.
     */
    public boolean isNow() {
        boolean b = false;
        if (diffFromNow() == 0) {
            b = true;
        }
        String s = "isNow: " + b;
        Log.d("SensQDate", s);
        return b;
    }
    
    @Override
    public String toString() {
        return cal.getTime().toString();
    }
    
    /**
     * Changes this object rather than a copy and returns it, so calls can be chained; plusMinutes
     * and minusMinutes work the same way.
     */
    public SensQDate plusDays(int num) {
        cal.add(Calendar.DAY_OF_YEAR, num);
        return this;
    }
    
    public SensQDate plusMinutes(int num) {
        cal.add(Calendar.MINUTE, num);
        return this;
    }
    
    public SensQDate minusMinutes(int num) {
        cal.add(Calendar.MINUTE, num * (-1));
        return this;
    }
    
}
