/*
 * Sends a JSON POST on a background thread and hands the outcome to an HTTPCallback. The arguments
 * are the URL, an optional body and an optional numeric id that is passed back unchanged, or -1
 * when absent. The callback receives the response body for status codes below 400, "false" for
 * error codes, and an empty string when the request throws.
 */
package de.zaltafen.sensqdroid.Study;

import android.os.AsyncTask;
import android.util.Log;

import de.zaltafen.sensqdroid.System.HTTPCallback;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HTTPPostTask extends AsyncTask<String, Void, Void> {

    private Exception exception;
    private HTTPCallback callback;

    public HTTPPostTask(HTTPCallback callback) {
        this.callback = callback;
    }

    protected Void doInBackground(String... args) {
        // With no arguments the task ends at once and the callback is never called.
        if (args.length == 0) {
            return null;
        }
        String result = "";

        String targetURL = args[0];
        int id = -1;

        String body = "";
        if (args.length > 1) {
            body = args[1];
        }
        if (args.length > 2) {
            // A non-numeric id throws here, outside the try block, so no request is made and no
            // callback follows.
            id = Integer.valueOf(args[2]);
        }

        try {
            Log.d("response", "URL: " + targetURL);
            URL mUrl = new URL(targetURL);

            HttpURLConnection httpConnection = (HttpURLConnection) mUrl.openConnection();
            httpConnection.setReadTimeout(10000);
            httpConnection.setConnectTimeout(15000);
            httpConnection.setDoInput(true);
            // Enabling output makes HttpURLConnection send the request as POST.
            httpConnection.setDoOutput(true);

            httpConnection.setRequestProperty("Content-Type", "application/json");

            Log.d("response", "myMethod: in mymethod() try");

            // Getting the output stream opens the connection, so the later connect() call has no
            // further effect; the response is read only after the body is closed.
            OutputStream outputStream = new BufferedOutputStream(httpConnection.getOutputStream());
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
            writer.write(body);
            writer.flush();
            writer.close();
            outputStream.close();

            httpConnection.connect();
            int responseCode = httpConnection.getResponseCode();
            String msg = httpConnection.getResponseMessage();
            Log.d("response", "response code: is : " +  responseCode);
            Log.d("response", "response message: is : " +  msg);
            if      (responseCode < 400){
                // ok
                Log.d("response", "connection is OK");
                BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    // Each line keeps a trailing newline, so a two-line reply "a", "b" becomes
                    // "a\nb\n".
                    sb.append(output + "\n");
                }
                Log.d("response", "Server response: " + sb);
                br.close();

                result = String.valueOf(sb);
            }else {
                BufferedReader br = new BufferedReader(new InputStreamReader(httpConnection.getErrorStream()));
                StringBuilder sb = new StringBuilder();
                String output;
                while ((output = br.readLine()) != null) {
                    sb.append(output + "\n");
                }
                Log.d("response", "Server response: " + sb);
                br.close();

                // The error body is only logged, and callers just see "false". If the server sends
                // no error body, getErrorStream returns null, and the resulting exception leaves
                // the result empty.
                result =  "false";
            }
        } catch (java.io.IOException e) {
            Log.e("response", "I got an error", e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("response", "Final result: " + result);
        if (callback != null) {
            // This runs on the worker thread, not the UI thread, so the callback must not touch
            // views directly.
            callback.callback(id, result);
        }
        return null;
    }

    protected void onPostExecute(Void feed) {
    }
}
