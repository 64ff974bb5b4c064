/*
 * Holds process-wide timing state for a study and answers whether a survey may be triggered now.
 * Callers first store the study start date, the daily from/to times and the last notification time
 * through the static setters. checkGlobalConstraints then combines the daily window check with the
 * study-period check, and withinMinimumTimeBetweenSurveys separately tests the spacing since the
 * last notification. All fields are static, so every caller in the process reads and overwrites
 * the same values.
 */
package de.zaltafen.sensqdroid.Logic;

import android.content.Context;
import android.util.Log;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.System.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimerFunctions {

private static final String TAG = "TimerFunctions";

    /**
     * Context from the application
     */
    private static Context applicationContext = null;

    /**
     * StudyStartTime
     */
    private static String sFromHour = null;

    /**
     * StudyEndTime
     */
    private static String sToHour = null;

    private static Date sStartDate= null;

    private static Date lastNotificationTime = null;

    /**
     * True only when both checks pass. With no start date set the result is always false, while
     * unset hours do not block.
     */
    public static boolean checkGlobalConstraints() {

        Log.d(TAG, "checkGlobalConstraints: trigger: fromHour: "+sFromHour);
        Log.d(TAG, "checkGlobalConstraints: trigger: toHour "+sToHour);
        Log.d(TAG, "checkGlobalConstraints: trigger sStartDate: "+sStartDate);

        return isWithinHours() && studyPeriodRunning();
    }

    /**
     * Compares only the time of day: the current time is formatted and re-parsed with the same
     * format as the bounds, so both sides keep just what that format holds. Unset bounds allow any
     * time, and a parse failure in either bound gives false.
     */
    private static boolean isWithinHours() {

        if (sFromHour == null || sToHour == null)
            return true;
        try {
            Calendar now = Calendar.getInstance();
            now.setTime(Constants.TIME_FORMAT.parse(Constants.TIME_FORMAT.format(now.getTime())));
            Calendar calendarFrom = Calendar.getInstance();
            calendarFrom.setTime(Constants.TIME_FORMAT.parse(sFromHour));

            Log.d(TAG, "Trigger: TimerFunctions: isWithinHours: ");

            Calendar calendarTo = Calendar.getInstance();
            calendarTo.setTime(Constants.TIME_FORMAT.parse(sToHour));

            // Both ends are exclusive, so a current time that formats to exactly the from or the
            // to value counts as outside the window.
            if (now.getTime().before(calendarTo.getTime()) && now.getTime().after(calendarFrom.getTime())) {
                Log.d(TAG, "isWithinHours: trigger: isWithinHours: TRUE");
                return true;
            } else
                return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The study runs from sStartDate until 23:59 of the day STUDY_DURATION_DAYS later. Seconds
     * and milliseconds are taken from the start, so a start of 09:30:15 ends at 23:59:15. With no
     * start date the study never runs.
     */
    public static boolean studyPeriodRunning() {

        Log.d(TAG, "studyPeriodRunning: trigger: startDate: "+sStartDate);

        if (sStartDate == null) {
            return false;
        }

        Calendar calendarEndDate = Calendar.getInstance();
        calendarEndDate.setTimeInMillis(sStartDate.getTime());
        calendarEndDate.add(Calendar.DAY_OF_YEAR, Configuration.STUDY_DURATION_DAYS);
        calendarEndDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarEndDate.set(Calendar.MINUTE, 59);

        // Both comparisons are strict, so the start instant itself and the end instant both fall
        // outside the period.
        if (Calendar.getInstance().getTime().after(sStartDate) && Calendar.getInstance().getTime().before(calendarEndDate.getTime())) {
            return true;
        }
        else
            return false;
    }

    /**
     * True while the wait after the last notification is still running. With the last one at 10:00
     * and 30 minutes, it is true until 10:30 and false from then on. With no notification recorded
     * yet it is false, so the first survey is not held back.
     */
    public static boolean withinMinimumTimeBetweenSurveys(int TIME_BETWEEN_SURVEYS_MIN) {

        if (lastNotificationTime == null) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastNotificationTime);
        calendar.add(Calendar.MINUTE, TIME_BETWEEN_SURVEYS_MIN);

        if (Calendar.getInstance().getTime().before(calendar.getTime())) {
            return true;
        } else
            return false;
    }

    /**
     * Pause current thread for provided amount of seconds
     *
     * @param amount seconds
     */
    public static void pauseSec(int amount) {
        // An interrupt ends the pause early; it is printed and not passed on to the caller.
        try {
            Thread.sleep(amount * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * get current timeStamp as String with simple date format
     * @return Current timeStamp
     */
    public static String getCurrentTimeStampString() {
        // Builds a new formatter on each call, using the default time zone and a 24-hour clock.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }

    public static void setsStartDate(Date _sDatum) {

        TimerFunctions.sStartDate = _sDatum;
        Log.d(TAG, "setsStartDate: trigger: sStartDate= " + sStartDate);
    }

    public static Date getsStartDate () {
        return sStartDate;
    }

    public static void setsFromHour(String _sFromHour) {

        sFromHour = _sFromHour;
    }

    public static String getsFromHour(){
        return sFromHour;
    }

    public static void setsToHour(String _sToHour) {
        sToHour = _sToHour;
    }

    public static String getsToHour(){
        return sToHour;
    }

    public static void setLastNotificationTime(Date _lastNotificationTime){
        lastNotificationTime = _lastNotificationTime;
    }

    public static Date getLastNotificationTime(){
        return lastNotificationTime;
    }

    /**
     * Stored for callers to fetch again with getTimerFunctionsContext.
     */
    public static void setTimerFunctionsContext(Context _context) {
        applicationContext = _context;
    }

    public static Context getTimerFunctionsContext(){
        return applicationContext;
    }



}
