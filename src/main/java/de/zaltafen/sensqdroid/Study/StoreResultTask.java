/*
 * Saves a finished survey task's result on the device, then starts an upload for each row in the
 * cursor that ResultDatabaseHandler.readNotUploadedResults returns. doInBackground unpacks seven
 * positional arguments and asks optimiseResults to turn the task's step results into step-item
 * records, typed by the study schema read from StudyPrefs. optimiseResults also adds readings from
 * the sensor database as extra items. createJson serialises everything with Gson, and each pending
 * row is posted by its own HTTPPostTask, whose reply comes back through callback(int, String). The
 * fields context, studyId, taskName, promptNr and resultDatabaseHandler are set in doInBackground
 * and read by optimiseResults, createJson and the HTTP callback, so those only work after it has
 * run.
 */
package de.zaltafen.sensqdroid.Study;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.Database.ResultDatabaseHandler;
import de.zaltafen.sensqdroid.Database.SensorDatabaseHandler;
import de.zaltafen.sensqdroid.System.Constants;
import de.zaltafen.sensqdroid.System.HTTPCallback;
import de.zaltafen.sensqdroid.System.SharedPref;
import de.zaltafen.sensqdroid.Views.AsyncCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;

/**
 * A raw AsyncTask: arguments arrive as an untyped Object[] and doInBackground returns null on
 * every path, so outcomes reach the caller only through the AsyncCallback.
 */
public class StoreResultTask extends AsyncTask implements HTTPCallback {

    private static final String TAG = StoreResultTask.class.getName();
    private AsyncCallback callback;
    private Context context;
    private String studyId, taskName;
    /**
     * Stays null until doInBackground assigns it; the public consent createJson turns that null
     * into 0.
     */
    private Integer promptNr;
    /**
     * Assigned before any upload is started, which is what lets callback(int, String) use it when
     * an HTTP reply arrives.
     */
    private ResultDatabaseHandler resultDatabaseHandler;

    public StoreResultTask(AsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Expected order: task name, study id, trigger, trigger timestamp, prompt number
        // (Integer), TaskResult, Context; any further arguments are ignored. With fewer than seven
        // the task only logs and returns, and the AsyncCallback is not called at all.
        if (objects.length < 7) {
            Log.e(TAG, "Parameters are missing");
            return null;
        }
        // A wrong argument type fails its cast here and lands in the catch below, which reports
        // false once; so does any later failure, such as a missing study.
        try {
            taskName = (String) objects[0];
            studyId = (String) objects[1];
            String trigger = (String) objects[2];
            String triggerTimeStamp = (String) objects[3];
            promptNr = (Integer) objects[4];
            TaskResult taskResult = (TaskResult) objects[5];
            // Must be set before optimiseResults is called, since that method reads the context
            // field rather than taking it as a parameter.
            context = (Context) objects[6];

            Map<String, StepResult> results = taskResult.getResults();
            String taskStartDate = Constants.DATE_FORMAT.format(taskResult.getStartDate());
            String taskEndDate = Constants.DATE_FORMAT.format(taskResult.getEndDate());
            String user_id = SharedPref.readUserId(context);
            String task_id = taskResult.getIdentifier();

            // Nothing is ever added to this list, so saveResult always receives it empty.
            ArrayList<SensorResult> soundList = new ArrayList<>();
            List<SensQStepResult> stepResults = optimiseResults(results);
            if (stepResults == null) return null;
            // createJson also reads the promptNr field, which was assigned a few lines above.
            String json = createJson(studyId, taskStartDate, taskEndDate, taskName, task_id, user_id, trigger, triggerTimeStamp, stepResults);
            Log.d(TAG, "onActivityResult: survey: JSON String " + json);
            resultDatabaseHandler = ResultDatabaseHandler.getInstance(context);
            // The row is saved with the flag string "false"; callback later overwrites it with
            // "true" through updateData once the server accepts the upload.
            resultDatabaseHandler.saveResult(task_id, taskName, studyId, user_id, taskStartDate, taskEndDate, trigger, triggerTimeStamp, json, "survey", "false", soundList);
            // Each row's result_Json and identifier columns are handed to postResult. Every post
            // runs in its own HTTPPostTask, so this loop only starts the uploads and closes the
            // cursor without waiting for replies.
            Cursor res = resultDatabaseHandler.readNotUploadedResults();
            if (res.moveToFirst()) {
                do {
                    postResult(res.getString(res.getColumnIndex("result_Json")), res.getString(res.getColumnIndex("identifier")));
                } while (res.moveToNext());
            }
            res.close();
        } catch (Exception e) {
            Log.e(TAG, "Storing was not successful");
            e.printStackTrace();
            // Reports failure once; the upload replies for any rows already posted can still call
            // the AsyncCallback afterwards.
            callback.callback(false);
        }
        return null;
    }

    /**
     * Converts each non-null StepResult into a SensQStepItemResult, grouped by the schema step
     * that owns its variable, and adds sensor items for the task's sensor step items. It then
     * builds one SensQStepResult per step id and returns an empty list, never null, when nothing
     * was collected.
     */
    private List<SensQStepResult> optimiseResults(Map<String, StepResult> results) {
        HashMap<String, ArrayList<SensQStepItemResult>> stepItemResults = new HashMap<>();
        HashMap<String, String> hashmapStepName = new HashMap<>();
        Gson gson = new Gson();

        // readStudyById returns null for an unknown study. In that case each entry fails inside
        // its own try and is skipped, and the getTaskByName call further down throws out to
        // doInBackground's catch.
        SensQStudySchema study = StudyPrefs.readStudyById(context, studyId);

        if (results.size() > 0) {
            for (Map.Entry<String, StepResult> item : results.entrySet()) {
                try {
                    if (item.getValue() == null) continue;
                    // The variable name is the StepResult's own identifier, not the map key. The
                    // schema lookups by task and variable name rely on it.
                    String variableName = results.get(item.getKey()).getIdentifier();
                    String stepStartDate = Constants.DATE_FORMAT.format(results.get(item.getKey()).getStartDate());
                    String stepEndDate = Constants.DATE_FORMAT.format(results.get(item.getKey()).getEndDate());
                    Log.d(TAG, "Variable Name: " + variableName);

                    // A null type, or one not named below, falls through to the final else and is
                    // handled as StringResult.
                    String type = study.getTypeForStepItem(taskName,variableName);
                    Object value = results.get(item.getKey()).getResult();
                    Log.d(TAG, "type: " + type + "   result: " + value);

                    // A conversion error caught here drops only this entry. The loop continues
                    // with the remaining results.
                    try {
                        // switch based on stepItem -> dataFormat -> type
                        if (type != null && type.equals("StringResult")) {
                            // For example, an Integer 42 becomes the string "42", and a missing
                            // answer becomes "99999".
                            if (value == null) value = "99999";
                            if(!(value instanceof String)){
                                if (value instanceof Object) {
                                    value = String.valueOf(value);
                                } else {
                                    value = (String) value;
                                }
                            }
                        } else if (type != null && type.equals("DateResult")) {
                            if (value == null) {

                                value = "99999";
                            }
                            // A Long or a numeric String is read as epoch milliseconds and
                            // formatted with Constants.DATE_FORMAT. Any other type leaves the
                            // calendar at the current time, so the current time is formatted. A
                            // non-numeric string throws, the empty catch swallows it, and the
                            // value stays unchanged.
                            try {
                                Calendar cal = Calendar.getInstance();
                                if (value instanceof String) {
                                    cal.setTimeInMillis(Long.valueOf((String) value));
                                } else if (value instanceof Long) {
                                    cal.setTimeInMillis((Long) value);
                                }
                                value = Constants.DATE_FORMAT.format(cal.getTime());
                            } catch (Exception f) {
                            }


                        } else if (type != null && type.equals("AudioResult")) {
                            // For media results the answer is used as a SharedPref key, and the
                            // string stored under that key becomes the value.
                            if (value != null) {
                                String tempFileName = String.valueOf(value);
                                value = SharedPref.readString(context, tempFileName);
                            } else {
                                value = "99999";
                            }

                        } else if (type != null && type.equals("ImageResult")) {
                            if (value != null) {
                                String tempFileName = String.valueOf(value);
                                value = SharedPref.readString(context, tempFileName);
                            } else {
                                value = "99999";
                            }
                        } else if (type != null && type.equals("VideoResult")) {
                            if (value != null) {
                                String tempFileName = String.valueOf(value);
                                value = SharedPref.readString(context, tempFileName);
                            } else {
                                value = "99999";
                            }
                        } else if (type != null && type.equals("NominalResult")) {
                            // A non-string answer is kept as its text; for example, an Integer 3
                            // becomes "3".
                            if (value == null) value = "99999";
                            if(!(value instanceof String)) {
                                value = String.valueOf(value);
                            }
                        } else if (type != null && (type.equals("StringArrayResult") || type.equals("NominalArrayResult"))) {
                            // Only Object[] values are rebuilt. They are wrapped in a
                            // SensQTaskResult, sent through Gson to JSON and back, and each
                            // element is then turned into text, giving an ArrayList<String>. A
                            // primitive array such as int[] is left as it is.
                            if (value == null) value = new String[]{"99999"};
                            if(value instanceof Object[]) {
                                String valueArrayJson = gson.toJson(new SensQTaskResult((Object[]) value));
                                SensQTaskResult obj = gson.fromJson(valueArrayJson, SensQTaskResult.class);

                                ArrayList<String> temp = new ArrayList<>();
                                Object[] array = obj.getResultObject();
                                for (int i = 0; i < array.length; i++) {
                                    temp.add(String.valueOf(array[i]));
                                }
                                value = temp;
                            }

                        } else if (type != null && type.equals("OrdinalArrayResult")) {
                            // The null replacement is an int[], which is not an Object[], so it
                            // skips the block below and is stored as the int[] itself.
                            if (value == null) value = new int[]{99999};
                            if(value instanceof Object[]) {
                                String valueArrayJson = gson.toJson(new SensQTaskResult((Object[]) value));
                                SensQTaskResult obj = gson.fromJson(valueArrayJson, SensQTaskResult.class);

                                ArrayList<Integer> temp = new ArrayList<>();
                                Object[] array = obj.getResultObject();
                                for (int i = 0; i < array.length; i++) {
                                    // Each element is parsed from its text; text that is not a
                                    // plain integer throws, and the whole item is dropped.
                                    int s = Integer.parseInt(String.valueOf(array[i]));
                                    temp.add(s);
                                    if (array[i] instanceof Integer) {
                                        s = (int) array[i];
                                        temp.add(s);
                                    }
                                }
                                value = temp;
                            }

                        } else if (type != null && type.equals("OrdinalResult")) {
                            // Every value is parsed from its text. For example, "3" and Integer 3
                            // both give 3, while "3.5" throws and drops the item.
                            if (value == null) value = 99999;
                            if (value instanceof Object) {
                                value = Integer.parseInt(String.valueOf(value));
                            }

                        } else if (type != null && type.equals("ScaleResult")) {
                            // The value ends up as a Float parsed from its text; for example,
                            // "2.5" or Double 2.5 gives 2.5f, and a missing answer gives 99999.0f.
                            if (value == null) value = 99999.0;
                            if (value instanceof String) {
                                value = Float.parseFloat((String) value);
                            }
                            if (value instanceof Object) {
                                value = Float.parseFloat(String.valueOf(value));
                            }


                        } else if (type != null && type.equals("ScaleArrayResult")) {
                            if (value == null) value = new Float[]{99999.0f};
                            // Any other array becomes a Float[] element by element; a value that
                            // is not an array, or an element that is not a number, drops the item.
                            if(!(value instanceof Float[])){
                                Object[] array = (Object[]) value;
                                Float[] floats = new Float[array.length];
                                for (int i = 0; i < array.length; i++) {
                                    floats[i] = Float.parseFloat(String.valueOf(array[i]));
                                }
                                value = floats;
                            }

                        } else if (type != null && type.equals("LocationResult")) {
                            // The answer is wrapped in a one-element Coordinate[]. A non-null
                            // value must be a Double[] with the first two entries passed in that
                            // order to the Coordinate constructor; anything else fails the cast,
                            // and the item is dropped.
                            if (value == null) {
                                double lattitude = 99999.0, longitude = 99999.0;
                                Coordinate c = new Coordinate(lattitude, longitude);
                                Coordinate[] cL = new Coordinate[1];
                                cL[0] = c;
                                value = cL;
                            } else {
                                Coordinate c = new Coordinate(((Double[]) value)[0], ((Double[]) value)[1]);
                                Coordinate[] cL = new Coordinate[1];
                                cL[0] = c;
                                value = cL;
                            }

                        } else {
                            // Overwriting type means unknown or missing schema types are stored,
                            // and counted below, as StringResult.
                            type = "StringResult";
                            if (value == null) value = "99999";
                            if (value instanceof Object) {
                                value = String.valueOf(value);
                            }
                        }

                        // If no step owns this variable, the step id and name stay "", so such
                        // items are grouped together under the empty id.
                        SensQStudySchema.Task.Step currentStep = study.getStepForStepItem(taskName, variableName);
                        String stepID = "";
                        String stepName = "";
                        if (currentStep != null) {
                            stepID = currentStep.get_id();
                            stepName = currentStep.getStepName();
                        }

                        // The list for a step is created when that step's first item arrives, and
                        // later items append to it; the step name is rewritten with the same value
                        // each time.
                        if (!stepItemResults.containsKey(stepID) || stepItemResults.get(stepID) == null) {
                            stepItemResults.put(stepID, new ArrayList<SensQStepItemResult>());
                        }
                        hashmapStepName.put(stepID, stepName);

                        SensQStepItemResult stepItemInstance;
                        // The item is built in one of three ways: media items are tagged "User";
                        // location items are tagged "Hardware" and use a constructor that takes
                        // the dates first and the variable name last; all other types are tagged
                        // "User".
                        if (type.equals("AudioResult") || type.equals("VideoResult") || type.equals("ImageResult")) {
                            variableName = results.get(item.getKey()).getIdentifier();
                            stepItemInstance = new SensQStepItemResult(variableName, stepStartDate, stepEndDate, "User", value, type);
                            stepItemResults.get(stepID).add(stepItemInstance);
                        } else if (type.equals("LocationResult")) {
                            Coordinate[] result = (Coordinate[]) value;
                            variableName = results.get(item.getKey()).getIdentifier();
                            stepItemInstance = new SensQStepItemResult(stepStartDate, stepEndDate, "Hardware", result, variableName);
                            stepItemResults.get(stepID).add(stepItemInstance);
                        } else {
                            variableName = results.get(item.getKey()).getIdentifier();
                            stepItemInstance = new SensQStepItemResult(variableName, value, stepStartDate, stepEndDate, "User", type);
                            stepItemResults.get(stepID).add(stepItemInstance);
                        }
                        // Each converted item reports a single-entry map of its final type to 1;
                        // how counts accumulate is up to saveResultTypeCounts.
                        SharedPref.saveResultTypeCounts(context, new HashMap<>(Collections.singletonMap(type, 1)));

                    } catch (Exception e) {
                        Log.d(TAG, "Error converting types.");
                        e.printStackTrace();
                    }
                } catch (Exception s) {
                    Log.d(TAG, "Error converting types.");
                    s.printStackTrace();
                }
            }
        }
        // Column 0 holds the sensor name, column 1 the value and column 2 a date. A later row with
        // the same name overwrites an earlier value, and sensqdate keeps the last non-empty date
        // of any row. A kind with no row keeps the empty string.
        Cursor res = SensorDatabaseHandler.getInstance(context).readData();
        String accelerometerValue = "", lightValue = "", screenValue = "", activityValue = "", batteryValue = "", calendarValue = "", notificationAppValue = "", notificationCategoryValue = "", phoneCallValue = "", proximityValue = "", temperatureValue = "", sensqdate = "";
        while (res.moveToNext()) {
            if (res.getString(0).equals("activity")) {
                activityValue = res.getString(1);
            }

            if (res.getString(0).equals("light")) {
                lightValue = res.getString(1);
            }

            if (res.getString(0).equals("screen")) {
                screenValue = res.getString(1);
            }

            if (res.getString(0).equals("accelerometer")) {
                accelerometerValue = res.getString(1);
            }
            if (res.getString(0).equals("calender")) {
                calendarValue = res.getString(1);
            }
            if (res.getString(0).equals("notificationCategory")) {
                notificationCategoryValue = res.getString(1);
            }
            if (res.getString(0).equals("battery")) {
                batteryValue = res.getString(1);
            }
            if (res.getString(0).equals("phoneCall")) {
                phoneCallValue = res.getString(1);
            }
            if (res.getString(0).equals("notificationApp")) {
                notificationAppValue = res.getString(1);
            }
            if (res.getString(0).equals("specialEvent")) {
                String value = res.getString(1);
            }
            if (res.getString(0).equals("proximity")) {
                proximityValue = res.getString(1);
            }
            if (res.getString(0).equals("temperature")) {
                temperatureValue = res.getString(1);
            }
            if (res.getString(0).equals("geoFenceRecognition")) {
                String value = res.getString(1);
            }
            if (res.getString(0).equals("humidity")) {
                String value = res.getString(1);
            }
            if (!res.getString(2).equals("")) {
                sensqdate = res.getString(2);
            }

            Log.d("sensors", "Name: " + res.getString(0) + " value: " + res.getString(1) + " SensQDate: " + res.getString(2));
        }
        res.close();
        // For every step item of the task whose data-format type names a sensor, one extra item
        // carrying that sensor's latest value is added under the item's step. For example, a step
        // with items typed "Light" and "Battery" gains two sensor items.
        List<SensQStudySchema.Task.Step> steps = study.getTaskByName(taskName).getSteps();
        for (int j = 0; j < steps.size(); j++) {
            List<SensQStudySchema.Task.Step.StepItems> stepItems = steps.get(j).getStepItems();
            for (int k = 0; k < stepItems.size(); k++) {
                String stepID = steps.get(j).get_id();
                String stepName = steps.get(j).getStepName();
                String sensorType = stepItems.get(k).getDataFormat().getType();
                Log.d("taskStep", "sensorCheck: type: " + sensorType);
                SensQStepItemResult stepItemInstance = null;
                // Activity, Calendar and both notification readings are tagged "Software", the
                // rest "Hardware". All are typed NominalResult and share the single sensqdate; a
                // type matching none of these adds nothing.
                if (sensorType.equals("Activity") && activityValue != null) {
                    stepItemInstance = new SensQStepItemResult(sensorType, activityValue, sensqdate, "Software", "NominalResult");
                } else if (sensorType.equals("Light") && lightValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, lightValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("typeScreen") && screenValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, screenValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("Accelerometer") && accelerometerValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, accelerometerValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("Temperature") && temperatureValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, temperatureValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("PhoneCall") && phoneCallValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, phoneCallValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("Proximity") && proximityValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, proximityValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("Calendar") && calendarValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, calendarValue, sensqdate, "Software", "NominalResult");
                } else if (sensorType.equals("Battery") && batteryValue!= null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, batteryValue, sensqdate, "Hardware", "NominalResult");
                } else if (sensorType.equals("NotificationApp") && notificationAppValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, notificationAppValue, sensqdate, "Software", "NominalResult");
                } else if (sensorType.equals("NotificationCategory") && notificationCategoryValue != null) {

                    stepItemInstance = new SensQStepItemResult(sensorType, notificationCategoryValue, sensqdate, "Software", "NominalResult");
                }

                if (stepItemInstance != null) {
                    // The same grouping rule as for answers applies, so sensor items share the
                    // list of their step's answers.
                    if (!stepItemResults.containsKey(stepID) || stepItemResults.get(stepID) == null) {
                        stepItemResults.put(stepID, new ArrayList<SensQStepItemResult>());
                    }

                    hashmapStepName.put(stepID, stepName);
                    stepItemResults.get(stepID).add(stepItemInstance);
                }
            }
        }
        // One SensQStepResult is built per step id. Because the ids come from a HashMap, step
        // order in the JSON follows hash order, not schema order.
        if (stepItemResults.size() > 0) {
            List<SensQStepResult> taskResult = new ArrayList<>();
            for (String stepID : stepItemResults.keySet()) {
                String stepName = hashmapStepName.get(stepID);
                List<SensQStepItemResult> resultList = stepItemResults.get(stepID);
                SensQStepResult stepResult = new SensQStepResult(stepID, stepName, resultList);
                taskResult.add(stepResult);
            }
            return taskResult;
        }
        return new ArrayList<SensQStepResult>();
    }

    /**
     * Starts an asynchronous HTTPPostTask with the URL, the JSON body and the row identifier, and
     * registers this object to receive the reply through callback(int, String).
     */
    private boolean postResult(String jsonResult, String identifier) {
        Log.d("Upload result", jsonResult);
        String postUrl = "https://research-api.example:3001/api/answer/";
        HTTPPostTask async = new HTTPPostTask(this);
        async.execute(postUrl, jsonResult, identifier);
        return false;
    }

    @Override
    public void callback(int id, String result) {
        // A reply other than "false" (refused) or "" (no connection) marks row id as uploaded. This
        // runs once per posted row, so the AsyncCallback can fire several times per store.
        if (!result.equals("false") && !result.isEmpty()) {
            Log.d("Upload", "successful");
            resultDatabaseHandler.updateData("true", id);
            callback.callback(true);
        } else {
            callback.callback(false);
        }
    }

    /**
     * Builds the survey payload from the header fields, the promptNr field and the grouped step
     * results, and serialises it with Gson; promptNr must already have been set by doInBackground.
     */
    private String createJson(String
                                      studyId, String startDate, String endDate, String
                                      taskTitle, String task_id, String user_id, String
                                      triggerIdenfitier, String triggerTimestamp, List<SensQStepResult> stepResults) {
        Log.d(TAG, "createJson: survey: createJson");
        Gson gson = new Gson();
        SensQTaskResult result = new SensQTaskResult(studyId, startDate, endDate, promptNr, taskTitle, task_id, user_id, triggerIdenfitier, triggerTimestamp, stepResults);
        return gson.toJson(result);
    }

    /**
     * Consent variant. promptNr is 0 unless doInBackground has already run on this instance.
     */
    public String createJson(String userId, String startDate, String endDate, List<ConsentResult> results, String studyId) {
        Gson gson = new Gson();
        SensQTaskResult result = new SensQTaskResult(userId, startDate, endDate, promptNr == null ? 0 : promptNr, results, studyId);
        return gson.toJson(result);
    }
}
