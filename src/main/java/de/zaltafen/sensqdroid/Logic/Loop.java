/*
 * Runs one step of a survey-prompting chain. A Model notifies each Loop through update, and the
 * Loop stores the Model's current state for its loopType in entryValue. The time-based types start
 * a worker thread directly. Every other type is value-based: it starts only when entryValue equals
 * loopValue, the incoming trigger is its lastLoop, and the validity window has not passed. The
 * worker thread's run picks one of three paths: a date poll, a daily-time poll, or a value-based
 * loop that asks Trigger to start surveys while the constraints hold. When a value-based loop
 * ends, it either hands itself to nextLoop through setIncomingTrigger or calls controller.start(),
 * and the flags it shares with the notifying thread are reset.
 */
package de.zaltafen.sensqdroid.Logic;

import android.util.Log;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.Configuration.StudyConfiguration;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.Study.TriggerOptions;
import de.zaltafen.sensqdroid.System.ForegroundService;

import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Acts as an Observer so the Model can push state changes, and as a Runnable so start() can run
 * the selected path on its own thread.
 */
public class Loop implements Observer, Runnable {
    private static final String TAG = "Trigger";

    /**
     * loopActive is volatile because update and setIncomingTrigger write it on the caller's thread
     * while valueBasedLoop reads it in its while condition on the worker thread. The two prompted
     * flags record whether the current run already prompted on entering or on leaving.
     */
    private volatile boolean loopActive = false, enteringPrompted = false, leavingPrompted = false;
    /**
     * entryValue is the latest state read from the Model for loopType, and loopValue is the state
     * this loop waits for. promptOn chooses the mode: "entering", "leaving", or null for interval
     * prompting.
     */
    private String loopType = null, loopValue = null, promptOn = null,
            entryValue = null; // Beispielwert: entering (Home) / leaving (Home), value, computed, recurrent...
    /**
     * intervalMin and plusMinusMin feed calcNewInterval when promptOn is null. intervalSec is the
     * pause between checks when promptOn is set. A validityInMin of 0 means unlimited.
     * remainingMin carries minutes subtracted from one interval into the next.
     */
    private int intervalSec = 0, intervalMin = 0, plusMinusMin = 0, validityInMin = 0,
            remainingMin = 0; // Beispielwert: 15min ± 5min
    /**
     * The date is read by the TimeAtStart, TimeAtEnd and TimeAtDate paths; run overwrites it for
     * the first two.
     */
    private SensQDate date = null;
    /**
     * Only the DailyTime path reads this time.
     */
    private Time time = null;
    /**
     * When this loop ends it passes itself to nextLoop as the incoming trigger. isLoopActivated
     * accepts an incoming trigger only if it is the same object as lastLoop.
     */
    private Loop nextLoop = null, lastLoop = null, incomingTrigger = null;
    /**
     * Set in setIncomingTrigger; it is the start of the validity window checked by
     * loopValidityExpired.
     */
    private Date timestampIncomingLoop = null;
    private Trigger trigger = null;
    private Constraints constraints= null;
    private LocalTimeConstraints localTimeConstraints = null;
    private Controller controller = null;

    /**
     * For date loops, decides whether a date that has already passed still starts a survey (true)
     * or makes the poll give up (false).
     */
    private boolean required = false;

    /**
     * Each constructor only stores its arguments. Fields it does not take keep their defaults
     * (null, 0, false), and null constraint objects count as satisfied in checkAllConstraints.
     */
    public Loop(String loopType) {
        this.loopType = loopType;
    }

    public Loop(String loopType, int intervalMin, int plusMinusMin, Constraints constraints) {
        this.loopType = loopType;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.constraints = constraints;
    }

    public Loop(String loopType, int intervalMin, int plusMinusMin, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, int intervalMin, int plusMinusMin, Constraints constraints, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.constraints = constraints;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, int intervalMin, int plusMinusMin) {
        this.loopType = loopType;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
    }

    /**
     * required is a boxed Boolean here, so passing null throws NullPointerException when it is
     * unboxed into the field.
     */
    public Loop(String loopType, SensQDate date, Boolean required)
    {
        this.loopType = loopType;
        this.date = date;
        this.required = required;
    }

    public Loop(String loopType, SensQDate date, boolean required, Constraints constraints)
    {
        this.loopType = loopType;
        this.date = date;
        this.required = required;
        this.constraints = constraints;
    }

    public Loop(String loopType, SensQDate date, boolean required, LocalTimeConstraints localTimeConstraints)
    {
        this.loopType = loopType;
        this.date = date;
        this.required = required;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, SensQDate date, boolean required, Constraints constraints, LocalTimeConstraints localTimeConstraints)
    {
        this.loopType = loopType;
        this.date = date;
        this.required = required;
        this.constraints = constraints;
        this.localTimeConstraints = localTimeConstraints;
    }

    /**
     * A date loop built without a required flag counts as required, so a passed date still
     * prompts.
     */
    public Loop(String loopType, SensQDate date)
    {
        this.loopType = loopType;
        this.date = date;
        this.required = true;
    }

    /**
     * The time constructors set required to false, but timeBasedLoopTime never reads it.
     */
    public Loop(String loopType, Time time, Constraints constraints) {
        this.loopType = loopType;
        this.time = time;
        this.required = false;
        this.constraints = constraints;
    }

    public Loop(String loopType, Time time, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.time = time;
        this.required = false;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, Time time, Constraints constraints, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.time = time;
        this.required = false;
        this.constraints = constraints;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, Time time) {
        this.loopType = loopType;
        this.time = time;
        this.required = false;
    }

    // loopType and constraints
    public Loop(String loopType, Constraints constraints) {
        this.loopType = loopType;
        this.constraints = constraints;
    }

    // loopType, constraints and local time constraints
    public Loop(String loopType, Constraints constraints, LocalTimeConstraints timeconstraints) {
        this.loopType = loopType;
        this.constraints = constraints;
        this.localTimeConstraints = timeconstraints;
    }

    // loopType and local time constraints
    public Loop(String loopType, LocalTimeConstraints timeconstraints) {
        this.loopType = loopType;
        this.localTimeConstraints = timeconstraints;
    }


    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, Constraints constraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.constraints = constraints;
    }

    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, Constraints constraints, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.constraints = constraints;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
    }

    /**
     * A nonzero validityInMin limits how many minutes after setIncomingTrigger this loop may still
     * start.
     */
    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, int validityInMin) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.validityInMin = validityInMin;
    }

    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, int validityInMin, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.validityInMin = validityInMin;
        this.localTimeConstraints = localTimeConstraints;
    }

    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, Constraints constraints, int validityInMin) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.constraints = constraints;
        this.validityInMin = validityInMin;
    }

    public Loop(String loopType, String loopValue, int intervalMin, int plusMinusMin, Constraints constraints, int validityInMin, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.intervalMin = intervalMin;
        this.plusMinusMin = plusMinusMin;
        this.constraints = constraints;
        this.validityInMin = validityInMin;
        this.localTimeConstraints = localTimeConstraints;
    }

    // loopType, loopValue, intervalSec and constraints
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec, Constraints constraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.constraints = constraints;
    }

    // loopType, loopValue, intervalSec, constraints and validity in minutes
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec, Constraints constraints, int validityInMin) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.constraints = constraints;
        this.validityInMin = validityInMin;
    }

    // loopType, loopValue, intervalSec, constraints, validity in minutes and local time constraints
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec, Constraints constraints, int validityInMin, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.constraints = constraints;
        this.validityInMin = validityInMin;
        this.localTimeConstraints = localTimeConstraints;
    }

    // loopType, loopValue, intervalSec and local time constraints
   public Loop(String loopType, String loopValue, String promptOn, int intervalSec, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.localTimeConstraints = localTimeConstraints;
    }

    // loopType, loopValue, intervalSec, constraints and local time constraints
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec, Constraints constraints, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.constraints = constraints;
        this.localTimeConstraints = localTimeConstraints;
    }

   // Constructor for Loops with prompt on and interval in seconds
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
    }

    // Constructor for Loops with prompt on and interval in seconds and validity in minutes
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec, int validityInMin) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.validityInMin = validityInMin;
    }

    // Constructor for Loops with prompt on and interval in seconds, validity in minutes and local time constraints
    public Loop(String loopType, String loopValue, String promptOn, int intervalSec, int validityInMin, LocalTimeConstraints localTimeConstraints) {
        this.loopType = loopType;
        this.loopValue = loopValue;
        this.promptOn = promptOn;
        this.intervalSec = intervalSec;
        this.validityInMin = validityInMin;
        this.localTimeConstraints = localTimeConstraints;
    }

    /**
     * Leaves every field at its default; only code inside this class can call it.
     */
    private Loop() {}

    /**
     * Synchronized so that concurrent calls from update and setIncomingTrigger cannot both see
     * loopActive as false and start two threads. No time-based path resets loopActive, so a
     * time-based loop starts at most once per instance unless setLoopActive(false) is called.
     */
    private synchronized void checkLoopType() {
        Log.d(TAG, "trigger: checkLoopType: ");
        if (loopType.equals("TimeRandomised") || loopType.equals("TimeAtStart") || loopType.equals("TimeAtEnd") || loopType.equals("DailyTime") || loopType.equals("TimeAtDate")) {
            Log.d(TAG, "checkLoopType: looptype = TYPE RANDOMISED or TYPE_TIMEBASED_*");
            if (!loopActive)
                start();
        } else {
            Log.d(TAG, "checkLoopType: not TYPE RANDOMISED or TYPE_TIMEBASED_* -> call checkLoopConditions");
            checkLoopConditions();
        }
    }

    // Checks for value-based loops if they should be started or stopped
    private void checkLoopConditions() {
        // A null entryValue means the Model has not reported a state yet. An active loop ignores
        // notifications here, because its running thread watches entryValue itself.
        if (entryValue != null && !loopActive) {
            Log.d(TAG, "valueBasedLoop randomisedLoop checkLoopConditions: !loopActive "+ loopValue);
            // The state must match and the chain must have reached this loop through lastLoop;
            // either one alone does not start it.
            if (entryValue.equals(loopValue) && isLoopActivated()) {
                if (!loopValidityExpired())
                {
                    this.loopActive = true;
                    start();
                    Log.d(TAG, "valueBasedLoop randomisedLoop checkLoopConditions: START THREAD");
                }
                else
                {
                    // On an expired window the loop does not start and is not handed to nextLoop;
                    // control goes back to the controller instead.
                    Log.d(TAG, "valueBasedLoop randomisedLoop checkLoopConditions: Loop validity expired");
                    loopActive = false;
                    incomingTrigger = null;
                    controller.start();
                }
            }
        }
    }

    // Checks if loop validity is expired (or if validity is unlimited)
    private boolean loopValidityExpired()
    {
        // Example: an incoming trigger at 10:00 with a validity of 30 minutes expires at 10:30.
        // Because after() is strict, 10:30 itself still counts as valid and 10:31 does not.
        if (validityInMin == 0)
            return false;
        // This relies on timestampIncomingLoop having been set by setIncomingTrigger before the
        // check.
        Calendar cal = Calendar.getInstance();
        cal.setTime(timestampIncomingLoop);
        cal.add(Calendar.MINUTE, validityInMin);
        Date expirationTime = cal.getTime();
        Date currentTime = Calendar.getInstance().getTime();
        return currentTime.after(expirationTime);
    }

    // TODO: Check for correct activation
    // Checks if a value-based loop is correctly connected to the incoming trigger/container
    private boolean isLoopActivated ()
    { return this.incomingTrigger == this.lastLoop; }

    // Start loop in Thread
    private void start() {
        // loopActive is set before the thread starts, so a notification that arrives during
        // startup already finds the loop active.
        loopActive = true;
        Thread thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        // Add loop to list of running loops in foreground service (do nothing if foreground service is not running):
        if (ForegroundService.getInstance() != null) {
            ForegroundService.getInstance().addRunningLoop(this);
        }
    }

    // start time-based loops immediately
    public void run() {
        // Dispatches by loopType, and any unlisted type takes the value-based path. For
        // TimeRandomised the thread returns at once, but loopActive stays true.
        switch(loopType) {
            case "TimeAtStart":
                // The date comes from the study start, and required is forced to true so that a
                // start date already in the past still prompts once.
                date = new SensQDate(TimerFunctions.getsStartDate());
                required = true; // satisfied if the study has started
                Log.d("run", "created start date for TYPE_TIMEBASED_ATSTART and start timeBasedLoopDate: " + date.toString());
                timeBasedLoopDate();
                break;
            case "TimeAtEnd" :
                // study duration in days, minus 60 minutes to avoid interferences when exiting the study
                date = new SensQDate(TimerFunctions.getsStartDate()).plusDays(Configuration.STUDY_DURATION_DAYS).minusMinutes(Configuration.DEFAULT_MINUTES_BETWEEN_ENDOFSTUDY_AND_ATEND_LOOP);
                required = true; // satisfied if the study is over (cannot start after end of study)
                Log.d("run", "created end date for TYPE_TIMEBASED_ATEND and start timeBasedLoopDate: " + date.toString());
                timeBasedLoopDate();
                break;
            case "DailyTime":
                timeBasedLoopTime();
                break;
            case "TimeAtDate":
                timeBasedLoopDate();
                break;
            case "TimeRandomised":
                break;
            default:
                valueBasedLoop();
                break;
        }
    }

    // Used for Date-based Loops
    // todo if required = false and date is passed -> do nothing (createLoopList...?) (no catch-up)
    // todo if required = true and date is passed -> start loop at next morning?
    private void timeBasedLoopDate () {
        // For TimeAtDate the date must come from a constructor; TimeAtStart and TimeAtEnd set it
        // in run just before this call.
        if (date == null) {
            throw new IllegalArgumentException("SensQDate must not be null!");
        }
        // Fulfilment is stored in the Model under the controller identifier. If the loop is
        // already fulfilled, the while loop is skipped and only the bookkeeping after it runs.
        boolean fulfilled = Model.getInstance().isFullfilled(controller.getIdentifier());
        // Polls every 55 seconds. The loop ends when the date fires, when a passed date is caught
        // up or dropped, or when the study period is over.
        while(!fulfilled) {
            Log.d("loop", "timeBasedLoopDate: in while loop");
            if (date.isNow() ) {
                Log.d("loop", "timeBasedLoopDate: isNow=true -> set fulfilled to true and start survey");
                fulfilled = true;
                startSurvey();
            } else if (date.diffFromNow() > 0 && required) { // todo include study period!
                Log.d("loop", "timeBasedLoopDate: date passed and required=true -> set fulfilled to true and start survey");
                fulfilled = true;
                startSurvey();
            } else {
                // A passed, non-required date breaks without a survey. fulfilled stays false, so
                // the Model is not updated and the loop is not removed from the foreground
                // service.
                if (date.diffFromNow() > 0 && !required) {
                    Log.d("loop", "timeBasedLoopDate: date passed and required=false or study period is over-> break");
                    break;
                }
                // The study period is checked only when the date has not fired, and it stops the
                // whole study configuration before leaving.
                if (!TimerFunctions.studyPeriodRunning()) {
                    StudyConfiguration.stop(TimerFunctions.getTimerFunctionsContext());
                    break;
                }
            }
            TimerFunctions.pauseSec(55);
        }
        // Recording fulfilment lets a later run of the same controller skip straight past the
        // poll.
        if (fulfilled) {
            Model.getInstance().addToFullfilledTimeLoops(controller.getIdentifier());
            // Remove loop from list of running loops in foreground service (do nothing if foreground service is not running):
            if (ForegroundService.getInstance() != null) {
                ForegroundService.getInstance().removeRunningLoop(this);
            }
        }
    }


    private void timeBasedLoopTime () {
        // Only loops built with a Time reach this path; without one the thread ends with this
        // exception.
        if (time == null) {
            throw new IllegalArgumentException("Time must not be null!");
        }
        // Runs until the study period ends. Each poll where the time matches and the constraints
        // hold starts a survey, so the loop can prompt once a day.
        while(true) {
            Log.d("loop", "timeBasedLoopTime: in while loop");
            // start loop if time is now and all constraints are fulfilled:
            if (this.time.isNow() && this.checkAllConstraints()) {
                Log.d("loop", "timeBasedLoopTime: isNow=true");
                startSurvey();
            // if the study is over, break the while loop and remove it from the list of running loops:
            } else if (!TimerFunctions.studyPeriodRunning()) {
                Log.d("loop", "timeBasedLoopTime: study period is over -> break");
                StudyConfiguration.stop(TimerFunctions.getTimerFunctionsContext());
                // Remove loop from list of running loops in foreground service (do nothing if foreground service is not running):
                if (ForegroundService.getInstance() != null) {
                    ForegroundService.getInstance().removeRunningLoop(this);
                }
                return;
            }
            TimerFunctions.pauseSec(55);
        }
    }

    /**
     * Returns the next wait in minutes. With no jitter it is intervalMin. Otherwise it is
     * intervalMin minus a random diff in [0, plusMinusMin] plus the carried remainingMin, redrawn
     * until it reaches minDist. Example: intervalMin 15, plusMinusMin 5, remainingMin 0, minDist
     * 12. Drawing diff 4 gives 11, which is too short, so it draws again; diff 2 gives 13 and sets
     * remainingMin to 2, so the next wait falls in 12..17.
     */
    private int calcNewInterval()
    {
        Random r = new Random();
        int minDist = Configuration.TIME_BETWEEN_SURVEYS_MIN; // default value  // todo choose default value
        // retrieve number of min between surveys from saved trigger options:
        String triggerOptions = StudyPrefs.readTriggerDetails(TimerFunctions.getTimerFunctionsContext(), controller.getIdentifier());
        // Saved trigger options are per controller identifier. An empty string means none are
        // saved, and the configured default stays.
        if (!triggerOptions.isEmpty()) {
            Gson gson = new Gson(); // todo add builder maybe
            TriggerOptions triggerOptionsObject = gson.fromJson(triggerOptions, TriggerOptions.class);
            minDist = triggerOptionsObject.getMinTimeBetweenSurveys();
        }
        int interval = 0;
        // With no jitter, remainingMin is neither used nor changed.
        if (plusMinusMin == 0) {
            interval = intervalMin;
        } else {
            int diff;
            // Draws again until the wait reaches minDist. The largest possible wait is intervalMin
            // + remainingMin, when diff is 0, so if minDist is above that, that largest wait is
            // taken.
            do {
                // The bound plusMinusMin + 1 makes plusMinusMin itself a possible draw. A negative
                // plusMinusMin gives a bound of 0 or less, and nextInt throws
                // IllegalArgumentException.
                diff = r.nextInt(plusMinusMin + 1);
                interval = intervalMin - diff + remainingMin;
            } while (interval < minDist && diff > 0);

            // the minutes subtracted now are added to the next interval
            remainingMin = diff;
        }
        return interval;
    }

    /**
     * Runs on the worker thread while the state matches and the loop is active. In entering mode
     * it prompts once; if the constraints fail, it retries on each pass after intervalSec. In null
     * mode it waits a jittered interval and then prompts. Once the state leaves loopValue or the
     * loop is deactivated, leaving mode prompts, and endLoopProcedure routes the chain.
     */
    private void valueBasedLoop(){
        Log.d(TAG, "valueBasedLoop: "+loopValue);
        while (loopValue.equals(entryValue) && loopActive) {
            if ("entering".equals(promptOn) && !enteringPrompted) {
                if(checkAllConstraints()) {
                    startSurvey();
                    enteringPrompted = true;
                    // When the next loop is a different loop, the chain is handed on right after
                    // the entering prompt, and this run ends here.
                    if (this != nextLoop) {
                        TimerFunctions.pauseSec(1); // this pause is for time trigger order tests
                        /// the pause is needed so that time-based loops can be executed first in order to create the correct entries in the DB
                        Log.d(TAG, "valueBasedLoop: this != nextloop");
                        endLoopProcedure();
                        return;
                    }
                }
            }
            if (promptOn == null) {//TODO: need to be checked
                int interval = calcNewInterval();
                Log.d(TAG, "valueBasedLoop: calcNewInterval: "+ interval);
                // Converts minutes to seconds; for example, a 13-minute interval pauses 780
                // seconds.
                TimerFunctions.pauseSec(interval*60);
                if(checkAllConstraints()) {
                    // Checked again because the state may have changed during the long pause; a
                    // stale match would prompt after the user has left the state.
                    if(loopValue.equals(entryValue)) {
                        startSurvey();
                    }
                }
            }else {
                TimerFunctions.pauseSec(intervalSec);
            }
            Log.d(TAG, "valueBasedLoop run Method: !!!!!!!!!!!!!!!!! --LoopValue: "+loopValue );
        }
        // Also runs when setLoopActive(false) ends the while loop while the state still matches,
        // so a deactivated leaving loop can still prompt.
        if ("leaving".equals(promptOn) ) {
            if(checkAllConstraints()){
                Log.d(TAG, "valueBasedLoop:promptOnLeaving - TRUE");
                startSurvey();
                leavingPrompted = true;
            }

        }
                  endLoopProcedure(); // end the procedure in all prompted-on cases
    }

    /**
     * Does nothing when no Trigger is set. Otherwise it passes this loop, the controller
     * identifier and the current timestamp string.
     */
    private void startSurvey() {
        Log.d(TAG, "value-based loop and randomisedLoop: startSurvey: trigger");
        if(trigger != null) trigger.startSurvey(this, controller.getIdentifier(), TimerFunctions.getCurrentTimeStampString()); // TODO: this is called too often! Remove and place elsewhere?
    }

    /**
     * Clears the active flag and the incoming trigger so the next notification can reactivate the
     * loop. In entering or leaving mode without a prompt, control returns to controller.start().
     * Otherwise the chain moves on, which needs nextLoop to be set. setIncomingTrigger runs
     * nextLoop's checkLoopType on this worker thread before the flags below are reset.
     */
    private void endLoopProcedure() {
        this.loopActive = false;
        this.incomingTrigger = null;
        // todo hallo save container itself to db: state = loopIdentifier.getEntryValue, entered = loopIdentifier.enteredTS, left = now, loopValue = loopIdentifier.loopValue
        // todo: IDEA -> maybe interpretation of entered and left timestamps could be done in the (not yet existent) container strategy (each container gets its own strategy depending on its settings)!
        if ("entering".equals(promptOn)) {
            if (!enteringPrompted) {
                controller.start();
            } else {
                nextLoop.setIncomingTrigger(this);
            }
        } else if ("leaving".equals(promptOn)) {
            if (!leavingPrompted) {
                controller.start();
            } else {
                nextLoop.setIncomingTrigger(this);
            }
        } else {
            nextLoop.setIncomingTrigger(this);
        }
        // The flags are reset only after the hand-over, so the next activation begins with no
        // prompt recorded.
        enteringPrompted = false;
        leavingPrompted = false;
    }

    /**
     * All three checks must pass. The global study constraints are always evaluated, and missing
     * local or local-time constraint objects count as satisfied.
     */
    private boolean checkAllConstraints() {
        // Check Global Study constraints and Local loop Constraints
        boolean globalConstraints = TimerFunctions.checkGlobalConstraints();
        boolean localConstraints;
        if(constraints == null) {
            localConstraints = true;
        }else {
            localConstraints = constraints.checkLocalConstraints();
            Log.d(TAG, "checkAllConstraints: check Local constraints --LoopValue: "+loopValue);
        }

        boolean localTimeConstraints;
        if(this.localTimeConstraints == null) {
            localTimeConstraints = true;
        }else {
            localTimeConstraints = this.localTimeConstraints.checkLocalTimeConstraints();
        }
        boolean allConstrains = false;
        if(globalConstraints && localConstraints && localTimeConstraints)allConstrains=true;
        return allConstrains;
    }

    // called from Model
    public void update(Observable observable, Object arg) {
        if(observable instanceof Model) {
            entryValue = Model.getInstance().getState(this.loopType);
            checkLoopType();
        }
    }

    public String getLoopType() {
        return loopType;
    }

    public void setLoopType(String loopType) {
        this.loopType = loopType;
    }

    public String getLoopValue() {
        return loopValue;
    }
    public void setLoopValue(String loopValue) { this.loopValue = loopValue; }

    public String getPromptOn(){
        return promptOn;
    }

    public void setPromptOn(String promptOn) {this.promptOn = promptOn; }

    public int getIntervalSec() { return intervalSec; }
    public void setIntervalSec(int sec) { intervalSec = sec; }

    public int getIntervalMin() { return intervalMin; }
    public void setIntervalMin(int min) { this.intervalMin = min; }

    public int getPlusMinusMin() { return plusMinusMin; }
    public void setPlusMinusMin(int min) { this.plusMinusMin = min; }

    public int getValidityInMin() { return validityInMin; }

    public void setValidityInMin(int validityInMin) { this.validityInMin = validityInMin; }

    /**
     * The loop given here receives this one through setIncomingTrigger when a value-based run
     * ends.
     */
    public void setNextLoop(Loop nextLoop) {
        this.nextLoop = nextLoop;
    }

    public Loop getNextLoop() { return nextLoop; }

    /**
     * isLoopActivated compares the incoming trigger against this reference.
     */
    public void setLastLoop(Loop lastLoop) { this.lastLoop = lastLoop; }

    public Loop getLastLoop() { return lastLoop; }

    public Loop getIncomingTrigger() {
        return incomingTrigger;
    }

    /**
     * Records which loop handed over and when, which starts the validity window, and then
     * re-evaluates at once on the caller's thread.
     */
    public void setIncomingTrigger(Loop incomingTrigger) {
        Log.d(TAG, "valueBasedLoop setIncomingTrigger: trigger: SET INCOMING TRIGGER -- " + loopType);
        Log.d(TAG, "valueBasedLoop setIncomingTrigger: ");
        this.incomingTrigger = incomingTrigger;
        this.timestampIncomingLoop = Calendar.getInstance().getTime();
        checkLoopType();
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public void setTrigger(Trigger trigger) {
        this.trigger = trigger;
    }
    public Constraints getConstraints() {
        return constraints;
    }
    public LocalTimeConstraints getLocalTimeConstraints() {
        return localTimeConstraints;
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Setting false makes a running valueBasedLoop leave its while loop after its current pause,
     * and lets checkLoopType start a time-based loop again.
     */
    public void setLoopActive(boolean active) {
        loopActive = active;
    }

    /**
     * Seeds the minutes that the next calcNewInterval adds to its wait when plusMinusMin is
     * nonzero.
     */
    public void setRemainingMin(int remainingMin)
    {
        this.remainingMin = remainingMin;
    }

    // no-op
    public void setComputedDate(String computedDate) {}

}
