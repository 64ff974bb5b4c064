/*
 * Registers the device for a study. On a background thread it refuses to start while a study is
 * running; otherwise it clears all previous study state, downloads the study JSON from a given URL
 * or from a study id, and parses it through StudyConfiguration. Back on the UI thread, success
 * opens the first onboarding screen and failure shows a dialog, and both outcomes can reach the
 * optional AsyncCallback. Callers start it with execute(type, value), where type is TYPE_URL or
 * TYPE_STUDY_ID.
 */
package de.zaltafen.sensqdroid.Study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.WebView;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.AsyncCallback;
import de.zaltafen.sensqdroid.Views.InformedConsentActivity;
import de.zaltafen.sensqdroid.Views.LocationSettingsGeofence;
import de.zaltafen.sensqdroid.Views.StudyDateSettingsActivity;
import de.zaltafen.sensqdroid.Views.StudyTimeSettingsActivity;
import de.zaltafen.sensqdroid.Views.SurveyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RegisterStudyTask extends AsyncTask<String,Boolean,Boolean> {

    private static String TAG = RegisterStudyTask.class.getName();

    private Context context = null;
    /**
     * Failure reason that onPostExecute reads to pick a dialog; 0 means none, so a failure caused
     * by fewer than two arguments shows nothing.
     */
    private int error = 0;

    public static String TYPE_URL = "url";
    /**
     * Also used as the intent extra key under which the study id reaches the consent screen.
     */
    public static String TYPE_STUDY_ID = "studyId";

    private static int ERROR_STUDY_RUNNING = 1;
    private static int ERROR_STUDY_INVALID = 2;

    /**
     * Set from the parsed configuration in init, then replaced by the typed id when registering by
     * id.
     */
    private String studyId = "";

    private AsyncCallback callback;

    /**
     * Type and value are kept so the "Yes" button of the running-study dialog can start the same
     * registration again.
     */
    private String type;
    private String value;
    private WebView webView;

    /**
     * Without a callback, every callback step below is skipped.
     */
    public RegisterStudyTask(Context context) {
        this.context = context;
    }

    public RegisterStudyTask(AsyncCallback callback, Context context){
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if(strings.length < 2) {
            return false;
        }
        String type = strings[0];
        String value = strings [1];
        this.type = type;
        this.value = value;

        // Checked before anything is cleared, so a running study's data stays intact when
        // registration is refused.
        if(StudyPrefs.studyRunning(context)){
            error = ERROR_STUDY_RUNNING;
            return false;
        }
        // Every earlier study setting is wiped before the download, even when the type turns out
        // unknown or the download fails.
        StudyPrefs.removeAll(context);
        Configuration.STUDY_DURATION_DAYS = 0;
        Model.getInstance().clearListOfFullfilledTimeLoops();
        StudyConfiguration.resetStudy();
        SharedPref.resetSharedPreferences(context);
        Boolean success = false;
        // An unrecognised type leaves success false, which is reported as an invalid study.
        if(type.equals(TYPE_URL)){

            String url = value;
            success = init(url);
        }else if(type.equals(TYPE_STUDY_ID)){

            // The id is appended to the fixed base path without encoding, so "abc" ends the URL
            // with /study/abc.
            String url = "https://study.example:3001/api/study/" + value;
            success = init(url);
            // Runs after init, so it overrides the id returned by the parsed configuration, and it
            // is set even if init failed.
            this.studyId = value;
        }
        if(!success){
            error = ERROR_STUDY_INVALID;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if(success){
            initialiseStudy();
        }else {
            if (error == ERROR_STUDY_RUNNING) {
                createAlertDialog(context.getText(R.string.text_study_running).toString(), context.getText(R.string.text_study_running_detail).toString());
            } else if (error == ERROR_STUDY_INVALID) {
                createErrorDialog(context.getString(R.string.missing_connection_title), context.getString(R.string.missing_connection));
            }
        }
        super.onPostExecute(success);
    }

    private boolean init(String url) {
        String json = getJsonDataFromURL(url);
        Log.d("JSON",json);
        // A download that fails before any line is read yields an empty body, which counts as
        // failure without parsing; any exception while parsing the configuration also returns
        // false.
        if(!json.isEmpty()) {
            try {
                studyId = StudyConfiguration.initialiseStudy(json, context);
                Log.d("REGISTER", "Registering was successful");
                return true;
            } catch (Exception e) {
                Log.d("REGISTER", "Registering failed");
               return false;
            }
        }
        return false;
    }

    private void initialiseStudy() {
        // The counter is reset before the first onboarding screen opens (the preferences before
        // the download, so the start date and hours the study wrote are kept).
        SurveyActivity.totalSurveysFinishedCounter = 0;

        // Only one screen opens: consent when it is enabled, otherwise the first of geofence, time
        // restrictions and start date that the study lets the user set; with none of them, the
        // study runs at once.
        if (!Configuration.DISABLE_INFORMED_CONSENT) {
            Intent informedConsentIntent = new Intent(context, InformedConsentActivity.class);
            informedConsentIntent.putExtra(TYPE_STUDY_ID, studyId);
            informedConsentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(informedConsentIntent);
        } else {
            if(Configuration.USER_SETS_GEOFENCE) {
                Intent geofenceSettingIntent = new Intent(context, LocationSettingsGeofence.class);
                context.startActivity(geofenceSettingIntent);
            } else if (Configuration.USER_SETS_TIME_RESTRICTIONS) {
                Intent timeSettingsIntent = new Intent(context, StudyTimeSettingsActivity.class);
                timeSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(timeSettingsIntent);
            } else if (Configuration.USER_SETS_START_DATE) {
                Intent dateSettingsIntent = new Intent(context, StudyDateSettingsActivity.class);
                dateSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dateSettingsIntent);
            } else {
                StudyConfiguration.run(context);
            }
        }
        // Reports success as soon as the first screen is launched, not when onboarding ends.
        if(callback != null) {
            callback.callback(true);
        }
    }



    private String getJsonDataFromURL (String urlString) {
        // Relaxes the strict-mode thread policy of the calling thread, which allows network access
        // on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        StringBuilder buffer = new StringBuilder();

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            int statusCode = connection.getResponseCode();
            // Status codes are only logged. For codes of 400 or more, getInputStream throws, the
            // exception is caught and an empty string comes back.
            if (statusCode == 200) {
                Log.d("OK", "OK");
                Log.d(TAG, "Response" + statusCode);

            } else if (statusCode >= 400) {
                Log.d(TAG, "There is some connection issue with server" + statusCode);
            }

            InputStream stream = connection.getInputStream();

            reader = new BufferedReader(new InputStreamReader(stream));

            String line = "";
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so a reply of "{" and "}" on two lines
                // yields "{}".
                buffer.append(line);
                Log.d("Response: ", "> " + line);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Shown when a study is already running; "No" reports false to the callback and keeps the
     * running study.
     */
    private void createAlertDialog(String title, String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(text)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "Yes" clears the running study and re-registers with the same type and
                        // value, reporting to the same callback.
                        Configuration.STUDY_DURATION_DAYS = 0;
                        StudyPrefs.removeAll(context);
                        Model.getInstance().clearListOfFullfilledTimeLoops();
                        StudyConfiguration.resetStudy();
                        new RegisterStudyTask(callback, context).execute(type,value);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(callback != null) {
                            callback.callback(false);
                        }
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Shown for an invalid study or a failed download; its single button reports false to the
     * callback.
     */
    private void createErrorDialog(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(text)
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(callback != null) {
                            callback.callback(false);
                        }
                        dialog.cancel();
                    }
                });
        builder.show();
    }
}
