package de.zaltafen.sensqdroid.System;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import de.zaltafen.sensqdroid.Logic.Loop;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Sensors.SensorFactory;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.Views.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ForegroundService extends Service {

    private final static String TAG = "ForegroundService";

    //actions
    private final static String INIT_ACTION = "action_init";
    private final static String REBIND_ACTION = "action_rebind";

    private Context context;
    /**
     * Set only in onStartCommand and cleared in onDestroy, so getInstance returns null unless the
     * service has received a start command and is not destroyed.
     */
    private static ForegroundService instance;
    private boolean initialised = false;
    private SensorFactory sensorFactory;

    /**
     * Plain ArrayList: duplicates are allowed, and removeRunningLoop removes only the first equal
     * entry.
     */
    private List<Loop> runningLoops = new ArrayList<>();

    public ForegroundService() {
    }


    public static ForegroundService getInstance() {
        return instance;
    }

    /**
     * Reads the shared preferences and starts the service in the foreground.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        instance = this;
        context = this;

        Log.d(TAG, "onStartCommand: FOREGROUNDSERVICE");


        //read shared preferences
        SharedPref.readSharedPreferences(this);

        //if context is still null, try setting it again
        if (TimerFunctions.getTimerFunctionsContext() == null) {
            TimerFunctions.setTimerFunctionsContext(this);
        }


        //every action ends up starting the foreground notification
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(INIT_ACTION)) {
                if (TimerFunctions.studyPeriodRunning() && runningLoops.isEmpty()) {
                    startForeground();
                } else {
                    startForeground();
                }
            } else if (intent.getAction().equals(REBIND_ACTION)) {
                if (StudyPrefs.readStudyIds(this).isEmpty() || !TimerFunctions.studyPeriodRunning()) {
                    startForeground();
                } else {
                    startForeground();
                }
            } else {
                startForeground();
            }
        } else {
            startForeground();
        }

        // START_STICKY makes the system restart the service after it is killed and call this with
        // a null intent.
        return START_STICKY;
    }


    public void onCreate() {
        super.onCreate();
    }


    public void onDestroy() {
        super.onDestroy();
        instance = null;

        //remove notifications
        cancelNotifications();

    }

    private void cancelNotifications() {

        NotificationManager notifManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (notifManager != null) {
            // cancelAll removes all of this app's notifications, including a pending survey
            // prompt, not only the service notification.
            notifManager.cancelAll();


        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Adds a starting Loop instance to the runningLoops list
     */
    public void addRunningLoop(Loop loop) {
        runningLoops.add(loop);
    }

    /**
     * Removes a finishing Loop from the runningLoops list
     */
    public void removeRunningLoop(Loop loop) {
        runningLoops.remove(loop);
    }

    private void startForeground() {

        //redirect to the mainActivity on notification touch
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity across
        // restarts.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //build the notification
        Notification notification = new NotificationCompat.Builder(this, Constants.CHANNEL_ID_FOREGROUNDSERVICE)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_message)
                .setContentIntent(contentIntent)
                .build();
        startForeground(Constants.NOTIF_ID_FOREGROUND, notification);

    }
}
