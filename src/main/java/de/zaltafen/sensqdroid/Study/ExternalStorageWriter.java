/*
 * Writes a given string to a new .json file, named by the current timestamp, in a SensQTrigger
 * folder at the root of external storage, creating the folder if needed. When storage is not
 * mounted writable, nothing is written and no error is reported.
 */
package de.zaltafen.sensqdroid.Study;

import android.os.Environment;
import android.util.Log;

import de.zaltafen.sensqdroid.Logic.TimerFunctions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalStorageWriter {
    private static final String TAG = "ExternalStorageWriter";


    public void writeToStorage(String inputString){
        String directory = "/SensQTrigger";
        String filename = TimerFunctions.getCurrentTimeStampString() + ".json";
        if (isExternalStorageWritable()) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File dir = new File(path + directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Two calls with the same timestamp string target the same file; FileOutputStream
            // truncates it, so the later content replaces the earlier.
            File file = new File(dir, filename);
            FileOutputStream f = null;
            try {
                f = new FileOutputStream(file);
                f.write(inputString.getBytes());

                f.close();
                Log.d(TAG, "Trigger: onActivityResult: WRITTEN INTO FILE");
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write leaves the stream open.
                try {
                    if (f != null) f.close();
                } catch (IOException c) {
                }
            }
        }
    }

    /**Method to check whether external media is available and writable*/
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount reports a different state, so it counts as not writable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            return true;
        }
        return false;
    }



}
