/*
 * Turns activity-recognition broadcasts into a small set of text labels and publishes label
 * changes to Observers. A single shared instance registers a local broadcast receiver for
 * "activity_intent" intents and starts BackgroundDetectedActivitiesService. Each intent passed to
 * updateState is unpacked into a type code and a confidence, mapped to a label and filtered by a
 * confidence threshold. It is then pushed through onSensorStateChanged, which notifies only when
 * the label differs from the last one sent. The static context must be set before register() or
 * unregister() can reach the system.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.DetectedActivity;

import de.zaltafen.sensqdroid.System.Constants;

import java.util.Observable;

public class SensorActivityRecognition extends Observable implements ISensor{

    private static final String TAG = "ActivityRecognition";
    private static SensorActivityRecognition instance = null;
    private static Context applicationContext = null;

    private BroadcastReceiver activityReceiver = null;

    /**
     * Label reported before any reading is accepted, so getActivityRecognitionState returns
     * "still" until then.
     */
    private String currentState = "still";
    /**
     * Last label sent to observers; starting at null makes the first accepted label notify, even
     * when it is "still".
     */
    private String previousState = null;

    private SensorActivityRecognition() {
        super();
        // The receiver is given this instance before register() attaches it to the local broadcast
        // manager.
        activityReceiver = new ActivityReceiver(this);

        this.register(); // register ActivityReceiver and start the detection service
    }

    /**
     * Function for creating singleton activity recognition instance
     */
    public static SensorActivityRecognition getInstance(Context applicationContext) {
        if(instance == null) {
            // The constructor, including its register() call, runs before the context is stored on
            // the next line, so on first creation register() takes the null-context branch; later
            // calls use the stored context, and only the first call's context is ever kept.
            instance = new SensorActivityRecognition();
            SensorActivityRecognition.applicationContext = applicationContext;
        }

        return instance;
    }

    /**
     * Receives feedback state (Only if intent is received)
     * */

    public void updateState (Object data){

        // The cast throws ClassCastException for anything that is not an Intent.
        Intent intent = (Intent)data;

        String action = intent.getAction();
        if ("activity_intent".equals(action)) {
            // Missing extras default to type -1, which matches no case below and leaves the label
            // "unknown", and to confidence 0.
            int type = intent.getIntExtra("type", -1);
            int confidence = intent.getIntExtra("confidence", 0);
            handleUserActivity(type, confidence);
        }
    }

    /**
     * Receives user activity and filter the UserActivity type
     * */

    private void handleUserActivity(int type, int confidence) {

        // init label
        String label = "unknown";

        // Any type code without a case keeps the initial "unknown" label.
        switch(type) {
            case DetectedActivity.IN_VEHICLE: {
                label = "inVehicle";
                break;
            }
            case DetectedActivity.ON_BICYCLE: {
                label = "onBicycle";
                break;
            }
            case DetectedActivity.ON_FOOT: {
                label = "onFoot";
                break;
            }
            case DetectedActivity.STILL: {
                label = "still";
                break;

            }
            case DetectedActivity.UNKNOWN: {
                label = "unknown";
                break;
            }
            case DetectedActivity.TILTING: {
                label = "tilting";
                break;
            }
            case DetectedActivity.WALKING: {
                label = "walking";
                break;
            }
            case DetectedActivity.RUNNING: {
                label = "running";
                break;
            }
        }

        // Only accept activities above the confidence threshold
        if(confidence > Constants.CONFIDENCE) {
          // The comparison is strict, so a confidence equal to Constants.CONFIDENCE is dropped and
          // currentState keeps its previous label.
          currentState = label;
          onSensorStateChanged();
        }
    }


    /**
     * Update Observers if state is changed
     **/

    public void onSensorStateChanged() {

        // Update Observers if has is changed
        if(!currentState.equals(previousState)) {

            // Example: accepted readings still, still, walking notify twice, because the second
            // still equals previousState.
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
    }


    public void register() {
        if (applicationContext != null) {
            // Only intents with action "activity_intent" sent through LocalBroadcastManager reach
            // the receiver, the same action updateState checks for.
            LocalBroadcastManager.getInstance(applicationContext).registerReceiver(activityReceiver, new IntentFilter("activity_intent"));
            // Start detection service
            Intent intent = new Intent(applicationContext, BackgroundDetectedActivitiesService.class);
            applicationContext.startService(intent);
        }else{
            Log.d(TAG,  "ActivityRecognition: register Activity: CONTEXT == NULL ");
        }
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(activityReceiver);
        // Stop detection service
        Intent intent = new Intent(applicationContext, BackgroundDetectedActivitiesService.class);
        // Pairs with the startService in register(), so detection ends as well as delivery.
        applicationContext.stopService(intent);
    }

    public String getActivityRecognitionState(){
        return currentState;
    }
}
