package de.zaltafen.sensqdroid.Sensors;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Only stopped by SensorGeofenceRecognition; geofence transitions reach DetectedGeofenceReceiver.
 */
public class BackgroundDetectedGeofenceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
