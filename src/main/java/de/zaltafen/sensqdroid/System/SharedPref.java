/*
 * Keeps the survey's global state in one private SharedPreferences file named "sharedPreferences".
 * It holds the daily window hours, the start date, per-geofence coordinates, counters, user data,
 * result type counts and fulfilled time loops. Each write commits synchronously with commit(), and
 * the read counterparts supply a default when a key is missing. readSharedPreferences copies the
 * stored values back into TimerFunctions, SurveyActivity and Configuration, so it has to run
 * before those are used, for example after a restart. The time loop methods take no parameter and
 * use the context that TimerFunctions returns.
 */
package de.zaltafen.sensqdroid.System;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.Views.SurveyActivity;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is necessary to save "global" variables locally within SharedPreferences and access them a later point within the survey.
 * For example to save the start or end time of the daily window.
 * Most methods here also have their read method.
 */
public class SharedPref {
    
    /**
     * Read out stored variables in this app for use within the survey
     * @param context Activity context
     */
    public static void readSharedPreferences(Context context){
        // sharedPref is read directly only to test the start date key; the other values come
        // through the read helpers.
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

        // get startDate and convert to Date (from string, as we cannot save actual Date object in SharedPref)
        String startDate = SharedPref.readStartDate(context);
        // The test uses the same key that readStartDate returns, so startDate is not null here. A
        // string that DATE_FORMAT cannot parse is only logged, and TimerFunctions keeps its
        // earlier start date.
        if(sharedPref.getString("startDate_simpleDate", null)!=null){
            try {
                TimerFunctions.setsStartDate(Constants.DATE_FORMAT.parse(startDate));
            } catch (Exception e){
                Log.e(SharedPref.class.getName(), "Parse error");
            }
        }
        // get fromHour
        String fromHour = readFromHour(context);
        // Hours are pushed only when they are stored, so after resetSharedPreferences
        // TimerFunctions keeps whatever values it already holds.
        if(fromHour!=null){
            TimerFunctions.setsFromHour(fromHour);
        }
        // get toHour
        String toHour = readToHour(context);
        if(toHour!=null){
            TimerFunctions.setsToHour(toHour);

        }
        // get SurveyActivity.totalSurveysFinishedCounter
        SurveyActivity.totalSurveysFinishedCounter = readSurveyFinishedCounter(context);
        // get the stored study's duration, which the study period needs after a restart
        for (String studyId : StudyPrefs.readStudyIds(context)) {
            // A null id or an unreadable study is skipped. Each study that has a duration
            // overwrites STUDY_DURATION_DAYS in turn, so with several studies the last one in
            // iteration order wins.
            SensQStudySchema study = studyId == null ? null : StudyPrefs.readStudyById(context, studyId);
            if (study != null && study.getMaximumStudyDurationPerPerson() != null) {
                Configuration.STUDY_DURATION_DAYS = study.getMaximumStudyDurationPerPerson();
            }
        }
    }

    /**
     * The string is stored as given; readSharedPreferences passes it to
     * TimerFunctions.setsFromHour without parsing it.
     */
    public static void writeFromHour(Context context, String fromHour){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("fromHour", fromHour);
        editor.commit();
    }
    /**
     * Returns null when the value was never set or was reset, which readSharedPreferences treats
     * as no window stored.
     */
    private static String readFromHour(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("fromHour", null);
    }

    public static void writeToHour(Context context, String toHour){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("toHour", toHour);
        editor.commit();
    }
    private static String readToHour(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("toHour", null);
    }

    /**
     * The date is kept as a string because SharedPreferences cannot hold a Date.
     * readSharedPreferences parses it with Constants.DATE_FORMAT, so it is only restored if it
     * matches that format.
     */
    public static void writeStartDate(Context context, String startDateString){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("startDate_simpleDate", startDateString);
        editor.commit();
    }
    public static String readStartDate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("startDate_simpleDate", null);
    }
    
    // latitude, longitude and maximum distance to be at the location, kept per geofence (its
    // index in Configuration.GEOFENCE_NAME)
    public static void writeLatitude(Context context, int geofence, float value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Each key joins the name and the geofence index; for example, geofence 2 uses
        // "Latitude2", "Longitude2" and "Radius2".
        editor.putFloat("Latitude" + geofence, value);

        editor.commit();
    }
    public static void writeLongitude(Context context, int geofence, float value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putFloat("Longitude" + geofence, value);

        editor.commit();
    }
    public static void writeRadius(Context context, int geofence, Float value){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // value is a boxed Float and is unboxed here, so a null argument throws
        // NullPointerException.
        editor.putFloat("Radius" + geofence, value);

        editor.commit();
    }
    public static float readLatitude(Context context, int geofence){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // An unset geofence reads 0 for latitude, longitude and radius alike, which cannot be told
        // apart from a stored 0.
        return sharedPreferences.getFloat("Latitude" + geofence, 0);
    }
    public static float readLongitude(Context context, int geofence){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("Longitude" + geofence, 0);
    }
    public static float readRadius(Context context, int geofence){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getFloat("Radius" + geofence, 0);
    }

    /**
     * readSharedPreferences copies this counter into SurveyActivity.totalSurveysFinishedCounter.
     */
    public static void writeSurveyFinishedCounter(Context context, int counter){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt("totalSurveysFinishedCounter", counter);
        editor.commit();
    }

    public static int readSurveyFinishedCounter(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // The default of 0 is also the value that resetSharedPreferences writes.
        return sharedPreferences.getInt("totalSurveysFinishedCounter", 0);
    }

    /**
     * Resets the daily window, start date, finished survey counter and fulfilled time loops
     * @param context Activity context
     */
    public static void resetSharedPreferences(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Putting null removes the key, so the readers return their null defaults afterwards. The
        // missed questionnaire count, user id, user name and result type counts are left
        // untouched.
        editor.putString("fromHour", null);
        editor.putString("toHour", null);
        editor.putString("startDate_simpleDate", null);
        editor.putInt("totalSurveysFinishedCounter", 0);
        // Gson returns null for an empty string, so getFullfilledTimeLoops turns this into an
        // empty list.
        editor.putString("fullfilledTimeLoops", "");
        editor.commit();
    }

    /*
      Functions saving the value in ArrayList<> in shared preferences
     */
    public static void setFullfilledTimeLoops( ArrayList<String> timeloops) {
        // The list is stored as a JSON array string, for example ["a","b"]. A
        // ConcurrentModificationException from the list changing during serialisation is only
        // printed, and nothing is stored.
        try {
            SharedPreferences sharedPreferences = TimerFunctions.getTimerFunctionsContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("fullfilledTimeLoops", new Gson().toJson(timeloops));
            editor.commit();

        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    /*
      *  user id, missed questionnaire count and user name
     */
    public static void saveUserId(String id, Context context){
        // readUserId returns "" when nothing is stored, so the comparison never meets null. The id
        // is written only when it differs; for example, a first save of "42" replaces "". A null
        // id differs from any stored value, so it is written and removes the key.
        String id_read = readUserId(context);
        Log.d("MainActivity", "id read is: " + id_read);
        if(!id_read.equals(id)){
            SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userId",  id);
            editor.commit();
            Log.d("MainActivity", "user id saved");
        }
    }

    public static String readUserId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userId", "");
    }

    public static void saveMissedQuestionnaireCount(Context context, int missedQuestionnaires){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count is kept as a string, so NotificationDismiss parses it with Integer.parseInt.
        // When nothing is stored it reads as "0".
        editor.putString("missed_questionnaires", String.valueOf(missedQuestionnaires));
        editor.commit();
    }

    public static String readMissedQuestionnaireCount(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("missed_questionnaires", "0");
    }

    public static void saveUserName(Context context, String name){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username",  name);
        editor.commit();
    }

    public static String readUserName(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        return sharedPreferences.getString("username", "");
    }

    /**
     * Counts add up across calls: if "ScaleResult" is stored as 3 and the map holds 2, then 5 is
     * written. Only the eight known keys are handled, and any other key is ignored.
     */
    public static void saveResultTypeCounts(Context context, HashMap<String, Integer> resultTypeCounts){

        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // add each new count to the previously stored count
        for(Map.Entry<String, Integer> entry : resultTypeCounts.entrySet()){
            if(entry.getKey().equals("StringResult")){
                int string_result = sharedPreferences.getInt("StringResult", 0);
                editor.putInt("StringResult",  entry.getValue() + string_result);

            }
            else if(entry.getKey().equals("DateResult")){
                int data_result = sharedPreferences.getInt("DateResult", 0);
                editor.putInt("DateResult",  entry.getValue() + data_result);

            }
            else if(entry.getKey().equals("AudioResult")){
                int Audio_result = sharedPreferences.getInt("AudioResult", 0);
                editor.putInt("AudioResult",  entry.getValue() + Audio_result);

            }
            else if(entry.getKey().equals("VideoResult")){
                int Video_result = sharedPreferences.getInt("VideoResult", 0);
                editor.putInt("VideoResult",  entry.getValue() + Video_result);

            }
            else if(entry.getKey().equals("ImageResult")){
                int Image_result = sharedPreferences.getInt("ImageResult", 0);
                editor.putInt("ImageResult",  entry.getValue() + Image_result);

            }
            else if(entry.getKey().equals("NominalResult")){
                int Nominal_result = sharedPreferences.getInt("NominalResult", 0);
                editor.putInt("NominalResult",  entry.getValue() + Nominal_result);

            }
            else if(entry.getKey().equals("LocationResult")){
                int Location_result = sharedPreferences.getInt("LocationResult", 0);
                editor.putInt("LocationResult",  entry.getValue() + Location_result);

            }
            else if(entry.getKey().equals("ScaleResult")){
                int Scale_result = sharedPreferences.getInt("ScaleResult", 0);
                editor.putInt("ScaleResult",  entry.getValue() + Scale_result);
            }
        }
        // All the additions go into one editor, so they are committed together or not at all.
        editor.commit();
    }

    public static HashMap<String, Integer> readResultTypeCounts(Context context){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

        // Keys that were never saved read as 0, so the returned map always holds all eight types.
        int string_res = sharedPref.getInt("StringResult", 0);
        int date_res = sharedPref.getInt("DateResult", 0);
        int audio_res = sharedPref.getInt("AudioResult",0);
        int vid_res = sharedPref.getInt("VideoResult",0);
        int img_res = sharedPref.getInt("ImageResult", 0);
        int location_res = sharedPref.getInt("LocationResult",0);
        int nominal_res = sharedPref.getInt("NominalResult", 0);
        int scale_res = sharedPref.getInt("ScaleResult", 0);


        HashMap<String, Integer> resultTypeCounts = new HashMap<>();
        resultTypeCounts.put("StringResult", string_res);
        resultTypeCounts.put("DateResult", date_res);
        resultTypeCounts.put("AudioResult", audio_res);
        resultTypeCounts.put("VideoResult", vid_res);
        resultTypeCounts.put("ImageResult", img_res);
        resultTypeCounts.put("LocationResult", location_res);
        resultTypeCounts.put("NominalResult", nominal_res);
        resultTypeCounts.put("ScaleResult", scale_res);

        return resultTypeCounts;
    }

    public static ArrayList<String> getFullfilledTimeLoops() {
        SharedPreferences sharedPref = TimerFunctions.getTimerFunctionsContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

        ArrayList<String> timeloops = new ArrayList<>();
        String fullfilled = sharedPref.getString("fullfilledTimeLoops", "");
        // With the raw ArrayList.class, Gson builds elements from their JSON types, so stored
        // strings come back as strings. A missing or empty value gives null, and the empty list is
        // returned instead.
        ArrayList<String> fullfilledArrayList = new Gson().fromJson(fullfilled, ArrayList.class);
        if (fullfilledArrayList != null) {
            timeloops = fullfilledArrayList;
        }

        return timeloops;
    }

    /**
     * Stores any string under a key the caller chooses, in the same file. A key such as "fromHour"
     * would therefore overwrite a value that the typed methods use.
     */
    public static void writeString(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        sharedPref.edit().putString(key, value).commit();
    }

    public static String readString(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        // A missing key reads as "" rather than null, unlike readStartDate and the hour readers.
        return sharedPref.getString(key, "");
    }

}
