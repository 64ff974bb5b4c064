package de.zaltafen.sensqdroid.TalbeRia.Utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the study start settings.
 */
public class DateUtils {

    /**
     * True when both dates fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(Date a, Date b) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(a);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(b);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Whole minutes from "from" to "to", negative when "to" is earlier.
     */
    public static long getMinBetweenTwoDates(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 60000;
    }
}
