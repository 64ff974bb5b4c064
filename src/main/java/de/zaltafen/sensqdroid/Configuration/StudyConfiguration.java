/*
 * Turns a study description in JSON into the app's shared configuration, stored preferences,
 * running controllers and scheduled jobs, and shows the survey notifications those controllers and
 * jobs trigger. initialiseStudy parses the JSON with Gson, copies the fields that are set into
 * Configuration, stores the start date and hour window through SharedPref and TimerFunctions,
 * collects geofence names, then stores the study and sets up its sensors. run, called later or
 * from reInitStudy, starts the foreground service and, for each stored study, its controllers and
 * a day of randomised survey jobs. A triggered survey goes from newSurveyNotification to
 * createQuestionnaireNotification, which posts one notification and may schedule reminder jobs for
 * SchedulerService. resetStudy undoes the runtime part and relies on the context kept by
 * TimerFunctions and on the controller list run puts into Model.
 */
package de.zaltafen.sensqdroid.Configuration;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.Logic.Controller;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Logic.TimerFunctions;
import de.zaltafen.sensqdroid.R;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.Study.TriggerOptions;
import de.zaltafen.sensqdroid.System.AlarmManagerReceiver;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.ForegroundService;
import de.zaltafen.sensqdroid.System.SchedulerService;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.LocationSettingsGeofence;
import de.zaltafen.sensqdroid.Views.SurveyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Every member is static, so no instance is ever needed. The state these methods share lives in
 * Configuration, TimerFunctions, Model, SharedPref and StudyPrefs, and not in this class.
 */
public class StudyConfiguration {

    private static String TAG = StudyConfiguration.class.getName();

    /**
     * Parses the study JSON, applies its settings to the configuration, stores the study
     * and sets up the sensor configuration.
     *
     * @param jsonString json data, which is used for study configuration
     * @param ctx        Context
     * @return id of the parsed study
     * @throws Exception Json data not correct or wrong formatted
     */
    public static String initialiseStudy(String jsonString, Context ctx) throws Exception {
        // The outer try turns any failure into one generic Exception with the message "Json data
        // not valid", after printing the stack trace. That covers malformed JSON, storage failures
        // and sensor setup alike, so callers cannot tell which step failed.
        try {

            Gson gson = new Gson();
            Log.d("study_example", "Start saving study_example file");

            // Gson fills only the fields present in the JSON, so absent boxed values stay null;
            // the null checks below rely on this to keep current settings. If Gson yields no
            // object at all, the code fails with a NullPointerException at get_id at the latest,
            // and the outer catch reports it.
            SensQStudySchema mStudy = gson.fromJson(jsonString, SensQStudySchema.class);

            // This inner block catches only NullPointerException. A missing nested object, such as
            // a null trigger list or a trigger without a loop, ends the rest of this block without
            // aborting the import. Settings already copied stay in Configuration, and the informed
            // consent mapping, storing and sensor setup still run.
            try {

                /** configure several attributes of configuration
                 * if no value is set for an attribute, its current value is kept
                 */
                if (mStudy.getEnableInformedConsent() != null) {
                    // The schema says "enable" while the configuration says "disable", hence the
                    // negation: true in the JSON leaves DISABLE_INFORMED_CONSENT false.
                    Configuration.DISABLE_INFORMED_CONSENT = !mStudy.getEnableInformedConsent();
                }
                if (mStudy.getPromptingIntervalSec() != null) {
                    Configuration.NOTIF_PROMPTING_INTERVAL_SEC = mStudy.getPromptingIntervalSec();
                }
                if (mStudy.getPromptingWithInterval() != null) {
                    Configuration.NOTIF_PROMPTING_WITH_INTERVAL = mStudy.getPromptingWithInterval();
                }
                if (mStudy.getRepeatDelaySeconds() != null) {
                    Configuration.NOTIF_REPEAT_DELAY_SEC = mStudy.getRepeatDelaySeconds();
                }
                if (mStudy.getRepeatingAPrompt() != null) {
                    Configuration.NOTIF_REPEATING_A_PROMPT = mStudy.getRepeatingAPrompt();
                }
                if (mStudy.getMaximumStudyDurationPerPerson() != null) {
                    Configuration.STUDY_DURATION_DAYS = mStudy.getMaximumStudyDurationPerPerson();
                }

                // The study fixes the start date only when userSetsStartDate is false. When the
                // flag is true, or missing, no start date is written here.
                if (mStudy.getUserSetsStartDate() != null) {
                    Configuration.USER_SETS_START_DATE = mStudy.getUserSetsStartDate();
                    if (!Configuration.USER_SETS_START_DATE) {
                        if (mStudy.getEarliestBeginOfDataGathering() != null) {
                            Date earliestBeginOfDataGathering = mStudy.getEarliestBeginOfDataGathering();
                            Calendar begin = Calendar.getInstance();
                            begin.setTime(earliestBeginOfDataGathering);
                            Calendar now = Calendar.getInstance();
                            // A future earliest begin becomes the start date, and a job is
                            // scheduled for that moment. A begin now or in the past falls back to
                            // today, so a start date taken from the study never lies in the past.
                            if(begin.getTime().after(now.getTime())){
                                TimerFunctions.setsStartDate(earliestBeginOfDataGathering);
                                SharedPref.writeStartDate(ctx, Constants.DATE_FORMAT.format(earliestBeginOfDataGathering));
                                JobScheduler jobScheduler = ctx.getSystemService(JobScheduler.class);
                                // This is the delay from now in milliseconds. For a begin two days
                                // ahead it is about 172,800,000 ms. The deadline adds 300,000 ms,
                                // so the job runs at the earliest at the begin and at the latest
                                // five minutes after it.
                                long timeInMillis = begin.getTimeInMillis() - System.currentTimeMillis();
                                ComponentName serviceComponent = new ComponentName(ctx, SchedulerService.class);
                                // The fixed job id means importing another study with a future
                                // begin replaces a still-pending start-date job, since
                                // JobScheduler keeps one job per id.
                                JobInfo.Builder builder = new JobInfo.Builder(100, serviceComponent);
                                builder.setMinimumLatency(timeInMillis);
                                builder.setOverrideDeadline(
                                        timeInMillis + 5 * 60 * 1000); // Maximum delay
                                PersistableBundle bundle = new PersistableBundle();
                                // ALARM_EXTRA carries the job kind. Each kind of job this class
                                // schedules uses the same key with a different value, so
                                // SchedulerService can tell them apart.
                                bundle.putInt(Constants.ALARM_EXTRA, Constants.ALARM_START_DATE);
                                builder.setExtras(bundle);
                                JobInfo job = builder.build();
                                jobScheduler.schedule(job);
                            }else{
                                Date today = Calendar.getInstance().getTime();
                                TimerFunctions.setsStartDate(today);
                                SharedPref.writeStartDate(ctx, Constants.DATE_FORMAT.format(today));
                            }



                        } else {
                            // The study gives no earliest begin, so data gathering starts today.
                            Date today = Calendar.getInstance().getTime();
                            TimerFunctions.setsStartDate(today);
                            SharedPref.writeStartDate(ctx, Constants.DATE_FORMAT.format(today));
                        }
                    }
                }

                if (mStudy.getUserSetsTimeRestriction() != null) {
                    Configuration.USER_SETS_TIME_RESTRICTIONS = mStudy.getUserSetsTimeRestriction();
                }
                if (mStudy.getDefaultFromHour() != null) {
                    // The hour becomes an "HH:00" string, zero-padded below 10: 8 gives "08:00"
                    // and 17 gives "17:00". The same string goes to Configuration, SharedPref and
                    // TimerFunctions so all three agree.
                    int mDefaultFromHour = mStudy.getDefaultFromHour();


                    String from = "";
                    if (mDefaultFromHour < 10) {
                        from = "0" + mDefaultFromHour + ":00";
                    } else {
                        from = mDefaultFromHour + ":00";
                    }
                    Configuration.DEFAULT_FROM_HOUR = from;
                    SharedPref.writeFromHour(ctx, from);
                    TimerFunctions.setsFromHour(from);
                }
                if (mStudy.getDefaultToHour() != null) {
                    // The end of the daily window is formatted the same way as the start, for
                    // example 9 gives "09:00" and 21 gives "21:00".
                    int mDefaultToHour = mStudy.getDefaultToHour();
                    String to = "";
                    if (mDefaultToHour < 10) {
                        to = "0" + mDefaultToHour + ":00";
                    } else {
                        to = mDefaultToHour + ":00";
                    }
                    Configuration.DEFAULT_TO_HOUR = to;
                    SharedPref.writeToHour(ctx, to);
                    TimerFunctions.setsToHour(to);
                }
                // The geofence flag, names and screen index are reset for each import. The flag
                // ends up true only if this study has geofence names.
                Configuration.USER_SETS_GEOFENCE = false;
                Configuration.GEOFENCE_NAME.clear();
                Configuration.NUMBER_OF_GEOFENCES = 0;
                LocationSettingsGeofence.numGeofences = 0;
                // Distinct location names are collected from each trigger's loop and its
                // constraints, and a name seen twice is counted once. For example, a loop "Home"
                // plus constraints "Home" and "Work" give the names [Home, Work] and a count of 2.
                // A null type or sensor type throws inside equals, which ends the scan through the
                // catch below.
                for (SensQStudySchema.Triggers trigger : mStudy.getTriggers()) {
                    if (trigger.getLoop().getType().equals("Location")) {
                        if (trigger.getLoop().getSensorType().equals("typeLocation")) {
                            if (!Configuration.GEOFENCE_NAME.contains(trigger.getLoop().getSensorValue())) {
                                Configuration.GEOFENCE_NAME.add(trigger.getLoop().getSensorValue());
                                Configuration.NUMBER_OF_GEOFENCES++;
                                Configuration.USER_SETS_GEOFENCE = true;
                            }
                        }
                    }
                    // Constraints are optional, and a null or empty list is skipped. Unlike the
                    // loop check, this one also requires the constraint's own type to be
                    // "Location".
                    if (trigger.getConstraints()!=null && trigger.getConstraints().size()>0) {
                        for(SensQStudySchema.Triggers.Constraints constraint:trigger.getConstraints()){
                            if(constraint.getType().equals("Location") && constraint.getSensorType().equals("typeLocation")){
                                if (!Configuration.GEOFENCE_NAME.contains(constraint.getSensorValue())) {
                                    Configuration.GEOFENCE_NAME.add(constraint.getSensorValue());
                                    Configuration.NUMBER_OF_GEOFENCES++;
                                    Configuration.USER_SETS_GEOFENCE = true;
                                }
                            }
                        }
                    }

                }


            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // All parameters were set..read InformedConsent from study
            InformedConsentConfiguration icc = new InformedConsentConfiguration();
            icc.contentDataMappingFromJson(mStudy);
            // The study is stored before its sensors are set up. run and newSurveyNotification
            // later find studies only through StudyPrefs, so this write is what makes the study
            // reachable to them.
            StudyPrefs.writeStudyToSharedPrefs(ctx, mStudy);

            // This is called for its effect, and the returned instance is not kept here.
            SensorConfiguration.getInstance(ctx,mStudy);

            return mStudy.get_id();

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Json data not valid");
        }
    }

    /**
     * Starts the study: the foreground service, while a study is stored, and the controllers of
     * all stored studies.
     */
    public static void run(Context ctx) {
        // A receiver may run the study in a new process, before any screen has set this context.
        if (TimerFunctions.getTimerFunctionsContext() == null) {
            TimerFunctions.setTimerFunctionsContext(ctx);
        }
        // The foreground service starts only while at least one study is stored. Controllers are
        // set up either way, but with no stored study that loop does nothing and leaves Model's
        // list untouched.
        if (!StudyPrefs.readStudyIds(ctx).isEmpty()) {
            ctx.startForegroundService(new Intent(ctx, ForegroundService.class));
        }
        initControllersForCurrentStudies(ctx);
    }


    /**
     * Terminates the current study and clears all stored study data.
     */
    public static void stop(Context ctx) {
        // This clears stored studies and the duration only. Running controllers and scheduled jobs
        // are handled by resetStudy, so a full teardown needs both calls.
        StudyPrefs.removeAll(ctx);
        Configuration.STUDY_DURATION_DAYS = 0;
    }

    /**
     * A new survey has been triggered. Shows the survey notification if the study is still stored.
     */
    public static void newSurveyNotification(Context ctx, String studyId, String surveyIdentifier, String controllerIdentifier, String timestamp) {

        try {

            // As in run, a job may arrive in a fresh process before any screen has set this
            // context.
            if(TimerFunctions.getTimerFunctionsContext()==null){
                TimerFunctions.setTimerFunctionsContext(ctx);
            }

            List<String> StudyIds = StudyPrefs.readStudyIds(ctx);
            // A survey for a study that is no longer stored ends here without a notification. This
            // is how jobs still pending after stop are silenced.
            if (!StudyIds.contains(studyId)) {
                return;
            } else {
                Log.d(TAG, "New Survey Notification -- " + studyId + " " + surveyIdentifier + " " + controllerIdentifier);
            }


            // The global limits serve as defaults, and the controller's own trigger options
            // replace them when options are stored for it.
            int MAX_COUNT_PER_CONTROLLER_PER_DAY = Configuration.MAX_COUNT_PER_CONTROLLER_PER_DAY;
            int TIME_BETWEEN_SURVEYS_MIN = Configuration.TIME_BETWEEN_SURVEYS_MIN;

            Gson gson = new Gson();
            String jsonLoop = StudyPrefs.readTriggerDetails(ctx, controllerIdentifier);
            // An empty string counts as "no options stored", and the defaults then remain. A null
            // would throw in equals and land in the catch below, so no notification would be
            // shown.
            if(!jsonLoop.equals("")){
                TriggerOptions triggerOptions = gson.fromJson(jsonLoop, TriggerOptions.class);
                MAX_COUNT_PER_CONTROLLER_PER_DAY = triggerOptions.getMaxCountPerDay();
                TIME_BETWEEN_SURVEYS_MIN = triggerOptions.getMinTimeBetweenSurveys();
                Log.d(TAG, "MAX_COUNT_PER_CONTROLLER_PER_DAY in survey class: " + MAX_COUNT_PER_CONTROLLER_PER_DAY + " SurveyMin: " + TIME_BETWEEN_SURVEYS_MIN);
            }

            createQuestionnaireNotification(ctx, studyId, surveyIdentifier, controllerIdentifier, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the PendingIntent to start the Questionnaire activity and adds the survey data to the intent.
     * The surveyIdentifier is used to display the correct questionnaire configuration.
     *
     * @param surveyIdentifier Identifier of the questionnaire to display
     * @param timestamp        Time the survey was triggered
     * @return PendingIntent to start the Questionnaire activity
     */
    private static PendingIntent buildNotificationPendingIntent(Context ctx, String studyId, String surveyIdentifier, String controllerIdentifier, String timestamp, int promtNr) {
        // The extra keys must match those SurveyActivity reads. promptNr tells it which prompt was
        // tapped, with 1 for the first and 2 to 6 for reminders.
        Intent notificationIntent = new Intent(ctx, SurveyActivity.class);
        notificationIntent.putExtra("surveyIdentifier", surveyIdentifier);
        notificationIntent.putExtra("studyId", studyId);
        notificationIntent.putExtra("controllerIdentifier", controllerIdentifier);
        notificationIntent.putExtra("surveyTriggerTimestamp", timestamp);
        notificationIntent.putExtra("promptNr", promtNr);
        Log.d(TAG, "study studyactivity: studyIdentifier-var " + surveyIdentifier);
        // Request code 0 and FLAG_CANCEL_CURRENT cancel any earlier PendingIntent for this
        // activity, since extras do not count toward intent equality. Tapping an older
        // notification then does nothing, and only the newest survey's extras are delivered.
        return PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Creates the push notification to show on the phone using the NotificationCompat.Builder.
     * If a validity is configured the notification times out, otherwise it is cancelled when clicked.
     *
     * @param pendingIntent PendingIntent which starts the Questionnaire when the Notification is clicked
     */
    private static void createNotification(Context ctx, PendingIntent pendingIntent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);

        Notification notification;
        // A non-negative validity makes the notification time out, for example 600 s becomes
        // setTimeoutAfter(600,000 ms). This branch does not auto-cancel, so a tap leaves the
        // notification until the timeout; the other branch has no timeout and is removed on tap.
        if (Configuration.NOTIF_VALIDITY_SEC >= 0) {
            notification =
                    new NotificationCompat.Builder(ctx, Constants.CHANNEL_ID_SURVEY)
                            .setContentTitle(ctx.getString(R.string.notification_title))
                            .setContentText(ctx.getString(R.string.notification_text))
                            .setSmallIcon(R.drawable.ic_list_survey)
                            .setContentIntent(pendingIntent)
                            .setTimeoutAfter(Configuration.NOTIF_VALIDITY_SEC * 1000)
                            .build();
        } else {
            notification =
                    new NotificationCompat.Builder(ctx, Constants.CHANNEL_ID_SURVEY)
                            .setContentTitle(ctx.getString(R.string.notification_title))
                            .setContentText(ctx.getString(R.string.notification_text))
                            .setSmallIcon(R.drawable.ic_list_survey)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();
        }

        // The delete intent is set on the built object, so it applies to both branches and makes
        // the receiver learn when the user swipes the notification away.
        notification.deleteIntent = new AlarmManagerReceiver().createOnDismissedIntent(ctx);
        // The id is fixed, so each new survey notification replaces the one on screen, and at most
        // one from this method is visible at a time.
        notificationManager.notify(Constants.NOTIF_ID_SURVEY1, notification);
    }


    /**
     * Shows the survey notification and schedules the configured repeated notifications, each with a certain delay.
     * <p>
     * Request codes shall be unique otherwise the repeated notification would overwrite each other.
     */
    private static void createQuestionnaireNotification(Context ctx, String studyId, String surveyIdentifier, String controllerIdentifier, String timestamp) {
        PendingIntent pendingIntent = buildNotificationPendingIntent(ctx, studyId, surveyIdentifier, controllerIdentifier, timestamp, 1);

        // The two flags choose among four schedules, with delays counted from now. Take an
        // interval of 600 s and a repeat delay of 3,600 s. With interval prompting only, prompts
        // come at 0, 600 and 1,200 s (numbers 1 to 3). With repeating only, they come at 0 and
        // 3,600 s. With both, they come at 0, 600, 1,200, 3,600, 4,200 and 4,800 s (numbers 1 to
        // 6). With neither, only the first notification is shown.
        if (Configuration.NOTIF_PROMPTING_WITH_INTERVAL && !Configuration.NOTIF_REPEATING_A_PROMPT) {

            Log.d(TAG, "createQuestionnaireNotification: NOTIF_PROMPTING_WITH_INTERVAL");
            createNotification(ctx, pendingIntent);
            // Each reminder gets its own request code, which becomes its job id. Reusing a code
            // would make the later job replace the earlier one.
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_2, Configuration.NOTIF_PROMPTING_INTERVAL_SEC, surveyIdentifier, studyId, controllerIdentifier, 2);
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_3, Configuration.NOTIF_PROMPTING_INTERVAL_SEC * 2, surveyIdentifier, studyId, controllerIdentifier, 3);

        } else if (Configuration.NOTIF_REPEATING_A_PROMPT && !Configuration.NOTIF_PROMPTING_WITH_INTERVAL) {

            Log.d(TAG, "createQuestionnaireNotification: NOTIF_REPEATING_A_PROMPT");
            createNotification(ctx, pendingIntent);
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_2, Configuration.NOTIF_REPEAT_DELAY_SEC, surveyIdentifier, studyId, controllerIdentifier, 2);

        } else if (Configuration.NOTIF_PROMPTING_WITH_INTERVAL && Configuration.NOTIF_REPEATING_A_PROMPT) {

            Log.d(TAG, "createQuestionnaireNotification: NOTIF_PROMPTING_WITH_INTERVAL && NOTIF_REPEATING_A_PROMPT");
            createNotification(ctx, pendingIntent);
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_2, Configuration.NOTIF_PROMPTING_INTERVAL_SEC, surveyIdentifier, studyId, controllerIdentifier, 2);
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_3, Configuration.NOTIF_PROMPTING_INTERVAL_SEC * 2, surveyIdentifier, studyId, controllerIdentifier, 3);

            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_4, Configuration.NOTIF_REPEAT_DELAY_SEC, surveyIdentifier, studyId, controllerIdentifier, 4);
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_5, Configuration.NOTIF_REPEAT_DELAY_SEC + Configuration.NOTIF_PROMPTING_INTERVAL_SEC, surveyIdentifier, studyId, controllerIdentifier, 5);
            startRepeatedNotification(ctx, Constants.ALARM_MANAGER_REQ_CODE_NOTIF_6, Configuration.NOTIF_REPEAT_DELAY_SEC + Configuration.NOTIF_PROMPTING_INTERVAL_SEC * 2, surveyIdentifier, studyId, controllerIdentifier, 6);

        } else {
            createNotification(ctx, pendingIntent);
        }
    }

    /**
     * Starts a repeated notification by scheduling a job timeInSec in the future.
     *
     * @param alarmManagerRequestCode Job id of the scheduled job
     * @param timeInSec               Time in seconds when the repeated notification should be started.
     * @param surveyIdentifier        NotificationIdentifier
     */
    private static void startRepeatedNotification(Context ctx, int alarmManagerRequestCode, int timeInSec, String surveyIdentifier, String studyId, String controllerIdentifier, int promtNr) {

        // The request code is the job id. A new survey's reminder with the same code replaces a
        // reminder from the previous survey that is still pending.
        JobScheduler jobScheduler = ctx.getSystemService(JobScheduler.class);

        ComponentName serviceComponent = new ComponentName(ctx, SchedulerService.class);
        JobInfo.Builder builder = new JobInfo.Builder(alarmManagerRequestCode, serviceComponent);
        // The delay is computed in int milliseconds before it is widened to long. For 600 s the
        // job waits at least 600,000 ms and runs by 900,000 ms at the latest.
        builder.setMinimumLatency(timeInSec * 1000); // wait at least
        builder.setOverrideDeadline(
                (timeInSec * 1000 + 5 * 60 * 1000)); // maximum delay
        PersistableBundle bundle = new PersistableBundle();
        // The bundle marks a notification job and repeats the identifiers and prompt number. The
        // trigger timestamp is not part of it.
        bundle.putInt(Constants.ALARM_EXTRA, Constants.ALARM_NOTIFICATION);
        bundle.putString("surveyIdentifier", surveyIdentifier);
        bundle.putString("studyId", studyId);
        bundle.putString("controllerIdentifier", controllerIdentifier);
        bundle.putInt("promptNr", promtNr);
        builder.setExtras(bundle);

        JobInfo job = builder.build();
        jobScheduler.schedule(job);
    }

    /**
     * Restores the start date kept in SharedPref and then runs the study. A missing date, or one
     * DATE_FORMAT cannot parse, falls back to the current moment, so TimerFunctions always has a
     * start date before run.
     */
    public static void reInitStudy(Context ctx, SensQStudySchema study) {
        if (SharedPref.readStartDate(ctx) != null) {
            try {
                Calendar startCalendar = Calendar.getInstance();
                startCalendar.setTime(Constants.DATE_FORMAT.parse(SharedPref.readStartDate(ctx)));
                TimerFunctions.setsStartDate(startCalendar.getTime());
            } catch (Exception ex) {
                TimerFunctions.setsStartDate(Calendar.getInstance().getTime());
            }
        } else {
            TimerFunctions.setsStartDate(Calendar.getInstance().getTime());
        }

        StudyConfiguration.run(ctx);
    }

    /**
     * Undoes the runtime side of a study: it resets informed consent and sensor state, stops and
     * drops all controllers, and cancels the app's scheduled jobs. Stored study data is left
     * alone, which is stop's job.
     */
    public static void resetStudy() {

        // Reset static fields in configuration
        new InformedConsentConfiguration();
        // The next study builds its own sensors.
        SensorConfiguration.reset();

        // Controllers are stopped before the list is replaced. Otherwise they would keep running
        // with no reference left in Model to stop them later.
        if (Model.getInstance().getListOfControllers() != null) {
            for (Controller controller : Model.getInstance().getListOfControllers()) {
                controller.stopController();
            }
            Model.getInstance().initialiseListsOfControllers(new ArrayList<Controller>());
        }

        try{
            // JobScheduler.cancelAll removes every job this app scheduled, including the
            // start-date, reminder and randomised jobs. Without a TimerFunctions context the
            // NullPointerException is logged and all jobs stay scheduled.
            TimerFunctions.getTimerFunctionsContext().getSystemService(JobScheduler.class).cancelAll();
        }catch (NullPointerException e){
            Log.e(TAG,"Timerfunctions context is null");
        }
    }

    /**
     * For each stored study, this sets up sensors, builds and starts its controllers, and
     * schedules today's randomised survey jobs. These are eight textual and eight visual times,
     * and times already past are dropped when scheduled.
     */
    private static void initControllersForCurrentStudies(Context ctx) {

        List<String> existingStudyIds = StudyPrefs.readStudyIds(ctx);
        // The controllers of all stored studies, so that resetStudy stops every one of them.
        ArrayList<Controller> allControllers = new ArrayList<>();

        for (String storedStudyId : existingStudyIds) {
            SensQStudySchema s = StudyPrefs.readStudyById(ctx, storedStudyId);
            // After a restart the study's sensors are set up again (once per process).
            SensorConfiguration.getInstance(ctx, s);
            // Each call builds new controllers from the study's stored trigger configuration.
            ArrayList<Controller> studyControllers = TriggerConfiguration.getControllerConfiguration(ctx, s);
            Log.d(TAG, "ArrayList<Controller>: " + Arrays.deepToString(studyControllers.toArray()));
            allControllers.addAll(studyControllers);
            // Model gets a fresh copy of the accumulated list on each pass, so after the last
            // study it holds every study's controllers. The copy keeps later addAll calls from
            // changing the list Model holds.
            Model.getInstance().initialiseListsOfControllers(new ArrayList<>(allControllers));
            // The controllers start only after they are registered in Model, so resetStudy can
            // reach any controller that is running.
            for (Controller cont : studyControllers) {
                cont.start();
            }

            // Randomised trigger times for today, one per half hour between 13:00 and 19:00,
            // each at least 5 minutes after the previous one
            Random r = new Random();
            ArrayList<Date> visualTriggerDatesList = new ArrayList<>();
            ArrayList<Date> textualTriggerDatesList = new ArrayList<>();
            // This uses today's date and sets only hour and minute, so seconds carry over from
            // now. nextInt(30) adds 0 to 29 minutes, which puts this first slot between 13:00 and
            // 13:29.
            Calendar triggerDate1 = Calendar.getInstance();
            triggerDate1.set(Calendar.HOUR_OF_DAY,13);
            triggerDate1.set(Calendar.MINUTE,00);
            triggerDate1.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate1 = triggerDate1.getTime();
            Calendar triggerDate2 = Calendar.getInstance();
            triggerDate2.set(Calendar.HOUR_OF_DAY,13);
            triggerDate2.set(Calendar.MINUTE,30);
            triggerDate2.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate2 = triggerDate2.getTime();
            // The second time is redrawn until it lies at least 5 minutes after the first. For
            // example, a first time of 13:28 rejects 13:31 (distance 3) and accepts 13:33. Draws
            // from 13:34 on always pass, so the loop ends, and each later slot repeats this
            // against its predecessor.
            while (computeDistBetweenTimes(finalTriggerDate1,finalTriggerDate2)<5){
                triggerDate2.set(Calendar.HOUR_OF_DAY,13);
                triggerDate2.set(Calendar.MINUTE,30);
                triggerDate2.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate2 = triggerDate2.getTime();
            }

            Calendar triggerDate3 = Calendar.getInstance();
            triggerDate3.set(Calendar.HOUR_OF_DAY,14);
            triggerDate3.set(Calendar.MINUTE,00);
            triggerDate3.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate3 = triggerDate3.getTime();
            while (computeDistBetweenTimes(finalTriggerDate2,finalTriggerDate3)<5){
                triggerDate3.set(Calendar.HOUR_OF_DAY,14);
                triggerDate3.set(Calendar.MINUTE,00);
                triggerDate3.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate3 = triggerDate3.getTime();
            }
            Calendar triggerDate4 = Calendar.getInstance();
            triggerDate4.set(Calendar.HOUR_OF_DAY,14);
            triggerDate4.set(Calendar.MINUTE,30);
            triggerDate4.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate4 = triggerDate4.getTime();
            while (computeDistBetweenTimes(finalTriggerDate3,finalTriggerDate4)<5){
                triggerDate4.set(Calendar.HOUR_OF_DAY,14);
                triggerDate4.set(Calendar.MINUTE,30);
                triggerDate4.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate4 = triggerDate4.getTime();
            }

            Calendar triggerDate5 = Calendar.getInstance();
            triggerDate5.set(Calendar.HOUR_OF_DAY,15);
            triggerDate5.set(Calendar.MINUTE,00);
            triggerDate5.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate5 = triggerDate5.getTime();
            while (computeDistBetweenTimes(finalTriggerDate4,finalTriggerDate5)<5){
                triggerDate5.set(Calendar.HOUR_OF_DAY,15);
                triggerDate5.set(Calendar.MINUTE,00);
                triggerDate5.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate5 = triggerDate5.getTime();
            }
            Calendar triggerDate6 = Calendar.getInstance();
            triggerDate6.set(Calendar.HOUR_OF_DAY,15);
            triggerDate6.set(Calendar.MINUTE,30);
            triggerDate6.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate6 = triggerDate6.getTime();
            while (computeDistBetweenTimes(finalTriggerDate5,finalTriggerDate6)<5){
                triggerDate6.set(Calendar.HOUR_OF_DAY,15);
                triggerDate6.set(Calendar.MINUTE,30);
                triggerDate6.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate6 = triggerDate6.getTime();
            }

            Calendar triggerDate7 = Calendar.getInstance();
            triggerDate7.set(Calendar.HOUR_OF_DAY,16);
            triggerDate7.set(Calendar.MINUTE,00);
            triggerDate7.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate7 = triggerDate7.getTime();
            while (computeDistBetweenTimes(finalTriggerDate6,finalTriggerDate7)<5){
                triggerDate7.set(Calendar.HOUR_OF_DAY,16);
                triggerDate7.set(Calendar.MINUTE,00);
                triggerDate7.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate7 = triggerDate7.getTime();
            }
            Calendar triggerDate8 = Calendar.getInstance();
            triggerDate8.set(Calendar.HOUR_OF_DAY,16);
            triggerDate8.set(Calendar.MINUTE,30);
            triggerDate8.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate8 = triggerDate8.getTime();
            while (computeDistBetweenTimes(finalTriggerDate7,finalTriggerDate8)<5){
                triggerDate8.set(Calendar.HOUR_OF_DAY,16);
                triggerDate8.set(Calendar.MINUTE,30);
                triggerDate8.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate8 = triggerDate8.getTime();
            }

            Calendar triggerDate9 = Calendar.getInstance();
            triggerDate9.set(Calendar.HOUR_OF_DAY,17);
            triggerDate9.set(Calendar.MINUTE,00);
            triggerDate9.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate9 = triggerDate9.getTime();
            while (computeDistBetweenTimes(finalTriggerDate8,finalTriggerDate9)<5){
                triggerDate9.set(Calendar.HOUR_OF_DAY,17);
                triggerDate9.set(Calendar.MINUTE,00);
                triggerDate9.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate9 = triggerDate9.getTime();
            }
            Calendar triggerDate10 = Calendar.getInstance();
            triggerDate10.set(Calendar.HOUR_OF_DAY,17);
            triggerDate10.set(Calendar.MINUTE,30);
            triggerDate10.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate10 = triggerDate10.getTime();
            while (computeDistBetweenTimes(finalTriggerDate9,finalTriggerDate10)<5){
                triggerDate10.set(Calendar.HOUR_OF_DAY,17);
                triggerDate10.set(Calendar.MINUTE,30);
                triggerDate10.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate10 = triggerDate10.getTime();
            }

            Calendar triggerDate11 = Calendar.getInstance();
            triggerDate11.set(Calendar.HOUR_OF_DAY,18);
            triggerDate11.set(Calendar.MINUTE,00);
            triggerDate11.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate11 = triggerDate11.getTime();
            while (computeDistBetweenTimes(finalTriggerDate10,finalTriggerDate11)<5){
                triggerDate11.set(Calendar.HOUR_OF_DAY,18);
                triggerDate11.set(Calendar.MINUTE,00);
                triggerDate11.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate11 = triggerDate11.getTime();
            }
            Calendar triggerDate12 = Calendar.getInstance();
            triggerDate12.set(Calendar.HOUR_OF_DAY,18);
            triggerDate12.set(Calendar.MINUTE,30);
            triggerDate12.add(Calendar.MINUTE,r.nextInt(30));
            Date finalTriggerDate12 = triggerDate12.getTime();
            while (computeDistBetweenTimes(finalTriggerDate11,finalTriggerDate12)<5){
                triggerDate12.set(Calendar.HOUR_OF_DAY,18);
                triggerDate12.set(Calendar.MINUTE,30);
                triggerDate12.add(Calendar.MINUTE,r.nextInt(30));
                finalTriggerDate12 = triggerDate12.getTime();
            }

            // Slots 1 to 3 and 7 to 9 go to the visual questionnaire, and slots 4 to 6 and 10 to
            // 12 go to the textual one, so six random times each.
            visualTriggerDatesList.add(finalTriggerDate1);
            visualTriggerDatesList.add(finalTriggerDate2);
            visualTriggerDatesList.add(finalTriggerDate3);
            textualTriggerDatesList.add(finalTriggerDate4);
            textualTriggerDatesList.add(finalTriggerDate5);
            textualTriggerDatesList.add(finalTriggerDate6);
            visualTriggerDatesList.add(finalTriggerDate7);
            visualTriggerDatesList.add(finalTriggerDate8);
            visualTriggerDatesList.add(finalTriggerDate9);
            textualTriggerDatesList.add(finalTriggerDate10);
            textualTriggerDatesList.add(finalTriggerDate11);
            textualTriggerDatesList.add(finalTriggerDate12);

            // Four fixed times at 16:40, 16:45, 16:50 and 16:55 are added on top. The first two
            // are textual and the last two visual, which gives eight jobs per questionnaire in
            // total.
            Calendar manualDate1 = Calendar.getInstance();
            manualDate1.set(Calendar.HOUR_OF_DAY, 16);
            manualDate1.set(Calendar.MINUTE, 40);
            Date testDate1 = manualDate1.getTime();
            Calendar manualDate2 = Calendar.getInstance();
            manualDate2.set(Calendar.HOUR_OF_DAY, 16);
            manualDate2.set(Calendar.MINUTE, 45);
            Date testDate2 = manualDate2.getTime();
            Calendar manualDate3 = Calendar.getInstance();
            manualDate3.set(Calendar.HOUR_OF_DAY, 16);
            manualDate3.set(Calendar.MINUTE, 50);
            Date testDate3 = manualDate3.getTime();
            Calendar manualDate4 = Calendar.getInstance();
            manualDate4.set(Calendar.HOUR_OF_DAY, 16);
            manualDate4.set(Calendar.MINUTE, 55);
            Date testDate4 = manualDate4.getTime();

            textualTriggerDatesList.add(testDate1);
            textualTriggerDatesList.add(testDate2);
            visualTriggerDatesList.add(testDate3);
            visualTriggerDatesList.add(testDate4);


            String studyId = s.get_id();

            // These identifiers are sent in every job bundle as the survey and controller ids, so
            // they must match the stored study's questionnaire and trigger names.
            String textualQuestionnaireId = "ESMQuestionnaireTextual";
            String visualQuestionnaireId = "ESMQuestionnaireVisual";
            String textualTriggerId = "randomisedTriggerTextual";
            String visualTriggerId = "randomisedTriggerVisual";

            // Times already past are dropped inside startNotificationJob. Run at 15:10, for
            // example, slots 1 to 4 and possibly 5 are skipped; run after 19:00, only nothing is
            // scheduled.
            for (Date date : textualTriggerDatesList) {
                Calendar taskDate = Calendar.getInstance();
                taskDate.setTime(date);
                startNotificationJob(ctx, taskDate.getTimeInMillis(), textualQuestionnaireId,studyId,textualTriggerId);
            }
            for (Date date : visualTriggerDatesList) {
                Calendar taskDate = Calendar.getInstance();
                taskDate.setTime(date);
                startNotificationJob(ctx, taskDate.getTimeInMillis(), visualQuestionnaireId,studyId,visualTriggerId);
            }

        }
    }

    /**
     * Schedules one randomised-time survey job at an absolute time, given in milliseconds since
     * the epoch. A time in the past is ignored, and a delay of exactly zero is still scheduled.
     */
    private static void startNotificationJob(Context ctx, long timeInMillis, String questId, String studyId, String controllerIdentifier) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        long delayInMillis = calendar.getTimeInMillis() - System.currentTimeMillis();
        if (delayInMillis < 0) {
            Log.d(TAG, "Time is in the past and will not be scheduled");
            return;
        }

        Log.d(TAG, "Alarm set at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + " in " + delayInMillis / 1000 / 60 + " Minutes ");
        JobScheduler jobScheduler = ctx.getSystemService(JobScheduler.class);

        // The job id starts at 500 plus the number of pending jobs, for example 503 with 3 pending
        // jobs, and moves on past ids still pending, since JobScheduler would replace that job.
        // This class also uses ids 100 and 102–106.
        int i = 500 + (jobScheduler.getAllPendingJobs().size()  );
        // getPendingJob returns null for a free id, so the loop stops at the first id without a
        // pending job.
        while (jobScheduler.getPendingJob(i) != null) {
            i++;
        }
        ComponentName serviceComponent = new ComponentName(ctx, SchedulerService.class);
        JobInfo.Builder builder = new JobInfo.Builder(i, serviceComponent);
        builder.setMinimumLatency(delayInMillis);
        builder.setOverrideDeadline(
                (delayInMillis + 5 * 60 * 1000)); // Maximum delay
        // NETWORK_TYPE_ANY makes the job wait for a connection. The override deadline still forces
        // it to run five minutes after the target time even without one.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        if (Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.O) {
            // setRequiresBatteryNotLow exists only from API 26, hence the version check; false
            // places no battery requirement on the job.
            builder.setRequiresBatteryNotLow(false);
        }
        PersistableBundle bundle = new PersistableBundle();
        // The job is marked as the randomised-time kind. It carries no prompt number, unlike
        // reminder jobs.
        bundle.putInt(Constants.ALARM_EXTRA, Constants.ALARM_RANDOMISED_TIME);
        bundle.putString("surveyIdentifier", questId);
        bundle.putString("controllerIdentifier", controllerIdentifier);
        bundle.putString("studyId", studyId);
        builder.setExtras(bundle);

        JobInfo job = builder.build();

        jobScheduler.schedule(job);
    }
    /**
     * Returns the minutes from firstTime to secondTime using only the hour and minute fields,
     * ignoring date and seconds. For example, 13:50 to 14:02 gives 1×60 − 48 = 12, and a second
     * time earlier in the day gives a negative value.
     */
    private static int computeDistBetweenTimes(Date firstTime, Date secondTime) {
        Calendar time1 = Calendar.getInstance();
        time1.setTime(firstTime);
        Calendar time2 = Calendar.getInstance();
        time2.setTime(secondTime);

        int distHour = time2.get(Calendar.HOUR_OF_DAY) - time1.get(Calendar.HOUR_OF_DAY);
        int distMin = time2.get(Calendar.MINUTE) - time1.get(Calendar.MINUTE);
        return distHour*60 + distMin;
    }
}
