/*
 * Maps microphone events of type 0, 1 or 2 to "silent", "noisy" or "humanVoice" and notifies
 * Observers whenever the state moves to a different value. getInstance keeps the context and
 * builds the instance. Its constructor registers it with the shared MicrophoneEventSensor, which
 * then delivers events to onEventChanged.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.util.Log;

import java.util.Observable;

/**
 * Sensing the raw microphone input (for determining whether human Voice is detected)
 * and registering the corresponding listener.
 */
public class SensorMicrophone extends Observable implements MicrophoneEventListener, ISensor {

    private static final String TAG = "SensorMicrophone";
    private static Context applicationContext;
    private static SensorMicrophone instanceMicrophone = null;
    private MicrophoneEventSensor microphoneSoundSensor;
    /**
     * Starting as "silent" means a first type 0 event sends nothing.
     */
    private String currentState ="silent";

    private SensorMicrophone() {
        Log.d(TAG, "initializing");
        register();
    }

    public static SensorMicrophone getInstance(Context context) {
        if (instanceMicrophone == null) {
            applicationContext = context;
            instanceMicrophone = new SensorMicrophone();
        }
        return instanceMicrophone;
    }

    /**
     * An event of the same type as the current state changes nothing. Every change notifies
     * observers.
     */
    @Override
    public void onEventChanged(MicrophoneEvent event) {

        // sound types: 0 = silence, 1 = noise, 2 = human voice
        if(event.getType() ==1 && (currentState.equals("silent") || currentState.equals("humanVoice"))){
            currentState = "noisy";
            onSensorStateChanged();


        }
        else if(event.getType() ==0 && (currentState.equals("noisy") || currentState.equals("humanVoice"))) {
            currentState = "silent";
            onSensorStateChanged();


        }

        else if(event.getType()==2 && (currentState.equals("silent") || currentState.equals("noisy"))){
            // An event type other than 0, 1 or 2 matches no branch and is ignored.
            currentState = "humanVoice";
            onSensorStateChanged();
        }

    }

    @Override
    public void onSensorStateChanged() {

        // No comparison is made here; the guards in onEventChanged ensure this runs only on a real
        // transition.
        setChanged();
        notifyObservers(currentState);
        }


    @Override
    public void register() {
        // Uses the context stored by getInstance, so register must run after that assignment, as
        // it does in the constructor.
        MicrophoneEventSensor.getInstance(applicationContext).register(this);
        Log.d(TAG, "registerMicrophoneListener");

    }

    @Override
    public void unregister() {
        MicrophoneEventSensor.getInstance(applicationContext).unregister(this);
        Log.d(TAG, "unregisterMicrophoneListener");

    }
    public String getCurrentState() {
        return currentState;
    }

}
