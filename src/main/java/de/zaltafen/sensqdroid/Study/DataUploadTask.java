/*
 * Background task whose work step returns null for any arguments.
 */
package de.zaltafen.sensqdroid.Study;

import android.os.AsyncTask;

public class DataUploadTask extends AsyncTask {
    @Override
    protected Object doInBackground(Object[] objects) {
        return null;
    }
}
