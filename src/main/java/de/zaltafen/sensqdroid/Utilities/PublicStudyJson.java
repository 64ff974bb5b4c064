package de.zaltafen.sensqdroid.Utilities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.zaltafen.sensqdroid.Study.PublicStudy;
import de.zaltafen.sensqdroid.System.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Loads the public study list from the study server and maps it to PublicStudy objects.
 */
public class PublicStudyJson {

    /**
     * Must run off the UI thread. Network and parse failures are thrown to the caller; an empty
     * body gives an empty list.
     */
    public ArrayList<PublicStudy> convertJsonToGson(Context context) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.BASE_URL).openConnection();
        StringBuilder buffer = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
        } finally {
            connection.disconnect();
        }
        ArrayList<PublicStudy> studies = new Gson().fromJson(buffer.toString(),
                new TypeToken<ArrayList<PublicStudy>>(){}.getType());
        if (studies == null) {
            studies = new ArrayList<>();
        }
        return studies;
    }
}
