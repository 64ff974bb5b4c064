/*
 * Reports which app posted a notification. For each NotificationEvent it publishes the app's
 * label, then publishes "notificationNull" again. The single instance registers with
 * NotificationReceiver from its constructor, using the context that getInstance saved just before
 * construction.
 */
package de.zaltafen.sensqdroid.Sensors;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import de.zaltafen.sensqdroid.R;

import java.util.Observable;

/**
 * The notification sensor generates a notification if it receives an information via the notificationReceiver. This information is passed to the
 * listening Observer.
 */
public class SensorNotificationApp extends Observable implements SensqdroidNotificationListener, ISensor {

    private static final String TAG = "SensorNotification";
    private static SensorNotificationApp instance = null;
    private static Context applicationContext;
    /**
     * This value marks the idle state between notifications, and it is the value observers receive
     * after each label.
     */
    private String currentState = "notificationNull";




    private SensorNotificationApp(){
        register();
        System.out.println("MyNotification Sensor initialised");

    }
    public static SensorNotificationApp getInstance(Context context) {
        if (instance == null) {
            applicationContext=context;
           instance = new SensorNotificationApp();
        }

        return instance;
    }




    @Override
    public void register() {
        NotificationReceiver.getInstance(applicationContext).register(this);

    }

    @Override
    public void unregister() {
        // Any exception from unregistering is swallowed, so a failure leaves no log or other
        // trace.
        try {
            NotificationReceiver.getInstance(applicationContext).unregister(this);
        }
        catch (Exception e){

        }
    }

    /**
     * Publishes the app label, then blocks the calling thread for 500 ms and publishes the reset
     * to "notificationNull". getCurrentState shows the label only during that window.
     */
    @Override
    public void onEventChanged(NotificationEvent event) {
        // The package name is resolved to a display label by getAppName.
        currentState=getAppName(event.getPackageName(), applicationContext);
        onSensorStateChanged();
        try {
            Thread.sleep(500);
        }
        catch(InterruptedException e)      {
            // An interrupt ends the wait early, but the reset below still runs.
            e.printStackTrace();
        }

        currentState = "notificationNull";
        onSensorStateChanged();

    }

    @Override
    public void onSensorStateChanged(){
        // There is no comparison with an earlier state. Two notifications from the same app send
        // the label and the reset twice each.
        setChanged();
        notifyObservers(currentState);
    }

    /**
     * Flags 0 ask for basic application info only. A package that cannot be found yields the app's
     * domain_unknown string instead of a label.
     */
    private static String getAppName(String packageName, Context applicationContext) {
        final PackageManager pm = applicationContext.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(ai != null ? pm.getApplicationLabel(ai) : applicationContext.getString(R.string.domain_unknown));
    }

    public String getCurrentState() {
        return currentState;
    }

}
