/*
 * Creates the sensors a study needs, through a single instance built on the first getInstance
 * call. The constructor collects sensor names from each trigger's loop type, from its constraint
 * types and from task step items marked as hardware or software data. It passes each name to
 * activateSensor, which translates it into a factory key. reset clears the stored instance so the
 * next getInstance call builds one for a new study, and unregisterSensors hands shutdown to the
 * factory.
 */
package de.zaltafen.sensqdroid.Configuration;

import android.content.Context;

import de.zaltafen.sensqdroid.Sensors.SensorFactory;
import de.zaltafen.sensqdroid.Study.SensQStudySchema;

public class SensorConfiguration {

    private static SensorConfiguration instance = null;
    /**
     * Each instance owns its own factory, so unregisterSensors affects only the sensors created
     * through this instance.
     */
    private SensorFactory sensorFactory = new SensorFactory();

    private SensorConfiguration(Context applicationContext, SensQStudySchema study)
    {
        // With a null study, no sensors are created.
        if (study != null) {
            // Get all desired sensors from the study trigger
            for (SensQStudySchema.Triggers trigger : study.getTriggers()) {
                // A sensor named by several triggers or step items is passed to the factory once
                // per occurrence.
                activateSensor(applicationContext, trigger.getLoop().getType());

                for (SensQStudySchema.Triggers.Constraints constraints : trigger.getConstraints()) {
                    activateSensor(applicationContext, constraints.getType());
                }
            }

            // Get all desired sensors from the study tasks
            for (SensQStudySchema.Task task : study.getTasks()) {
                for (SensQStudySchema.Task.Step step: task.getSteps()) {
                    for (SensQStudySchema.Task.Step.StepItems stepItem : step.getStepItems()) {
                        // The origin is checked for null first, and the comparison is
                        // case-sensitive. A step item whose origin is, for example, "hardware"
                        // creates no sensor.
                        if (stepItem.getDataFormat().getOrigin() != null &&
                                (stepItem.getDataFormat().getOrigin().equals("Hardware") ||
                                        stepItem.getDataFormat().getOrigin().equals("Software"))) {
                            activateSensor(applicationContext, stepItem.getDataFormat().getType());
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the context and study from the first call after a reset are used. Later calls get the
     * same instance, even with another study. If that study was null, no sensors are created.
     */
    public static SensorConfiguration getInstance(Context applicationContext, SensQStudySchema study){
        if (instance == null) {
            instance =  new SensorConfiguration(applicationContext, study);
        }
        return instance;
    }

    /**
     * Lets the next getInstance call create the sensors of the study it is given.
     */
    static void reset() {
        instance = null;
    }

    /**
     * Study names such as "Calendar" are mapped to factory keys such as "typeEvent", and
     * "typeScreen" is accepted only under that exact name. Any name not in this chain is ignored
     * without an error.
     */
    private void activateSensor(Context applicationContext, String sensor) {
        if(sensor.equals("Accelerometer"))
            sensorFactory.createSensor(applicationContext, "typeAccelerometer");
        else if(sensor.equals("Activity"))
            sensorFactory.createSensor(applicationContext, "typeActivity");
        else if(sensor.equals("Light"))
            sensorFactory.createSensor(applicationContext, "typeLight");
        else if(sensor.equals("typeScreen"))
            sensorFactory.createSensor(applicationContext, "typeScreen");
        else if(sensor.equals("Location"))
            sensorFactory.createSensor(applicationContext, "typeLocation");
        else if(sensor.equals("Calendar"))
            sensorFactory.createSensor(applicationContext, "typeEvent");
        else if(sensor.equals("Proximity"))
            sensorFactory.createSensor(applicationContext, "typeProximity");
        else if(sensor.equals("NotificationCategory"))
            sensorFactory.createSensor(applicationContext, "typeNotificationCategory");
        else if(sensor.equals("NotificationApp"))
            sensorFactory.createSensor(applicationContext, "typeNotificationApp");
        else if(sensor.equals("SpecialEvent"))
            sensorFactory.createSensor(applicationContext, "typeSpecialEvent");
        else if(sensor.equals("Microphone"))
            sensorFactory.createSensor(applicationContext, "typeMicrophone");
        else if(sensor.equals("Temperature"))
            sensorFactory.createSensor(applicationContext, "typeTemperature");
        else if(sensor.equals("Battery"))
            sensorFactory.createSensor(applicationContext, "typeBattery");
        else if(sensor.equals("PhoneCall"))
            sensorFactory.createSensor(applicationContext, "typePhoneCall");
        else if(sensor.equals("Humidity"))
            sensorFactory.createSensor(applicationContext, "typeHumidity");
    }

    /**
     * reset only drops the instance reference, so sensors must be released with this call on the
     * old instance.
     */
    public void unregisterSensors() {
        sensorFactory.unregisterSensors();
    }
}
