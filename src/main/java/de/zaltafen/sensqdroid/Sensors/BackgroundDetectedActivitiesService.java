package de.zaltafen.sensqdroid.Sensors;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import de.zaltafen.sensqdroid.System.Constants;

/**
 * Receives the activity recognition results (int extras "type" and "confidence") and relays each
 * one as the local broadcast that SensorActivityRecognition's ActivityReceiver listens to.
 */
public class BackgroundDetectedActivitiesService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start without a result (SensorActivityRecognition.register) relays nothing.
        if (intent != null && intent.hasExtra("type")) {
            Intent result = new Intent(Constants.BROADCAST_DETECTED_ACTIVITY);
            result.putExtra("type", intent.getIntExtra("type", -1));
            result.putExtra("confidence", intent.getIntExtra("confidence", 0));
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
