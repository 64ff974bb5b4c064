/*
 * Turns a parsed study's adaptive triggers into runtime objects: for each trigger entry it finds
 * the task linked to it and splits the trigger's constraints into time windows and sensor
 * constraints. It then builds a Loop whose constructor overload depends on the loop type and on
 * which kinds of constraint are present. Each built Loop is registered as an observer of the
 * shared Model, passed to a new Trigger with the task name and study id, and wrapped in its own
 * Controller. Along the way the method overwrites static sensor thresholds in Configuration and
 * stores per-trigger limits as JSON through StudyPrefs, so calling it has effects beyond its
 * returned list.
 */
package de.zaltafen.sensqdroid.Configuration;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.zaltafen.sensqdroid.Logic.Constraints;
import de.zaltafen.sensqdroid.Logic.Controller;
import de.zaltafen.sensqdroid.Logic.LocalTimeConstraints;
import de.zaltafen.sensqdroid.Logic.Loop;
import de.zaltafen.sensqdroid.Logic.Model;
import de.zaltafen.sensqdroid.Logic.SensQDate;
import de.zaltafen.sensqdroid.Logic.Time;
import de.zaltafen.sensqdroid.Logic.Trigger;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;
import de.zaltafen.sensqdroid.Study.StudyPrefs;
import de.zaltafen.sensqdroid.Study.TriggerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Singleton holder for the shared Model; the static configuration method does not depend on
 * getInstance having been called, because it fetches the Model itself when the field is still
 * null.
 */
public class TriggerConfiguration {
    /**
     * Static and shared by the constructor and getControllerConfiguration; it must be non-null
     * before any loop is registered as an observer.
     */
    private static Model model = null;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TriggerConfiguration instance = null;

    /**
     * Private so that instances come only from getInstance; it also fills the static model field.
     */
    private TriggerConfiguration() {
        model = Model.getInstance();
    }

    /**
     * Lazily creates the single instance; later calls return the same object.
     */
    public static TriggerConfiguration getInstance() {
        if (instance == null) {
            instance = new TriggerConfiguration();
        }
        return instance;
    }

    /**
     * Extracts information about adaptive triggers from the study. This information is used to create
     * controllers, loops and constraints.
     *
     * @param context Context
     * @param study SensQStudySchema
     * @return List of Controllers
     */
    public static ArrayList<Controller> getControllerConfiguration(Context context, SensQStudySchema study) {

        // Needed because this static method can run before getInstance, and model.addObserver
        // further down would otherwise dereference null.
        if (model == null) {
            model = Model.getInstance();
        }

        // Reset for each trigger below: if no task names the current trigger, it stays "".
        String taskName = "";

        //--------------------------------------------------------------------------------------

        ArrayList<Controller> controllerList = new ArrayList<Controller>();

        //--------------------------------------------------------------------------------------

        List<SensQStudySchema.Triggers> triggers = study.getTriggers();

        // An empty trigger list only logs a message, and the method returns an empty controller
        // list.
        if (triggers.size() == 0) {
            Log.d("Data", "No record found in database");
        } else {
            SensQStudySchema.Triggers triggerMapping;
            // Gson is used only to serialise TriggerOptions into the JSON string stored per
            // trigger; pretty printing makes that string span several lines.
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.setPrettyPrinting().create();
            // Triggers are handled in study order, and each one yields at most one Controller, so
            // the returned list keeps that order minus skipped triggers.
            for (int i = 0; i < triggers.size(); i++) {
                triggerMapping = triggers.get(i);

                SensQDate date;
                Date raw;
                List<SensQStudySchema.Task> tasks;
                // Both collections are new for every trigger, so constraints of one trigger never
                // leak into the loop of the next.
                Constraints constraints = new Constraints();
                LocalTimeConstraints localTimeConstraints = new LocalTimeConstraints();
                Loop loop = null;
                Calendar cal;

                // The task list is fetched again for every trigger; the search below needs only
                // the trigger name.
                tasks = study.getTasks();
                taskName = "";

                // The first task whose trigger field equals this trigger's name wins, and the
                // search stops there; for example, if two tasks name trigger "T1", only the first
                // task's name is used. equals is called on the task's trigger value, so that value
                // must not be null.
                for (SensQStudySchema.Task task : tasks){
                    if (task.getTrigger().equals(triggerMapping.getTriggerName())){
                        taskName = task.getTaskName();
                        break;
                    }
                }

                // Constraint types are sorted into two groups: "WithinTime" and "NotWithinTime"
                // become time windows, the listed sensor types become sensor constraints, and any
                // other type is ignored without a message.
                for (SensQStudySchema.Triggers.Constraints constraint : triggerMapping.getConstraints()) {
                    if (constraint.getType().equals("WithinTime") || constraint.getType().equals("NotWithinTime")) {
                        // Each window is wrapped in its own LocalTimeConstraints carrying type,
                        // start and end, and collected in the per-trigger container whose count
                        // later picks the Loop overload.
                        localTimeConstraints.addTimeConstraint(new LocalTimeConstraints(constraint.getType(), constraint.getTimeFrom(), constraint.getTimeTo()));
                    } else if (constraint.getType().equals("Activity") || constraint.getType().equals("Humidity") || constraint
                            .getType().equals("Accelerometer") || constraint.getType().equals("Light") || constraint.getType()
                            .equals("typeScreen") || constraint.getType().equals("Battery") || constraint.getType()
                            .equals("Calendar") || constraint.getType().equals("Location") || constraint.getType().equals
                            ("Temperature") || constraint.getType().equals("PhoneCall") || constraint.getType().equals
                            ("Proximity") || constraint.getType().equals("Microphone") || constraint.getType().equals
                            ("NotificationApp") || constraint.getType().equals("NotificationCategory") || constraint
                            .getType().equals("SpecialEvent")) {
                        // Keyed by the constraint's sensor type rather than its type string, with
                        // the expected sensor value.
                        constraints.addConstraint(constraint.getSensorType(), constraint.getSensorValue());
                        // A threshold of -1 means "not set" and keeps the current configuration value
                        if (triggerMapping.getLoop().getType().equals("Humidity")) {
                            if (triggerMapping.getLoop().getThresholdHigh() != -1){
                                Configuration.HIGH_HUMIDITY_THRESHOLD = triggerMapping.getLoop().getThresholdHigh();
                            }
                            if (triggerMapping.getLoop().getThresholdLow() != -1) {
                                Configuration.LOW_HUMIDITY_THRESHOLD = triggerMapping.getLoop().getThresholdLow();
                            }
                        } else if (triggerMapping.getLoop().getType().equals("Temperature")){
                            if (triggerMapping.getLoop().getThresholdHigh() != -1) {
                                Configuration.THRESHOLD_HIGH = triggerMapping.getLoop().getThresholdHigh();
                            }
                            if (triggerMapping.getLoop().getThresholdLow() != -1) {
                                Configuration.THRESHOLD_LOW = triggerMapping.getLoop().getThresholdLow();
                            }
                        } else if (triggerMapping.getLoop().getType().equals("Proximity")) {
                            if (triggerMapping.getLoop().getDistanceThreshold() != -1) {
                                Configuration.DISTANCE_THRESHOLD = triggerMapping.getLoop().getDistanceThreshold();
                            }
                        } else if (triggerMapping.getLoop().getType().equals("Light")){
                            if (triggerMapping.getLoop().getBrightnessThreshold() != -1){
                                Configuration.BRIGHTNESS_THRESHOLD = triggerMapping.getLoop().getBrightnessThreshold();
                            }
                        }
                    }
                }


                // The loop type selects the Loop constructor family, and the two constraint counts
                // select the overload; for example, two sensor constraints and no time windows use
                // the overload that takes only the sensor constraints. An unmatched loop type
                // leaves loop null.
                if (triggerMapping.getLoop().getType().equals("TimeRandomised")) {

                    if (constraints.getCount() == 0 && localTimeConstraints.getCount() == 0) {
                        // With no constraints of either kind, the randomised loop gets only its
                        // interval and the plus-minus spread in minutes.
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop()
                                .getIntervalMinutes(), triggerMapping.getLoop().getPlusMinusMinutes());

                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop()
                                .getIntervalMinutes(), triggerMapping.getLoop().getPlusMinusMinutes(), constraints);
                    } else if (constraints.getCount() == 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop()
                                .getIntervalMinutes(), triggerMapping.getLoop().getPlusMinusMinutes(),
                                localTimeConstraints);
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop()
                                .getIntervalMinutes(), triggerMapping.getLoop().getPlusMinusMinutes(), constraints,
                                localTimeConstraints);
                    }
                    // Options are saved only when both the daily maximum and the minimum gap are
                    // present; the key is the trigger name, so two triggers with the same name
                    // overwrite each other's stored options.
                    if (triggerMapping.getMaxCountPerDay() != null && triggerMapping.getMinTimeBetweenSurveys() != null) {
                        TriggerOptions triggerOptions = new TriggerOptions(triggerMapping.getMaxCountPerDay(), triggerMapping.getMinTimeBetweenSurveys());
                        String triggerDetail = gson.toJson(triggerOptions);

                        StudyPrefs.saveTriggerDetail(context, triggerMapping.getTriggerName(), triggerDetail);
                    }
                }else if (triggerMapping.getLoop().getType().equals("TimeAtDate")) {
                    // Calendar.getInstance uses the default time zone and locale, so the day, hour
                    // and minute passed on reflect the device's local time of the stored Date.
                    cal = Calendar.getInstance();
                    raw = triggerMapping.getLoop().getDate();
                    cal.setTime(raw);
                    // Calendar.MONTH is zero-based and SensQDate takes a 1-based month.
                    date = new SensQDate(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR)
                            , cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

                    // A fixed-date loop also receives the loop's required flag, and constraints
                    // are appended in the same four-way pattern as for the other loop types.
                    if (constraints.getCount() == 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), date, triggerMapping.getLoop()
                                .getRequired());
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), date, triggerMapping.getLoop()
                                .getRequired(), constraints);
                    } else if (constraints.getCount() == 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), date, triggerMapping.getLoop()
                                .getRequired(), localTimeConstraints);
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), date, triggerMapping.getLoop()
                                .getRequired(), constraints, localTimeConstraints);
                    }
                } else if (triggerMapping.getLoop().getType().equals("TimeAtStart") || triggerMapping.getLoop()
                        .getType().equals("TimeAtEnd")) {

                    // Start and end loops carry no timing values of their own, only their type
                    // plus any constraints.
                    if (constraints.getCount() == 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType());
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), constraints);
                    } else if (constraints.getCount() == 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), localTimeConstraints);
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), constraints, localTimeConstraints);
                    }

                } else if (triggerMapping.getLoop().getType().equals("DailyTime")) {
                    // The daily loop fires at a fixed hour and minute, taken directly from the
                    // loop entry.
                    Time time = new Time(triggerMapping.getLoop().getHour(), triggerMapping.getLoop().getMinute());

                    if (constraints.getCount() == 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), time);
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), time, constraints);
                    } else if (constraints.getCount() == 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), time, localTimeConstraints);
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), time, constraints, localTimeConstraints);
                    }
                } else if (triggerMapping.getLoop().getType().equals("Activity") || triggerMapping.getLoop().getType
                        ().equals("Humidity") || triggerMapping.getLoop().getType().equals("Accelerometer") ||
                        triggerMapping.getLoop().getType().equals("Light") || triggerMapping.getLoop().getType()
                        .equals("typeScreen") || triggerMapping.getLoop().getType().equals("Battery") ||
                        triggerMapping.getLoop().getType().equals("Calendar") || triggerMapping.getLoop().getType()
                        .equals("Location") || triggerMapping.getLoop().getType().equals("Temperature") ||
                        triggerMapping.getLoop().getType().equals("PhoneCall") || triggerMapping.getLoop().getType()
                        .equals("Proximity") || triggerMapping.getLoop().getType().equals("Microphone") ||
                        triggerMapping.getLoop().getType().equals("NotificationApp") || triggerMapping.getLoop()
                        .getType().equals("NotificationCategory") || triggerMapping.getLoop().getType().equals
                        ("SpecialEvent")) {
                    // Sensor-driven loops carry the expected sensor value, the promptOn flag and
                    // the sensing interval in seconds, plus whichever constraint containers are
                    // non-empty.
                    if (constraints.getCount() == 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop().getSensorValue(),
                                triggerMapping.getLoop().getPromptOn(), triggerMapping.getLoop()
                                .getSensingIntervalSec());
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() == 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop().getSensorValue(),
                                triggerMapping.getLoop().getPromptOn(), triggerMapping.getLoop()
                                .getSensingIntervalSec(), constraints);
                    } else if (constraints.getCount() == 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop().getSensorValue(),
                                triggerMapping.getLoop().getPromptOn(), triggerMapping.getLoop()
                                .getSensingIntervalSec(), localTimeConstraints);
                    } else if (constraints.getCount() > 0 && localTimeConstraints.getCount() > 0) {
                        loop = new Loop(triggerMapping.getLoop().getType(), triggerMapping.getLoop().getSensorValue(),
                                triggerMapping.getLoop().getPromptOn(), triggerMapping.getLoop()
                                .getSensingIntervalSec(), constraints, localTimeConstraints);
                    }
                    // As in the constraint loop above, -1 means "not set" and leaves the current
                    // Configuration value; only Humidity, Temperature, Proximity and Light loops
                    // write thresholds, and other sensor loop types change none.
                    if (triggerMapping.getLoop().getType().equals("Humidity")) {
                        if (triggerMapping.getLoop().getThresholdHigh() != -1){
                            Configuration.HIGH_HUMIDITY_THRESHOLD = triggerMapping.getLoop().getThresholdHigh();
                        }
                        if (triggerMapping.getLoop().getThresholdLow() != -1) {
                            Configuration.LOW_HUMIDITY_THRESHOLD = triggerMapping.getLoop().getThresholdLow();
                        }
                    } else if (triggerMapping.getLoop().getType().equals("Temperature")) {
                        if (triggerMapping.getLoop().getThresholdHigh() != -1){
                            Configuration.THRESHOLD_HIGH = triggerMapping.getLoop().getThresholdHigh();
                        }
                        if (triggerMapping.getLoop().getThresholdLow() != -1) {
                            Configuration.THRESHOLD_LOW = triggerMapping.getLoop().getThresholdLow();
                        }
                    } else if (triggerMapping.getLoop().getType().equals("Proximity")) {
                        if (triggerMapping.getLoop().getDistanceThreshold() != -1) {
                            Configuration.DISTANCE_THRESHOLD = triggerMapping.getLoop().getDistanceThreshold();
                        }
                    } else if (triggerMapping.getLoop().getType().equals("Light")) {
                        if (triggerMapping.getLoop().getBrightnessThreshold() != -1) {
                            Configuration.BRIGHTNESS_THRESHOLD = triggerMapping.getLoop().getBrightnessThreshold();
                        }
                    }
                    // Same option storage as for randomised loops; fixed-date, start, end and
                    // daily loops never save options.
                    if (triggerMapping.getMaxCountPerDay() != null && triggerMapping.getMinTimeBetweenSurveys() != null) {
                        TriggerOptions triggerOptions = new TriggerOptions(triggerMapping.getMaxCountPerDay(), triggerMapping.getMinTimeBetweenSurveys());
                        String triggerDetail = gson.toJson(triggerOptions);

                        StudyPrefs.saveTriggerDetail(context, triggerMapping.getTriggerName(), triggerDetail);
                    }
                }

                // loop stays null when the loop type matched none of the branches; such a trigger
                // is skipped with no observer, Trigger or Controller.
                if (loop != null) {

                    // The Model will notify this loop of its updates; the loop is registered
                    // before the Trigger and Controller are created.
                    model.addObserver(loop);

                    // The Trigger is not stored here; taskName can still be "" when no task names
                    // this trigger.
                    new Trigger(context, loop, taskName, study.get_id());

                    //ADD TO THE CORRECT CONTROLLER

                    String name = triggerMapping.getTriggerName();

                    // One Controller is made per trigger, named after it; controllers with equal
                    // names are not merged, so duplicate trigger names give separate entries.
                    Controller controller = new Controller(name);
                    controller.addLoopAtEnd(loop);
                    controllerList.add(controller);
                }
            }
        }
        // Empty when the study has no triggers or no trigger produced a loop.
        return controllerList;
    }
}
