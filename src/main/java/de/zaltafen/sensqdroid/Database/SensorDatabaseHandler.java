/*
 * Records sensor readings in the sensor table of the shared configuration database. Each call to
 * createData turns every entry of the given map into a row stamped with the same timestamp.
 * updateData overwrites the value and timestamp on every existing row with a matching name.
 */
package de.zaltafen.sensqdroid.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SensorDatabaseHandler extends DatabaseHandler {


    private static final String sensor_Name = "SENSOR_NAME";
    private static final String sensor_Value = "SENSOR_VALUE";
    private static final String sensor_Time = "SENSOR_TIMESTAMP";

    /**
     * Single lazily created helper, separate from the study handler's instance although both open
     * the same file.
     */
    private static SensorDatabaseHandler instance;


    private SensorDatabaseHandler(Context context) {
        super(context);
    }


    public static SensorDatabaseHandler getInstance(Context context){
        if(instance == null){
            instance = new SensorDatabaseHandler(context);
        }
        return instance;
    }


    public boolean createData(HashMap<String, String> sensors, String timeStamp){
        SQLiteDatabase db = this.getWritableDatabase();
        // Reused across the loop; each pass puts all three columns, so every insert writes a full
        // row.
        ContentValues contentValues = new ContentValues();
        boolean dataSaved = false;

        for (Map.Entry<String, String> entry : sensors.entrySet()){
            contentValues.put(sensor_Name, entry.getKey());
            contentValues.put(sensor_Value, entry.getValue());
            contentValues.put(sensor_Time, timeStamp);

            // Only the last insert decides the result, and an empty map returns false because the
            // loop never runs.
            dataSaved = db.insert(TABLE_SENSOR, null, contentValues) != -1;
            Log.d("SurveyActivity", "loop inserdata key: " + entry.getKey() +
                    " value: " + entry.getValue());
        }
        return dataSaved;
    }


    public Cursor readData(){
        String query = "select * from " + TABLE_SENSOR;
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns every stored reading; the caller must close the cursor.
        return db.rawQuery(query, null);
    }

    public boolean updateData(HashMap<String, String> sensors, String timeStamp){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        for (Map.Entry<String, String> entry : sensors.entrySet()){
            String sensorName = entry.getKey();
            String sensorValue = entry.getValue();

            contentValues.put(sensor_Value, sensorValue);
            contentValues.put(sensor_Time, timeStamp);

            Log.d("sensorName", sensorName);

            // Every stored row with this name is overwritten, earlier readings included; a name
            // with no row is not inserted.
            db.update(TABLE_SENSOR, contentValues, sensor_Name + " = ?",
                    new String[]{String.valueOf(sensorName)});
        }
        // Returned whatever number of rows the updates changed.
        return true;
    }
}
