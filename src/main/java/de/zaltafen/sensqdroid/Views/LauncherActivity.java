/*
 * Decides at launch whether the app is on its first run, judged by an empty stored user ID, and
 * leads to MainActivity either way. On a first run it stores a snapshot of every sensor's current
 * state and posts device details to the study server; the reply comes back through callback, which
 * saves the returned ID and opens MainActivity. On later runs it restores the study schedule when
 * needed and opens MainActivity at once. On every launch it fires a showing survey notification
 * and asks for missing runtime permissions; the answer leads to a notification-listener check that
 * also ends in MainActivity.
 */
package de.zaltafen.sensqdroid.Views;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Database.DatabaseHandler;
import de.zaltafen.sensqdroid.Database.ResultDatabaseHandler;
import de.zaltafen.sensqdroid.Database.SensorDatabaseHandler;
import de.zaltafen.sensqdroid.Database.StudyDatabaseHandler;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Sensors.SensorAccelerometer;
import de.zaltafen.sensqdroid.Sensors.SensorActivityRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorBattery;
import de.zaltafen.sensqdroid.Sensors.SensorCalendar;
import de.zaltafen.sensqdroid.Sensors.SensorGeofenceRecognition;
import de.zaltafen.sensqdroid.Sensors.SensorHumidity;
import de.zaltafen.sensqdroid.Sensors.SensorLight;
import de.zaltafen.sensqdroid.Sensors.SensorNotificationApp;
import de.zaltafen.sensqdroid.Sensors.SensorNotificationCategory;
import de.zaltafen.sensqdroid.Sensors.SensorPhoneCall;
import de.zaltafen.sensqdroid.Sensors.SensorProximity;
import de.zaltafen.sensqdroid.Sensors.SensorScreen;
import de.zaltafen.sensqdroid.Sensors.SensorSpecialEvent;
import de.zaltafen.sensqdroid.Sensors.SensorTemperature;
import de.zaltafen.sensqdroid.Study.HTTPPostTask;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.SensQTaskResult;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.HTTPCallback;
import de.zaltafen.sensqdroid.System.SharedPref;

import java.util.Date;
import java.util.HashMap;

/**
 * Implements HTTPCallback so the reply to the user-ID request made in requestUserId reaches this
 * activity.
 */
public class LauncherActivity extends AppCompatActivity implements HTTPCallback {
    private static String TAG = LauncherActivity.class.getName();

    /**
     * Holds this activity; it is the Context for the MainActivity intents, including the one built
     * inside the dialog's click listener.
     */
    private Context context;

    private SensorDatabaseHandler sensorDatabaseHandler;
    private ResultDatabaseHandler resultDatabaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        context = this;

        sensorDatabaseHandler = SensorDatabaseHandler.getInstance(this);
        resultDatabaseHandler = ResultDatabaseHandler.getInstance(this);

        // The returned study handler is not kept; the call is made only so getInstance runs.
        StudyDatabaseHandler.getInstance(this);

        SharedPref.readSharedPreferences(this);
        // Timer functions keep a static context; it is set only once, from the application
        // context, so it does not hold on to this activity.
        if (TimerFunctions.getTimerFunctionsContext() == null) {
            TimerFunctions.setTimerFunctionsContext(getApplicationContext());
        }
        new DatabaseHandler(this);
        //assign UserId to shared-Pref, this method should only execute one time on first start of the study
        if (SharedPref.readUserId(this).equals("")) {
            // First run: the sensor snapshot is stored before the ID request, and the reply
            // arrives later in callback. If the reply brings no ID, the stored ID stays empty and
            // the next launch takes this branch again, storing another snapshot and asking again.
            addSensorDataToDB();
            requestUserId();
            SharedPref.readSharedPreferences(this);
        } else {
            // Later runs: checkRunningStudy runs before MainActivity opens, so a lost schedule is
            // restored first; finish removes this screen from the back stack.
            checkRunningStudy();
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }
        // If a notification with the first survey's ID is showing, its content intent is sent so
        // the survey opens straight away; the loop stops at the first match, whether the send
        // succeeds or the intent was cancelled.
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = manager.getActiveNotifications();
        if (activeNotifications != null && activeNotifications.length > 0) {
            for (StatusBarNotification activeNotification : activeNotifications) {
                if (activeNotification.getId() == Constants.NOTIF_ID_SURVEY1) {
                    try {
                        if (activeNotification.getNotification().contentIntent != null) {
                            activeNotification.getNotification().contentIntent.send();
                        }
                        break;
                    } catch (PendingIntent.CanceledException e) {
                        Log.e(TAG, "PendingIntent canceled");
                        break;
                    }
                }
            }
        }

        // When one is missing, all are asked for; the answer reaches onRequestPermissionsResult.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is not checked on return; any answer leads to the
                // notification-listener check.
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }
    }

    /**
     * Reads the current state string of 14 sensor singletons and stores them together under one
     * timestamp formatted by Constants.DATE_FORMAT. The map keys are the names the database
     * handler receives, so renaming one changes what is stored; each key is used once, so no value
     * is overwritten.
     */
    public void addSensorDataToDB() {
        HashMap<String, String> sensors = new HashMap<>();

        SensorAccelerometer sensorAccelerometer = SensorAccelerometer.getInstance(getApplicationContext());
        SensorActivityRecognition sensorActivityRecognition = SensorActivityRecognition.getInstance(getApplicationContext());
        SensorBattery sensorBattery = SensorBattery.getInstance(getApplicationContext());
        SensorCalendar sensorCalendar = SensorCalendar.getInstance(getApplicationContext());
        SensorGeofenceRecognition sensorGeofenceRecognition = SensorGeofenceRecognition.getInstance(getApplicationContext());
        SensorHumidity sensorHumidity = SensorHumidity.getInstance(getApplicationContext());
        SensorLight sensorLight = SensorLight.getInstance(getApplicationContext());
        SensorNotificationApp sensorNotificationApp = SensorNotificationApp.getInstance(getApplicationContext());
        SensorNotificationCategory sensorNotificationCategory = SensorNotificationCategory.getInstance(getApplicationContext());
        SensorPhoneCall sensorPhoneCall = SensorPhoneCall.getInstance(getApplicationContext());
        SensorProximity sensorProximity = SensorProximity.getInstance(getApplicationContext());
        SensorScreen sensorScreen = SensorScreen.getInstance(getApplicationContext());
        SensorSpecialEvent sensorSpecialEvent = SensorSpecialEvent.getInstance(getApplicationContext());
        SensorTemperature sensorTemperature = SensorTemperature.getInstance(getApplicationContext());

        String accelerometer = sensorAccelerometer.getAccelerometerState();
        String activity = sensorActivityRecognition.getActivityRecognitionState();
        String battery = sensorBattery.getCurrentState();
        String calender = sensorCalendar.getCurrentState();
        String geoFenceRecognition = sensorGeofenceRecognition.getCurrentState();
        String humidity = sensorHumidity.getCurrentState();
        String light = sensorLight.getLightState();
        String notificationApp = sensorNotificationApp.getCurrentState();
        String notificationCategory = sensorNotificationCategory.getCurrentState();
        String phoneCall = sensorPhoneCall.getCurrentState();
        String proximity = sensorProximity.getCurrentState();
        String screen = sensorScreen.getScreenState();
        String specialEvent = sensorSpecialEvent.getCurrentState();
        String temperature = sensorTemperature.getCurrentState();

        sensors.put("accelerometer", accelerometer);
        sensors.put("activity", activity);
        sensors.put("battery", battery);
        sensors.put("geoFenceRecognition", geoFenceRecognition);
        sensors.put("calender", calender);
        sensors.put("humidity", humidity);
        sensors.put("light", light);
        sensors.put("notificationApp", notificationApp);
        sensors.put("notificationCategory", notificationCategory);
        sensors.put("phoneCall", phoneCall);
        sensors.put("proximity", proximity);
        sensors.put("screen", screen);
        sensors.put("specialEvent", specialEvent);
        sensors.put("temperature", temperature);

        String timeStamp = Constants.DATE_FORMAT.format(new Date());
        sensorDatabaseHandler.createData(sensors, timeStamp);
    }

    /**
     * Ignores which permissions were granted; whatever the answer, the flow moves on to
     * notification-listener access, which ends in MainActivity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        requestListenerPermission();
    }


    /**
     * Posts a JSON description of the device, for example
     * {"clientType":"android","os":"26","device":"Maker Model"} on SDK level 26. The task is given
     * this activity, whose callback(int, String) handles the server's reply.
     */
    private void requestUserId() {

        String url = "https://study-server.example:3001/api/user";
        String data = "{\"clientType\":\"android\",\"os\":\""+Build.VERSION.SDK_INT+"\",\"device\":\"" + Build.MANUFACTURER + " " + Build.MODEL + "\"}";

        HTTPPostTask postTask = new HTTPPostTask(this);
        postTask.execute(url, data);

    }

    /**
     * Checks whether this package appears in the secure setting that lists enabled notification
     * listeners, using a plain substring match on the package name. Without access a dialog is
     * shown; its button opens MainActivity first and the listener settings screen second, so the
     * settings screen lies on top and going back from it returns to MainActivity. Dismissing the
     * dialog any other way leaves this activity open.
     */
    private void requestListenerPermission() {
        String enabledListenerPackages = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        String packageName = getPackageName();

        if (enabledListenerPackages == null || !(enabledListenerPackages.contains(packageName))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_notification_access_message).setTitle(R.string.dialog_information_title);
            builder.setPositiveButton(R.string.dialog_notification_access_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(new Intent(context, MainActivity.class));
                    Intent intent = new Intent();
                    intent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivity(intent);
                    finish();
                }
            });
            builder.show();
        } else {
            startActivity(new Intent(context, MainActivity.class));
            finish();
        }
    }

    /**
     * Keeps study state in line with the study period. Outside the period the configuration is
     * stopped. The restore step runs once per Model instance: when the period is running, study
     * IDs are stored and the JobScheduler has no pending jobs, the first stored study is read back
     * and handed to StudyConfiguration.reInitStudy. The running flag is set even when nothing was
     * restored, so later launches skip this step while that flag stays true.
     */
    private void checkRunningStudy() {
        if(!TimerFunctions.studyPeriodRunning()){
            StudyConfiguration.stop(this);
        }
        if (!Model.getInstance().getRunning()) {
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            if (TimerFunctions.studyPeriodRunning() && StudyPrefs.readStudyIds(this).size() > 0 && jobScheduler.getAllPendingJobs().size() == 0) {
                String saveStudyId = StudyPrefs.readStudyIds(this).get(0);
                if (saveStudyId != null) {
                    SensQStudySchema studySchema = StudyPrefs.readStudyById(this, saveStudyId);
                    StudyConfiguration.reInitStudy(this, studySchema);
                }
            }
            //set running to true
            Model.getInstance().setRunning(true);
        }
    }

    /**
     * Handles the reply to the user-ID request. The string "false" marks a failed request and
     * stores nothing; any other string is parsed with Gson into SensQTaskResult, and its user ID,
     * if present, is saved in shared preferences. MainActivity opens in every case, so a failed
     * request does not block the app.
     */
    @Override
    public void callback(int code, String result){
        if(result.equals("false")){
           //do nothing
        }else {
            //save in shared preferences
            Gson gson = new Gson();
            SensQTaskResult taskResult = gson.fromJson(result, SensQTaskResult.class);
            if (taskResult != null) {
                if (taskResult.getUserId() != null) {
                    Log.d("MainActivity", "onCreate: taskResult from the server: " + taskResult.getUserId());
                    //save in shared preferences
                    SharedPref.saveUserId(taskResult.getUserId(), this.getApplicationContext());
                }
            }

        }
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

}
