package de.zaltafen.sensqdroid.System;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;

import java.util.Calendar;
import java.util.Date;

/**
 * BootReceiver class is responsible for restarting the study-service and following control-mechanisms of sensQ after a reboot.
 */
public class BootReceiver extends BroadcastReceiver {

    private final String TAG = "BOOTRECEIVER";

    /**
     * on boot one of the following cases applies:
     * 1) the study period is running -> restart the study configuration
     * 2) the study start date lies in the future -> schedule the study start
     * 3) otherwise nothing is done
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot broadcast is handled. Any other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            Log.d(TAG, "onReceive: In Booting if-loop");
            // Sets the shared context only when none is set, so an existing one is kept.
            if(TimerFunctions.getTimerFunctionsContext()==null) {
                TimerFunctions.setTimerFunctionsContext(context);
            }

            //read shared preferences
            SharedPref.readSharedPreferences(context);
            try {
                // If the stored start date is missing or not in DATE_FORMAT, parsing throws. The
                // catch below then only logs it, and nothing is scheduled.
                if (TimerFunctions.studyPeriodRunning()){
                    //study period is running
                    Log.d(TAG, "onReceive: studyPeriodRunning true");
                    StudyConfiguration.run(context);
                }
                else if(Constants.DATE_FORMAT.parse(SharedPref.readStartDate(context))
                        .after(Calendar.getInstance().getTime())){
                    //study has not started yet -> schedule the start
                    Date startDate = Constants.DATE_FORMAT.parse(SharedPref.readStartDate(context));
                    JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(startDate);
                    // Milliseconds from now until the stored start, e.g. a start 2 hours ahead
                    // gives 7,200,000.
                    long timeUntilStart = cal.getTimeInMillis() - System.currentTimeMillis();
                    ComponentName serviceComponent = new ComponentName(context, SchedulerService.class);
                    // JobScheduler keeps one job per ID, so scheduling with 100 again replaces a
                    // still-pending start job.
                    JobInfo.Builder builder = new JobInfo.Builder(100, serviceComponent);
                    builder.setMinimumLatency(timeUntilStart);
                    // The deadline is 60000 ms after the earliest run time, so the job runs at
                    // most about a minute after the start time.
                    builder.setOverrideDeadline(timeUntilStart+60000);
                    PersistableBundle bundle = new PersistableBundle();
                    // Same extra key and value that AlarmManagerReceiver checks for its start-date
                    // branch.
                    bundle.putInt(Constants.ALARM_EXTRA, Constants.ALARM_START_DATE);
                    builder.setExtras(bundle);
                    JobInfo myJobInfo = builder.build();
                    jobScheduler.schedule(myJobInfo);


                    Log.d(TAG, "startAlarm: AlarmManager");
                }
                else{
                    Log.d(TAG, "Nothing is done in on reboot");
                }
            } catch (Exception e) {
                // Every failure on boot is only printed. The study then stays unscheduled until
                // something else starts it.
                e.printStackTrace();
            }

        }

    }


}
