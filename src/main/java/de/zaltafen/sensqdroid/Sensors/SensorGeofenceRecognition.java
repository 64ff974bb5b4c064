/*
 * Keeps one shared instance that registers a circular geofence with Google Play services and
 * publishes location states to its Observers. getInstance stores the context and builds the
 * instance, and the constructor calls register. register connects a GoogleApiClient, and
 * startGeofenceMonitoring runs only after the client reports it is connected; it builds the fence
 * from stored settings and adds it with a broadcast PendingIntent. States arrive later through
 * updateState or handleGeofence. Both pass through onSensorStateChanged, which notifies observers
 * only when the string differs from the last one sent.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import de.zaltafen.sensqdroid.Configuration.Configuration;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.LocationSettingsGeofence;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * It sets the monitored geofence using Geofence API, handles the GoogleApiClient,
 * creates and sets the geofence object and gives the geofence states
 */
public class SensorGeofenceRecognition extends Observable implements ISensor {
    private static final String TAG = "GeofenceRecognition";
    public static final String GEOFENCE_ID = "GeofenceId";
    private static SensorGeofenceRecognition instance = null;
    private static Context applicationContext = null;
    /**
     * Created in the constructor with a reference to this instance; unregister detaches it from
     * the LocalBroadcastManager.
     */
    private BroadcastReceiver geofenceReceiver = null;
    /**
     * Both states start as null, so the first non-null state that is published differs from
     * previousState and notifies.
     */
    private String currentState = null;
    private String previousState = null;
    /**
     * Each successful connection appends another fence, and nothing clears the list, so calling
     * register again adds another entry.
     */
    private List<Geofence> geofenceList = new ArrayList<>();
    private PendingIntent mPendingIntent;
    private boolean isMonitoring;
    private boolean isLocating;
    private GeofencingClient mGeofenceClient;
    private Intent mIntentService;

    private Geofence currentGeofence;
    private String geofenceId;


    /**
     * The receiver must exist before register runs, and register depends on getInstance having
     * stored applicationContext before this constructor is called.
     */
    private SensorGeofenceRecognition() {
        geofenceReceiver = new GeofenceReceiver(this);
        register();
    }

    /**
     * Only the context from the first call is kept; contexts passed in later calls are ignored
     * because the instance already exists.
     */
    public static SensorGeofenceRecognition getInstance(Context context) {
        if (instance == null) {
            SensorGeofenceRecognition.applicationContext = context;
            instance = new SensorGeofenceRecognition();
        }
        return instance;
    }

    /**
     * The argument must be an Intent. Its "typeLocation" extra becomes the state, and
     * onSensorStateChanged needs that extra to be present, because a null currentState cannot be
     * compared there.
     */
    public void updateState(Object object) {
        Intent intent = (Intent) object;

        currentState = intent.getStringExtra("typeLocation");
        Log.d(TAG,"Currentstate -> " + currentState);
        onSensorStateChanged();
    }

    /**
     * Example: an exit transition whose confidence is above Constants.CONFIDENCE publishes
     * "GeofenceLeave". At or below the threshold the state is left unchanged, and an unrecognized
     * transition code maps to "geofenceUnknown".
     */
    private void handleGeofence(int geofenceTransition, int confidence) {
        String geofenceState = "geofenceUnknown";
        switch (geofenceTransition) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                geofenceState = "GeofenceEnter";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                geofenceState = "GeofenceLeave";
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                geofenceState = "GeofenceDwell";
                break;
        }

        if (confidence > Constants.CONFIDENCE) {
            currentState = geofenceState;
            onSensorStateChanged();
        }
    }


    /**
     * update all observers if current state changes
     */
    @Override
    public void onSensorStateChanged() {
        // setChanged is required because Observable sends nothing unless the changed flag is set.
        // Example: "GeofenceEnter" followed by another "GeofenceEnter" notifies only once.
        if (!currentState.equals(previousState)) {
            previousState = currentState;
            setChanged();
            notifyObservers(currentState);
        }
    }

    @Override
    public void register() {

        // With a null context nothing is monitored, and the only trace is this log line.
        if (applicationContext != null) {
            initGoogleApiClient();

        } else {
            Log.d(TAG, "GeofenceRecognition: register Geofence: CONTEXT == NULL ");
        }
    }

    @Override
    public void unregister() {
        // Stops the background geofence service through the same stored context.
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(geofenceReceiver);
        Intent intent = new Intent(applicationContext, BackgroundDetectedGeofenceService.class);
        applicationContext.stopService(intent);

    }

    /**
     * Initialize the Google API client with the location API. The successful connection to
     * the googleClient will call startGeofenceMonitoring().
     */
    private void initGoogleApiClient(){
        // Monitoring starts asynchronously from onConnected. A suspended or failed connection is
        // only logged and not retried here. The fence is taken as it is now: by the time the
        // connection is reported, the settings screen may have moved on to the next name.
        final int geofenceIndex = LocationSettingsGeofence.numGeofences;
        // The index chooses which stored fence settings are read, and the same index later selects
        // the fence name.
        final float latitude = SharedPref.readLatitude(applicationContext, geofenceIndex);
        final float longitude = SharedPref.readLongitude(applicationContext, geofenceIndex);
        final float radius = SharedPref.readRadius(applicationContext, geofenceIndex);
        // The client is held only in this local variable, so unregister has no reference to it.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(applicationContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks(){

                                            @Override
                                            public void onConnected(@Nullable Bundle bundle) {
                                                Log.d(TAG,"Connected to GoogleApiClient");
                                                startGeofenceMonitoring(geofenceIndex, latitude, longitude, radius);
                                            }

                                            @Override
                                            public void onConnectionSuspended(int i) {
                                                Log.d(TAG,"Suspended connection to GoogleApiClient");
                                            }
                                        }
                )
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG,"Failed to connect to GoogleApiClient - "
                                + connectionResult.getErrorMessage());
                    }
                })
                .build();

        googleApiClient.connect();
    }

    /**
     * builds the geofence from the settings taken at register() and registers it with the
     * geofencing client, using a broadcast pendingIntent to receive the geofence transitions.
     */
    private void startGeofenceMonitoring(int geofenceIndex, float latitude, float longitude, float radius){

        // When no geofences are configured, this returns before any fence is built or added.
        if(Configuration.NUMBER_OF_GEOFENCES == 0) return;

        // The request id is the configured name at the given index, so that index must lie
        // within GEOFENCE_NAME.
        geofenceId = Configuration.GEOFENCE_NAME.get(geofenceIndex);

        setGeofence(latitude, longitude, radius, geofenceId);
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(applicationContext);

        // The same fence object is stored both in currentGeofence and in geofenceList.
        geofenceList.add(currentGeofence);
        Log.d(TAG, "start Geofence Monitoring called");
        Log.d(TAG, "monitored Geofence lat:" + latitude + ", lng: " + longitude + ", radius: " + radius);

        try {

            // With INITIAL_TRIGGER_ENTER, an enter transition is reported at once if the device is
            // already inside the fence when it is added.
            GeofencingRequest request = new GeofencingRequest.Builder()
                    .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                    .addGeofence(currentGeofence)
                    .build();

            Intent intent = new Intent(applicationContext, DetectedGeofenceReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, so
            // every added fence reports to the same DetectedGeofenceReceiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Adding the fence completes asynchronously, and both outcomes are only logged. A
            // failed add is not retried.
            geofencingClient.addGeofences(request, pendingIntent).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "Geofence registered successfully");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.d(TAG, "Failure in registering geofence");
                }
            });
        }
        catch (java.lang.SecurityException ex) {
            Log.d(TAG, "SecurityException - " + ex.getMessage());
        }
    }


    /**
     * builds the geofence to be monitored using the parameters input values
     * @param lattitude  latitude of the geofence
     * @param longitude  longitude of the geofence
     * @param radius     radius of the geofence
     */
    private void setGeofence(double lattitude, double longitude, float radius, String requestID) {

        // The float latitude and longitude passed in are widened to double here. Only enter and
        // exit transitions are requested, so dwell events are not asked for this fence.
        currentGeofence = new Geofence.Builder()
                .setRequestId(requestID)
                .setCircularRegion(lattitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }


    /**
     * Returns null until the first state has been received.
     */
    public String getCurrentState() {
        return currentState;
    }
}
