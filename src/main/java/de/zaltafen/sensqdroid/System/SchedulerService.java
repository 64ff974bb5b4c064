/*
 * Turns each started job into a broadcast to AlarmManagerReceiver that carries the extras its
 * alarm kind needs. ALARM_START_DATE is forwarded alone. ALARM_NOTIFICATION and
 * ALARM_RANDOMISED_TIME are forwarded only when the survey, controller and study ids are all
 * present. The work is one synchronous send, so onStartJob returns false and the job is finished
 * as soon as the method returns.
 */
package de.zaltafen.sensqdroid.System;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

public class SchedulerService extends JobService {

    private static String TAG = SchedulerService.class.getName();

    // function gets called when the job starts
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "start Job");

        // check if the job parameters contain the right values
        if(params.getExtras().containsKey("alarmExtra")) {
            int alarmExtra = params.getExtras().getInt("alarmExtra");
            // The start-date alarm needs no survey data, so it is handled before the nested key
            // checks. Any other kind that lacks one of the three ids is dropped with no broadcast
            // and no log.
            if (alarmExtra == Constants.ALARM_START_DATE) {
                // send broadcast with the extra
                sendBroadcast(new Intent(this, AlarmManagerReceiver.class)
                        .putExtra("alarmExtra", alarmExtra));
                Log.d(TAG, "send broadcast with extra " + alarmExtra);
            } else {
                // if the job contains these extras send a broadcast :
                if (params.getExtras().containsKey("surveyIdentifier")) {
                    String surveyId = params.getExtras().getString("surveyIdentifier");
                    if (params.getExtras().containsKey("controllerIdentifier")) {
                        String controllerId = params.getExtras().getString("controllerIdentifier");
                        if (params.getExtras().containsKey("studyId")) {
                            String studyId = params.getExtras().getString("studyId");
                            if (alarmExtra == Constants.ALARM_NOTIFICATION) {
                                // promptNr falls back to 1 when the job was scheduled without it,
                                // so the receiver always gets a value for notification alarms.
                                int promptNr = params.getExtras().getInt("promptNr", 1);
                                // send broadcast with all the extras
                                sendBroadcast(new Intent(this, AlarmManagerReceiver.class)
                                        .putExtra("surveyIdentifier", surveyId)
                                        .putExtra("controllerIdentifier", controllerId)
                                        .putExtra("studyId", studyId)
                                        .putExtra("promptNr", promptNr)
                                        .putExtra("alarmExtra", alarmExtra));
                                Log.d(TAG, "send broadcast with extra " + alarmExtra);
                            } else if (alarmExtra == Constants.ALARM_RANDOMISED_TIME) {
                                // send broadcast with all extras
                                sendBroadcast(new Intent(this, AlarmManagerReceiver.class)
                                        .putExtra("surveyIdentifier", surveyId)
                                        .putExtra("alarmExtra", alarmExtra)
                                        .putExtra("controllerIdentifier", controllerId)
                                        .putExtra("studyId", studyId));
                                Log.d(TAG, "send broadcast with extra " + alarmExtra);
                            } else {
                                // This is reached only when all three ids are present but the kind
                                // is neither a notification nor a randomised time.
                                Log.d(TAG, "extra is false or not available " + alarmExtra);
                            }
                        }
                    }
                }
            }
        }



        // Returning false tells the system that no work goes on in the background, so jobFinished
        // never has to be called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job that is stopped early.
        return false;
    }
}
