/*
 * Keeps registered studies in one private SharedPreferences file: each study is stored as Gson
 * JSON under its own id, and a separate key holds the registered ids as a JSON array string.
 * Writers store the study first and then update the id list. Readers of the list go through
 * getStringArrayPref, which returns an empty list instead of failing on missing or unreadable
 * data. Trigger details live in the same file under their trigger ids, so reset clears them
 * together with the studies.
 */
package de.zaltafen.sensqdroid.Study;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StudyPrefs {

    private static String SHARED_PREFS_NAME = "study_shared_prefs";
    private static String SHARED_PREFS_KEY_STUDIES = "registered_studies";

    /**
     * Returns true once at least one study id is listed, whether or not that study's JSON is still
     * stored.
     */
    public static Boolean studyRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<String> studyIds = getStringArrayPref(context, SHARED_PREFS_KEY_STUDIES);
        if (studyIds == null || studyIds.size() == 0)
            return false;
        return true;
    }

    @Nullable
    public static SensQStudySchema readStudyById(Context context, String studyId) {
        String study = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)
                .getString(studyId, "");
        if (!study.isEmpty()) {
            Gson gson = new Gson();
            return gson.fromJson(study, SensQStudySchema.class);
        }
        return null;
    }

    public static void writeStudyToSharedPrefs(Context context, SensQStudySchema study) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the study is stored before its id is listed. Writing the
        // same study again keeps its id listed once.
        sharedPreferences.edit().putString(study.get_id(), new Gson().toJson(study))
                .commit();

        // Adding the id only when it is missing keeps the list free of duplicates.
        ArrayList<String> studyIds = getStringArrayPref(context, SHARED_PREFS_KEY_STUDIES);
        if (studyIds == null)
            studyIds = new ArrayList<String>();
        if (!studyIds.contains(study.get_id()))
            studyIds.add(study.get_id());
        setStringArrayPref(context, SHARED_PREFS_KEY_STUDIES, studyIds);

    }

    public static List<String> readStudyIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<String> studyIds = getStringArrayPref(context, SHARED_PREFS_KEY_STUDIES);
        if (studyIds == null)
            return new ArrayList<String>();
        return studyIds;
    }

    /**
     * An id that is not listed leaves the list unchanged. Removing the last id stores an empty
     * list, which setStringArrayPref turns into removing the key.
     */
    public static void removeStudy(Context context, String studyId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(studyId).commit();
        // the id list is stored as a JSON string, not as a string set
        ArrayList<String> studies = getStringArrayPref(context, SHARED_PREFS_KEY_STUDIES);
        if (studies != null) {
            studies.remove(studyId);
            setStringArrayPref(context, SHARED_PREFS_KEY_STUDIES, studies);
        }
    }

    public static Boolean containsStudy(Context context, String studyId) {
        ArrayList<String> studyIds = getStringArrayPref(context, SHARED_PREFS_KEY_STUDIES);
        if (studyIds != null && studyIds.contains(studyId))
            return true;
        return false;
    }

    /**
     * Each study is removed with its own commit. Passing null to putStringSet removes the list
     * key, so afterwards the ids are gone. Trigger details are left in place.
     */
    public static void removeAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        ArrayList<String> studyIds = getStringArrayPref(context, SHARED_PREFS_KEY_STUDIES);
        if (studyIds != null) {
            for (String studyId : studyIds)
                sharedPreferences.edit().remove(studyId).commit();
            sharedPreferences.edit().putStringSet(SHARED_PREFS_KEY_STUDIES, null).commit();
        }
    }


    /**
     * Trigger ids share the key space of study ids and the id-list key, so an equal trigger id
     * overwrites that entry.
     */
    public static void saveTriggerDetail(Context context, String triggerId, String triggerdetails) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(triggerId, triggerdetails);
        editor.commit();
    }

    /**
     * Returns "" when no details were saved for the trigger.
     */
    public static String readTriggerDetails(Context context, String triggerId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(triggerId, "");
    }

    /**
     * For example, ["a", "b"] is stored as the JSON text ["a","b"]. An empty list stores null
     * instead, which removes the key.
     */
    private static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    /**
     * A missing key gives an empty list. Malformed JSON fails in the JSONArray constructor and
     * also gives an empty list. A value that is not a String, such as a string set, makes
     * getString throw, and the outer catch returns an empty list. optString turns non-string
     * elements into their text.
     */
    private static ArrayList<String> getStringArrayPref(Context context, String key) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
            String json = prefs.getString(key, null);
            ArrayList<String> values = new ArrayList<String>();
            if (json != null) {
                try {
                    JSONArray a = new JSONArray(json);
                    for (int i = 0; i < a.length(); i++) {
                        String value = a.optString(i);
                        values.add(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return values;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Clears every key in the file: studies, the id list and trigger details.
     */
    public static void reset(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}
