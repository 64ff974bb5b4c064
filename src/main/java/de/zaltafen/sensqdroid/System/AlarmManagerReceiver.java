package de.zaltafen.sensqdroid.System;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.Toast;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Views.SurveyActivity;

import java.util.Calendar;

/**
 * Alarm Manager Receiver class that receives notifications when e.g. the timer of a study was started and shows the survey notification
 */
public class AlarmManagerReceiver extends BroadcastReceiver {
    /**
     * Shared by all instances. It is used only as the log tag in buildNotificationPendingIntent.
     */
    private static String TAG = AlarmManagerReceiver.class.getName();
    /**
     * Overwritten on every onReceive, so it always holds the survey identifier of the intent now
     * being handled.
     */
    private String surveyId;
    private static PendingIntent pendNotificationIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The default 0 matches none of the ALARM_* values (1, 2, 3), so an intent without this
        // extra ends in the final else branch and is only logged.
        int alarmExtra = intent.getIntExtra(Constants.ALARM_EXTRA, 0);
        //get the unique survey identifier
        this.surveyId = intent.getStringExtra(Constants.SURVEY_IDENTIFIER);

        // The start date is written with DATE_FORMAT because BootReceiver parses the stored value
        // back with the same format after a reboot.
        if (Constants.ALARM_START_DATE == alarmExtra) {

            //set the start date of the study
            Calendar startDate = Calendar.getInstance();
            TimerFunctions.setsStartDate(startDate.getTime());
            SharedPref.writeStartDate(context, Constants.DATE_FORMAT.format(startDate.getTime()));

            //start the study/questionnaire
            StudyConfiguration.run(context);

            //show Toast that the study was started
            Toast.makeText(context, R.string.toast_study_started, Toast.LENGTH_SHORT).show();
        } else if (Constants.ALARM_NOTIFICATION == alarmExtra) {
            Log.d(TAG, "onReceive: ALARM_NOTIFICATION ");

            //get all extras from the intent
            String studyId = intent.getStringExtra(Constants.STUDY_ID);
            String surveyControllerIdentifier = intent.getStringExtra(Constants.SURVEY_CONTROLLER_IDENTIFIER);
            // The timestamp is when the alarm fired, not when the user opens the survey. It
            // travels to SurveyActivity as SURVEY_TRIGGER_TIMESTAMP.
            String timeStamp = Constants.DATE_FORMAT.format(Calendar.getInstance().getTime());
            // Falls back to prompt 1 when the sender did not set PROMPT_NR.
            int promptNr = intent.getIntExtra(Constants.PROMPT_NR, 1);

            //create a new notification
            createNotification(context, buildNotificationPendingIntent(context, studyId, this.surveyId,
                    surveyControllerIdentifier, timeStamp, promptNr));

        } else if (Constants.ALARM_RANDOMISED_TIME == alarmExtra) {
            // The randomised case posts no notification here. It hands the same extras, minus the
            // prompt number, to StudyConfiguration.newSurveyNotification.
            Log.d("createQuestionnaire", "onReceive: ALARM_RANDOMISED_TIME ");

            //get all extras from the intent
            String studyId = intent.getStringExtra(Constants.STUDY_ID);
            String surveyControllerIdentifier = intent.getStringExtra(Constants.SURVEY_CONTROLLER_IDENTIFIER);
            String timeStamp = Constants.DATE_FORMAT.format(Calendar.getInstance().getTime());

            //send a notification
            StudyConfiguration.newSurveyNotification(context, studyId, this.surveyId,
                    surveyControllerIdentifier, timeStamp);

        } else {
            Log.d("AlarmReceiver", "onReceive: Error receiving intent Extra");
        }

    }

    //receive the created pend-intent in which a new survey with the corresponding extras will be executed as soon as
    //the user opens the notification
    public static void setNotificationPendingIntent(PendingIntent pendingIntent) {
        pendNotificationIntent = pendingIntent;
    }

    /**
     * Every survey notification uses NOTIF_ID_SURVEY1, so a new one replaces any survey
     * notification still showing. With NOTIF_VALIDITY_SEC >= 0 the notification times out, and
     * that variant does not set auto-cancel.
     */
    private void createNotification( Context context, PendingIntent pendingIntent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Notification notification;
        // The timeout is computed in int milliseconds, e.g. 3600 s gives 3,600,000 ms. Keep
        // NOTIF_VALIDITY_SEC at or below 2,147,483 so the product stays in int range.
        if(Configuration.NOTIF_VALIDITY_SEC>=0) {
            //this LOC automatically dismisses a notification after a certain timeframe (Configuration.NOTIF_VALIDITY_SEC in seconds).
            notification = new NotificationCompat.Builder(context, Constants.CHANNEL_ID_SURVEY)
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(context.getString(R.string.notification_text))
                    .setSmallIcon(R.drawable.ic_list_survey)
                    .setContentIntent(pendingIntent)
                    .setTimeoutAfter(Configuration.NOTIF_VALIDITY_SEC*1000)
                    .build();
        } else{
            //standard notification that stays until user opens it or swipes it away.
            notification = new NotificationCompat.Builder(context, Constants.CHANNEL_ID_SURVEY)
                    .setContentTitle(context.getString(R.string.notification_title))
                    .setContentText(context.getString(R.string.notification_text))
                    .setSmallIcon(R.drawable.ic_list_survey)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
        }
        notification.deleteIntent = createOnDismissedIntent(context);
        //The notification can be found under the same ID, so it can easily be removed (in case of being not clicked)
        notificationManager.notify(Constants.NOTIF_ID_SURVEY1, notification);
    }

    public PendingIntent createOnDismissedIntent(Context context) {
        Intent intent = new Intent(context, NotificationDismiss.class);
        intent.putExtra(Constants.SURVEY_IDENTIFIER, surveyId);

        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
    }

    //here the pend-intent will be created. you have to transfer all data that you need for you
    //survey like the identifier so that the corresponding survey will be shown.
    private static PendingIntent buildNotificationPendingIntent(Context context, String studyId, String surveyIdentifier,
                                                                String controllerIdentifier, String timestamp, int promptNr) {
        Intent studyIntent = new Intent(context, SurveyActivity.class);
        //set all extras
        studyIntent.putExtra(Constants.SURVEY_IDENTIFIER, surveyIdentifier);
        studyIntent.putExtra(Constants.STUDY_ID, studyId);
        studyIntent.putExtra(Constants.SURVEY_CONTROLLER_IDENTIFIER, controllerIdentifier);
        studyIntent.putExtra(Constants.SURVEY_TRIGGER_TIMESTAMP, timestamp);
        studyIntent.putExtra(Constants.PROMPT_NR, promptNr);

        Log.d(TAG, "study studyactivity: studyIdentifier-var " + surveyIdentifier);

        // Request code 0 with the same target activity matches the previous PendingIntent whatever
        // its extras. FLAG_CANCEL_CURRENT drops the old one so the new extras are the ones
        // delivered, and taps on an older notification no longer open a survey.
        return PendingIntent.getActivity(context, 0,
                studyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }



}
