/*
 * Sets up shared state once per process when the application starts. It hands a pin-code config,
 * an unencrypted provider, simple file access and an on-device database to the StorageAccess
 * singleton, then registers the two notification channels whose IDs come from Constants. Channel
 * creation runs last and catches its own errors, so a failure there cannot undo the storage setup.
 */
package de.zaltafen.sensqdroid.System;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.storage.database.AppDatabase;
import org.talberia.backbone.storage.database.sqlite.DatabaseHelper;
import org.talberia.backbone.storage.file.EncryptionProvider;
import org.talberia.backbone.storage.file.FileAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;
import org.talberia.backbone.storage.file.SimpleFileAccess;
import org.talberia.backbone.storage.file.UnencryptedProvider;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PinCodeConfig pinCodeConfig = new PinCodeConfig();
        EncryptionProvider encryptionProvider = new UnencryptedProvider();
        FileAccess fileAccess = new SimpleFileAccess();
        AppDatabase database = new DatabaseHelper(this, "appdb", null, 1);

        // Application.onCreate runs before any activity, service or receiver of the app is
        // created, so those components find storage already initialised.
        StorageAccess.getInstance().init(pinCodeConfig, encryptionProvider, fileAccess, database);
        createNotificationChannels();
    }

    //create channels for each notification type (foreground service and survey notifications).
    private void createNotificationChannels(){
        try{
            // Notification channels exist only from API 26. Below that nothing is created, and
            // NotificationCompat ignores the channel ID given to its builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // IMPORTANCE_MIN keeps the permanent service notification silent and low in the
                // shade; a blocked channel (IMPORTANCE_NONE) is not valid for a service notification.
                NotificationChannel foregroundServiceChannel = new NotificationChannel(
                        Constants.CHANNEL_ID_FOREGROUNDSERVICE,
                        "Foregroundservice Channel",
                        NotificationManager.IMPORTANCE_MIN
                );
                foregroundServiceChannel.setDescription("Foregroundservice Channel");
                foregroundServiceChannel.enableLights(false);
                foregroundServiceChannel.enableVibration(false);
                foregroundServiceChannel.setImportance(NotificationManager.IMPORTANCE_MIN);

                NotificationChannel surveyNotificationChannel = new NotificationChannel(
                        Constants.CHANNEL_ID_SURVEY,
                        "Survey Channel",
                        NotificationManager.IMPORTANCE_HIGH
                );

                surveyNotificationChannel.setDescription("Survey Channel");

                // Creating a channel whose ID already exists is allowed, so running this on every
                // start is fine. The user's settings for an existing channel are kept.
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(foregroundServiceChannel);
                manager.createNotificationChannel(surveyNotificationChannel);



            }
        }catch(Exception e){
            // Failures are only printed, so start-up continues even without channels.
            e.printStackTrace();
        }

    }

}
