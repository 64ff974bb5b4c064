package de.zaltafen.sensqdroid.Views;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Database.DatabaseHandler;
import de.zaltafen.sensqdroid.Database.ResultDatabaseHandler;
import de.zaltafen.sensqdroid.Database.SensorDatabaseHandler;
import de.zaltafen.sensqdroid.Database.StudyDatabaseHandler;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Sensors.SensorAccelerometer;
import de.zaltafen.sensqdroid.Sensors.SensorActivityRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorLight;
import de.zaltafen.sensqdroid.Sensors.SensorScreen;
import de.zaltafen.sensqdroid.Study.ExternalStorageWriter;
import de.zaltafen.sensqdroid.Study.RegisterStudyTask;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Home screen that shows whether a study period is running. It also receives the result of
 * registering the default study through AsyncCallback.
 */
public class MainActivity extends AppCompatActivity implements AsyncCallback {

    private static final String TAG = "MainActivity";

    private TextView studyState;
    private TextView studyInfo;

    public static int totalSurveysFinishedCounter = 0;
    private String controllerIdentifier = null;
    private String triggerTimestamp = null;
    private SensorDatabaseHandler sensorDatabaseHandler;
    private ResultDatabaseHandler resultDatabaseHandler;
    private ExternalStorageWriter externalStorageWriter;


    private Button loadData;
    private Button btnEvents;
    private Button resetSharedPrefButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only the first activity to get here stores the application context. Later instances keep
        // the one already set.
        if (TimerFunctions.getTimerFunctionsContext() == null) {
            TimerFunctions.setTimerFunctionsContext(getApplicationContext());
        }

        // DEBUG: get all pending jobs and print them
        JobScheduler scheduler = getSystemService(JobScheduler.class);
        // Each pending job's minimum latency is logged in whole minutes (millis / 1000 / 60), so
        // 90000 ms logs as 1.
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        Log.d(TAG, jobs.size() + " jobs pending");
        for (JobInfo info: jobs) {
            Log.d(TAG, info.getService() + " " + (info.getMinLatencyMillis()/1000/60) + " ID: " + info.getId() + " " + info.describeContents());
        }

        // get the view elements
        instantiateView();

        // access sharedPreferences
        SharedPref.readSharedPreferences(this);

        // initialise the database handlers
        new DatabaseHandler(this);

        StudyDatabaseHandler.getInstance(this);
        // Used only to build the default registration URL below.
        String studyId = "5dd7e60445e2f73f1812ccaf";

        // get sensorDataBaseHandler
        sensorDatabaseHandler = SensorDatabaseHandler.getInstance(this);
        resultDatabaseHandler = ResultDatabaseHandler.getInstance(this);

        // get the start date from shared preferences and, if available, give it to the timer functions
        String startString = SharedPref.readStartDate(this);
        // A missing or unparsable start date leaves the timer's start date as it was. Parse
        // failures are only logged.
        if (startString != null) {
            try {
                TimerFunctions.setsStartDate(Constants.DATE_FORMAT.parse(startString));
            } catch (Exception e) {
                Log.e(TAG, "Format error");
            }
        }

        // if there is neither a saved start date nor a saved study, register the default study
        if (SharedPref.readStartDate(this) == null && StudyPrefs.readStudyIds(this).isEmpty()) {
            // Registration runs only when neither a start date nor a study id is stored. This
            // activity receives the callback.
            String readStudyUrl = "https://study-server.example:3001/api/study/" + studyId;
            new RegisterStudyTask(this, this).execute(RegisterStudyTask.TYPE_URL, readStudyUrl);
        }

        // The button is made invisible in instantiateView, so it can only be tapped after
        // noStudyRunningContent shows it.
        resetSharedPrefButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset all necessary settings and states
                SharedPref.resetSharedPreferences(getApplicationContext());
                StudyPrefs.reset(getApplicationContext());
                SurveyActivity.totalSurveysFinishedCounter = 0;

                // adjust layout and restart activity
                noStudyRunningContent();
                // recreate() reruns onCreate. If the resets leave no start date and no study id,
                // the default study is registered again.
                recreate();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // re-check study running state and adjust content in case a study has run out (actually run out or was cancelled) meanwhile
        if (TimerFunctions.studyPeriodRunning()) {
            Log.d(TAG, "study running");
            studyRunningContent();
        } else {
            noStudyRunningContent();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        if (activeNotifications != null && activeNotifications.length > 0) {
            for (StatusBarNotification activeNotification : activeNotifications) {
                // If a notification with id 2 is still showing, its content intent is fired and
                // the method returns after the first match. A cancelled intent is only logged.
                if (activeNotification.getId() == Constants.NOTIF_ID_SURVEY1) {
                    try {
                        if (activeNotification.getNotification().contentIntent != null) {
                            activeNotification.getNotification().contentIntent.send();
                        }
                        return;
                    } catch (PendingIntent.CanceledException e) {
                        Log.e(TAG, "PendingIntent canceled");
                        return;
                    }
                }
            }
        }
    }

    /**
     * Must run before studyRunningContent or noStudyRunningContent, which use the fields set here.
     */
    private void instantiateView() {
        // get all visual elements
        studyState = findViewById(R.id.text_studyState);
        studyInfo = findViewById(R.id.text_info);
        Button startServiceButton = findViewById(R.id.startServiceButton);
        Button stopServiceButton = findViewById(R.id.stopServiceButton);
        resetSharedPrefButton = findViewById(R.id.resetSharedPref);

        // hide debug buttons, which are only needed during development
        startServiceButton.setVisibility(View.INVISIBLE);
        stopServiceButton.setVisibility(View.INVISIBLE);
        resetSharedPrefButton.setVisibility(View.INVISIBLE);
    }

    /**
     * This method checks whether the study is actually running or not and adjusts the view.
     * Additionally, it redirects to other, more suiting activities, if the study is not running.
     */
    private void initialiseStudy() {
        // if study period is still running, adjust view text and wait for user to leave activity
        boolean studyPeriodRunning = TimerFunctions.studyPeriodRunning();
        if (studyPeriodRunning) {
            Log.d(TAG, "onStartCommand: FOREGROUNDSERVICE initialise");
            studyRunningContent();
        }
        // if study period is not running, check for user decisions
        else {

            // When no period runs, stored settings and the survey counter are cleared before
            // redirecting, so the next screen starts from a reset state.
            SharedPref.resetSharedPreferences(this);
            SurveyActivity.totalSurveysFinishedCounter = 0;

            noStudyRunningContent();

            // Informed consent takes precedence. With it disabled, the user-set start date wins
            // over the geofence, and StudyDateSettingsActivity is the fallback.
            if(!Configuration.DISABLE_INFORMED_CONSENT) {
                Intent myIntent = new Intent(getApplicationContext(), InformedConsentActivity.class);
                startActivity(myIntent);
            } else if (Configuration.DISABLE_INFORMED_CONSENT && Configuration.USER_SETS_START_DATE) {  // if informedConsent is disabled but the user sets the start date
                Intent myIntent = new Intent(getApplicationContext(), StudyTimeSettingsActivity.class);
                startActivity(myIntent);
            } else if(Configuration.DISABLE_INFORMED_CONSENT && Configuration.USER_SETS_GEOFENCE) {     // if informedConsent is disabled but the user sets the geofence
                Intent myIntent = new Intent(getApplicationContext(), LocationSettingsGeofence.class);
                startActivity(myIntent);
            } else{
                Intent myIntent = new Intent(getApplicationContext(), StudyDateSettingsActivity.class);
                startActivity(myIntent);
            }
        }
    }

    /**
     * Adjust layout and show user that study is running
     */
    private void studyRunningContent () {
        resetSharedPrefButton.setVisibility(View.GONE);
        studyState.setText(R.string.text_study_running);
        studyInfo.setText(R.string.text_no_action_needed);
        SharedPref.readStartDate(this);
    }

    /**
     * Adjust layout and show user that no study is running and why
     */
    private void noStudyRunningContent () {
        studyState.setText(R.string.text_no_study_running);
        String dateString = SharedPref.readStartDate(this);
        try {
            // case: study period waiting
            if (dateString != null && Constants.DATE_FORMAT.parse(dateString).after(Calendar.getInstance().getTime())) {
                studyInfo.setText(R.string.text_waiting);
                resetSharedPrefButton.setVisibility(View.GONE);
            } //case: study period run out or no start date
            else {
                studyInfo.setText(R.string.text_re_open_app);
                resetSharedPrefButton.setVisibility(View.VISIBLE);
            }
        }
        //case: start date could not be parsed
        catch (Exception e) {
            studyInfo.setText(R.string.text_re_open_app);
            resetSharedPrefButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks if permissions have been granted or declined and initialises the study for each granted permission.
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Was the request denied?
        for ( int result : grantResults) {
            if(result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.toast_grant_permission, Toast.LENGTH_LONG).show();
            } else {
                initialiseStudy();
            }
        }
    }

    /**
     * Collects the last values of all sensors and stores them all as one time stamped row in the database.
     */
    public void addSensorDataToDB() {

        // prepare data collection
        HashMap<String, String> sensors = new HashMap<String, String>();
        SensorAccelerometer sensorAccelerometer = SensorAccelerometer.getInstance(getApplicationContext());
        SensorLight sensorLight = SensorLight.getInstance(getApplicationContext());
        SensorScreen sensorScreen = SensorScreen.getInstance(getApplicationContext());
        SensorActivityRecognition sensorActivityRecognition = SensorActivityRecognition.getInstance(getApplicationContext());

        // get data
        String accelerometer = sensorAccelerometer.getAccelerometerState();
        String light = sensorLight.getLightState();
        String screen = sensorScreen.getScreenState();
        String activity = sensorActivityRecognition.getActivityRecognitionState();
        // Values are stored under these fixed keys, one entry per sensor.
        sensors.put("accelerometer", accelerometer);
        sensors.put("light", light);
        sensors.put("screen", screen);
        sensors.put("activity", activity);

        // persist data
        sensorDatabaseHandler.createData(sensors, "");
    }

    /**
     * Dialog without buttons. It closes only by being cancelled.
     */
    public void showMessage(String title,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    @Override
    public void callback(Boolean success) {
        // success must not be null, because it is unboxed here. A failed registration leaves the
        // screen unchanged.
        if(success) {
            Log.d(TAG, "Study registered successfully");


            studyRunningContent();

        }
    }
}
