/*
 * Cancels five scheduled jobs and the survey notification, reads the survey, study, prompt,
 * controller and trigger extras into fields, and maps the study schema's task to a TalbeRia Task
 * that ViewTaskActivity shows for a result. Right after launching it, one timestamped row of
 * sensor states is written through the shared SensorDatabaseHandler. onActivityResult reads the
 * same fields, hands the answers to StoreResultTask with this activity as its AsyncCallback, and
 * raises the stored survey count. callback then closes the task's activities and kills the
 * process. Every onCreate sets the fields again from the intent, so a recreated screen can still
 * store its result.
 */
package de.zaltafen.sensqdroid.Views;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.zaltafen.sensqdroid.Configuration.StepsConfiguration;
import de.zaltafen.sensqdroid.Database.DatabaseHandler;
import de.zaltafen.sensqdroid.Database.SensorDatabaseHandler;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Sensors.SensorAccelerometer;
import de.zaltafen.sensqdroid.Sensors.SensorActivityRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorBattery;
import de.zaltafen.sensqdroid.Sensors.SensorCalendar;
import de.zaltafen.sensqdroid.Sensors.SensorFactory;
import de.zaltafen.sensqdroid.Sensors.SensorGeofenceRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorHumidity;
import de.zaltafen.sensqdroid.Sensors.SensorLight;
import de.zaltafen.sensqdroid.Sensors.SensorMicrophone;
import de.zaltafen.sensqdroid.Sensors.SensorNotificationApp;
import de.zaltafen.sensqdroid.Sensors.SensorNotificationCategory;
import de.zaltafen.sensqdroid.Sensors.SensorPhoneCall;
import de.zaltafen.sensqdroid.Sensors.SensorProximity;
import de.zaltafen.sensqdroid.Sensors.SensorScreen;
import de.zaltafen.sensqdroid.Sensors.SensorSpecialEvent;
import de.zaltafen.sensqdroid.Sensors.SensorTemperature;
import de.zaltafen.sensqdroid.Study.ExternalStorageWriter;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.StoreResultTask;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * Screen that runs one TalbeRia survey from the intent extras, records a snapshot of the
 * registered sensors' states and stores the answers. When storing reports back through callback,
 * it ends the whole app process.
 */
public class SurveyActivity extends AppCompatActivity implements AsyncCallback {

    /**
     * Shared handler from SensorDatabaseHandler.getInstance, set in onCreate before
     * updateSensorData uses it.
     */
    private SensorDatabaseHandler sensorDatabaseHandler;

    private static final String TAG = "SurveyActivity";

    /**
     * Set from the intent extras in each onCreate and read again in onActivityResult, where they
     * go to StoreResultTask along with the answers.
     */
    private String taskName;
    private String studyId;
    /**
     * Defaults to 0 when the intent has no promptNr extra.
     */
    private int promptNr;

    /**
     * Both stay null when the intent lacks the matching extra, and are passed to StoreResultTask
     * as they are.
     */
    private String controllerIdentifier = null;
    private String triggerTimestamp = null;

    /**
     * Each survey finished counts on from the total stored in SharedPref, which outlives the
     * process killed in callback, and writes the new total back.
     */
    public static int totalSurveysFinishedCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        // Pending jobs are logged before and after cancelling; each line shows the service, the
        // minimum latency in whole minutes (5,400,000 ms / 1000 / 60 = 90) and the job id.
        JobScheduler jobScheduler = getSystemService(JobScheduler.class);
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        Log.d(TAG, jobs.size() + " jobs pending");
        for (JobInfo jobInfo : jobs) {
                Log.d(TAG, jobInfo.getService() + " "
                        + jobInfo.getMinLatencyMillis() / 1000 / 60
                        + " ID: " + jobInfo.getId()
                        + " " + jobInfo.describeContents());
        }

        // Removes the jobs scheduled under these five ids, so none of them runs once the survey
        // screen has opened.
        jobScheduler.cancel(Constants.ALARM_MANAGER_REQ_CODE_NOTIF_2);
        jobScheduler.cancel(Constants.ALARM_MANAGER_REQ_CODE_NOTIF_3);
        jobScheduler.cancel(Constants.ALARM_MANAGER_REQ_CODE_NOTIF_4);
        jobScheduler.cancel(Constants.ALARM_MANAGER_REQ_CODE_NOTIF_5);
        jobScheduler.cancel(Constants.ALARM_MANAGER_REQ_CODE_NOTIF_6);

        jobs = jobScheduler.getAllPendingJobs();
        Log.d(TAG, jobs.size() + " jobs pending");
        for (JobInfo jobInfo : jobs) {
            Log.d(TAG, jobInfo.getService() + " "
                    + jobInfo.getMinLatencyMillis() / 1000 / 60
                    + " ID: " + jobInfo.getId()
                    + " " + jobInfo.describeContents());
        }

        // The spinner stays visible until the survey activity has been launched; if the schema or
        // task is missing, it is never hidden.
        ProgressBar spinner = findViewById(R.id.progressBar);
        spinner.setVisibility(View.VISIBLE);

        ExternalStorageWriter exWriter = new ExternalStorageWriter();

        // get Database handler
        sensorDatabaseHandler = SensorDatabaseHandler.getInstance(this);
        DatabaseHandler databaseHandler = new DatabaseHandler(this);

        // Dismiss the survey notification
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(this.NOTIFICATION_SERVICE);
        notificationManager.cancel(Constants.NOTIF_ID_SURVEY1);

        // Get Intent Info
        taskName = getIntent().getStringExtra("surveyIdentifier");
        studyId = getIntent().getStringExtra("studyId");
        promptNr = getIntent().getIntExtra("promptNr", 0);

        controllerIdentifier = getIntent().getStringExtra("controllerIdentifier");
        triggerTimestamp = getIntent().getStringExtra("surveyTriggerTimestamp");

        // get current study schema
        SensQStudySchema sensQStudySchema = StudyPrefs.readStudyById(this, studyId);

        // Without a schema only a toast is shown: no survey starts, no sensor row is written and
        // the activity stays open.
        if (sensQStudySchema != null) {

            SensQStudySchema.Task sensQTask = sensQStudySchema.getTaskByName(taskName);
            StepsConfiguration stepsConfiguration = StepsConfiguration.getInstance();
            Task task = stepsConfiguration.dataMapping(sensQTask);

            // If mapping yields null, nothing is launched and the sensor data is not updated. A
            // recreated screen (e.g. after rotation) still waits for the survey it launched.
            if (task != null && savedInstanceState == null) {

                try {

                    // start the task activity and wait for its result
                    Intent intent = ViewTaskActivity.newIntent(this, task);
                    // REQUEST_SURVEY is checked in onActivityResult to pick out this survey's
                    // result.
                    startActivityForResult(intent, Constants.REQUEST_SURVEY);

                    spinner.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                    // finish only marks the activity for closing; execution goes on, so
                    // updateSensorData below still runs after a failed launch.
                    finish();
                }

                // The sensor snapshot is timestamped when the survey is launched, not when it is
                // answered.
                updateSensorData();
            }

        } else {
            Toast.makeText(this, "Study schema not found", Toast.LENGTH_LONG).show();
            Log.d(TAG, "SensQStudySchema not found");
        }
    }

    /**
     * If the superclass throws while resuming, the activity is rebuilt; its new onCreate gets a
     * saved state, so it does not launch a second survey.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            // Handle error by recreating the activity
            recreate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent response) {

        Log.d(TAG, "onActivityResult: survey: IN onActivityResult-method");
        Log.d(TAG, "onActivityResult: survey: requestCode: " + requestCode);

        // Other request codes and result codes are ignored here.
        if (requestCode == Constants.REQUEST_SURVEY && resultCode == RESULT_OK) {

            // The answers arrive as a serialized TaskResult under this extra key.
            TaskResult taskResult = (TaskResult) response.getSerializableExtra("ViewTaskActivity.ExtraTaskResult");

            if (taskResult == null) {
                Log.d(TAG, "survey: onActivityResult: TASK RESULT == NULL");
                // With no result, nothing is stored and callback is never reached, so the activity
                // and the process stay alive.
                return;

            } else {
                Log.d(TAG, "survey: onActivityResult: TASK RESULT NOT NULL");

                // Passes this twice, as the context for the constructor and as the callback
                // argument; callback later ends the process.
                new StoreResultTask(this).execute(taskName, studyId, controllerIdentifier,
                        triggerTimestamp, promptNr, taskResult, this);

                // The count is raised as soon as storing starts, whether or not it later succeeds:
                // a stored 4 becomes 5 and is written back at once.
                totalSurveysFinishedCounter = SharedPref.readSurveyFinishedCounter(getApplicationContext()) + 1;
                SharedPref.writeSurveyFinishedCounter(getApplicationContext(), totalSurveysFinishedCounter);
            }

        } else if (requestCode == Constants.REQUEST_SURVEY && resultCode == RESULT_CANCELED) {
            // A cancelled survey stores nothing and does not close the activity.
            Log.d(TAG, "onActivityResult: survey: RESULT_CANCELED");
        }

    }

    // get state of each sensor
    private HashMap<String, String> getActiveSensors() {
        // Only sensors whose SensorFactory flag is set get an entry, keyed by a fixed name and
        // holding that sensor's current state string; with none registered, the map is empty.
        HashMap<String, String> activeSensors = new HashMap<>();
        String state;

        if (SensorFactory.getAccelerometerRegistered()) {
            SensorAccelerometer sensorAccelerometer = SensorAccelerometer.getInstance(getApplicationContext());
            state = sensorAccelerometer.getAccelerometerState();
            activeSensors.put("accelerometer", state);
        }
        if (SensorFactory.getActivityRegistered()) {
            SensorActivityRecognition sensorActivityRecognition = SensorActivityRecognition.getInstance(getApplicationContext());
            state = sensorActivityRecognition.getActivityRecognitionState();
            activeSensors.put("activity", state);
        }

        if (SensorFactory.getBatteryRegistered()) {
            SensorBattery sensorBattery = SensorBattery.getInstance(getApplicationContext());
            state = sensorBattery.getCurrentState();
            activeSensors.put("battery", state);
        }

        if (SensorFactory.getGeofenceRegistered()) {
            SensorGeofenceRecognition sensorGeofenceRecognition = SensorGeofenceRecognition.getInstance(getApplicationContext());
            state = sensorGeofenceRecognition.getCurrentState();
            activeSensors.put("geoFenceRecognition", state);
        }

        if (SensorFactory.getCalendarRegistered()) {
            SensorCalendar sensorCalendar = SensorCalendar.getInstance(getApplicationContext());
            state = sensorCalendar.getCurrentState();
            activeSensors.put("calender", state);
        }

        if (SensorFactory.getHumidityRegistered()) {
            SensorHumidity sensorHumidity = SensorHumidity.getInstance(getApplicationContext());
            state = sensorHumidity.getCurrentState();
            activeSensors.put("humidity", state);
        }

        if (SensorFactory.getLightRegistered()) {
            SensorLight sensorLight = SensorLight.getInstance(getApplicationContext());
            // Screen, light, accelerometer and activity recognition use their own state getters;
            // the other sensors use getCurrentState.
            state = sensorLight.getLightState();
            activeSensors.put("light", state);
        }

        if (SensorFactory.getMicrophoneRegistered()) {
            SensorMicrophone sensorMicrophone = SensorMicrophone.getInstance(getApplicationContext());
            state = sensorMicrophone.getCurrentState();
            activeSensors.put("microphone", state);
        }

        if (SensorFactory.getNotificationAppRegistered()) {
            SensorNotificationApp sensorNotificationApp = SensorNotificationApp.getInstance(getApplicationContext());
            state = sensorNotificationApp.getCurrentState();
            activeSensors.put("notificationApp", state);
        }
        if (SensorFactory.getNotificationCategoryRegistered()) {
            SensorNotificationCategory sensorNotificationCategory = SensorNotificationCategory.getInstance(getApplicationContext());
            state = sensorNotificationCategory.getCurrentState();
            activeSensors.put("notificationCategory", state);
        }

        if (SensorFactory.getPhoneCallRegistered()) {
            SensorPhoneCall sensorPhoneCall = SensorPhoneCall.getInstance(getApplicationContext());
            state = sensorPhoneCall.getCurrentState();
            activeSensors.put("phoneCall", state);
        }
        if (SensorFactory.getProximityRegistered()) {
            SensorProximity sensorProximity = SensorProximity.getInstance(getApplicationContext());
            state = sensorProximity.getCurrentState();
            activeSensors.put("proximity", state);
        }
        if (SensorFactory.getScreenRegistered()) {
            SensorScreen sensorScreen = SensorScreen.getInstance(getApplicationContext());
            state = sensorScreen.getScreenState();
            activeSensors.put("screen", state);
        }
        if (SensorFactory.getSpecialEventRegistered()) {
            SensorSpecialEvent sensorSpecialEvent = SensorSpecialEvent.getInstance(getApplicationContext());
            state = sensorSpecialEvent.getCurrentState();
            activeSensors.put("specialEvent", state);
        }
        if (SensorFactory.getTemperatureRegistered()) {
            SensorTemperature sensorTemperature = SensorTemperature.getInstance(getApplicationContext());
            state = sensorTemperature.getCurrentState();
            activeSensors.put("temperature", state);
        }

        return activeSensors;
    }

    private void updateSensorData() {
        HashMap<String, String> activeSensors = getActiveSensors();
        // Every sensor state in the map shares this single timestamp, formatted with
        // Constants.DATE_FORMAT.
        String timeStamp = Constants.DATE_FORMAT.format(new Date());
        // The boolean from updateData only selects the log line; a failed update does not stop the
        // survey.
        boolean isUpdated = sensorDatabaseHandler.updateData(activeSensors, timeStamp);

        if (!isUpdated) {
            Log.d(TAG, "sensor data not updated");
        } else if (isUpdated) {
            Log.d(TAG, "sensor data  updated");
        }
    }

    //AsyncCallback from StoreResultTask
    @Override
    public void callback(Boolean result) {
        // The result only picks the log message; success and failure both close the app below.
        if (result){
            Log.d(TAG, "Upload successful");
        }
        else {
            Log.d(TAG, "Error - Upload not successful");
        }
        // finishAffinity closes this activity and those below it in the same task before the
        // process is killed.
        finishAffinity();
        finish();

        // Terminate the app process
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

}
