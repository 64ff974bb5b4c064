/*
 * Stores task results in a separate SQLite file, one row per result, each with an auto-increment
 * identifier. saveResult turns the sensor list into JSON with Gson and inserts a row.
 * readNotUploadedResults returns rows whose upload status text is exactly "false". updateData
 * rewrites that status for one identifier. One shared instance is handed out by getInstance.
 */
package de.zaltafen.sensqdroid.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import de.zaltafen.sensqdroid.Study.SensorResult;

import java.util.List;

public class ResultDatabaseHandler extends SQLiteOpenHelper{

    private static final String Database_Name = "FILE_DATASTORES.db";
    private static final String Table_Name = "results";
    private static final String Result_Type = "result_type";

    /**
     * Public so callers can read the row id column from a cursor and pass it back to updateData.
     */
    public static final String ID = "identifier";
    private static final String User_Id = "userId";
    private static final String Task_Id = "taskId";
    private static final String Task_Name = "taskName";
    private static final String Study_Id = "studyId";
    private static final String Start_Date = "startDate";
    private static final String End_Date = "endDate";
    private static final String Sensor_Data = "sensorData";
    private static final String Trigger_Timestamp = "triggerTimestamp";
    private static final String Trigger_Controller_Identifier = "triggerControllerIdentifier";
    private static final String Upload_Status = "upload_Status";
    private static final String Result_Json = "result_Json";


    /**
     * Lazily created single helper; it keeps the context given on the first call.
     */
    private static ResultDatabaseHandler instance;

    private ResultDatabaseHandler(Context context){
        // Version 1; raising it makes onUpgrade drop the results table and every stored result.
        super(context, Database_Name, null, 1);
    }

    public static ResultDatabaseHandler getInstance(Context context){
        if(instance == null){
            instance = new ResultDatabaseHandler(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The identifier is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and does not
        // reuse the ids of deleted rows.
        db.execSQL("create table " + Table_Name + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Task_Id + " TEXT, " + Task_Name + " TEXT, " + Study_Id + " TEXT," + User_Id + " TEXT, " +
                Start_Date + " TEXT, " + End_Date + " TEXT, " + Trigger_Controller_Identifier + " TEXT, " + Trigger_Timestamp + " TEXT," +
                Result_Json + "  TEXT, " + Result_Type + " TEXT, " + Upload_Status + " TEXT," +
                "  " + Sensor_Data + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Delete old table and create new one
        db.execSQL("DROP TABLE IF EXISTS " + Table_Name);
        onCreate(db);
    }

    public long saveResult(String taskId, String taskName, String studyId, String userId,
                           String startDate, String endDate, String triggerControllerIdentifier,
                           String triggerTimestamp, String result_Json,
                           String result_type, String upload_Status, List<SensorResult> sensors) {
        Gson gson = new Gson();
        // The whole sensor list is kept as one JSON text column rather than as separate rows.
        String sensorData = gson.toJson(sensors);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(Task_Id, taskId);
        contentValues.put(Task_Name, taskName);
        contentValues.put(Study_Id, studyId);
        contentValues.put(User_Id, userId);
        contentValues.put(Start_Date, startDate);
        contentValues.put(End_Date, endDate);
        contentValues.put(Trigger_Controller_Identifier, triggerControllerIdentifier);
        contentValues.put(Trigger_Timestamp, triggerTimestamp);
        contentValues.put(Result_Json, result_Json);
        contentValues.put(Result_Type, result_type);
        // Stored as text; only the value "false" is later picked up by readNotUploadedResults.
        contentValues.put(Upload_Status, upload_Status);
        contentValues.put(Sensor_Data, sensorData);

        // Returns the new identifier, or -1 if the insert failed.
        return db.insert(Table_Name, null, contentValues);
    }


    public Cursor readData(){
        String query = "SELECT * FROM " + Table_Name;
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns all results whatever their upload status; the caller must close the cursor.
        return db.rawQuery(query, null);
    }

    public Cursor readNotUploadedResults(){
        SQLiteDatabase db = this.getReadableDatabase();
        // The comparison is on the exact string, so a status saved as "False" or "0" is not
        // returned.
        return db.query(Table_Name, null, Upload_Status + "= ?",
                new String[]{"false"}, null, null, null);
    }

    public boolean updateData(String upload_Status, int id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Upload_Status, upload_Status);
        // The int id goes straight into the where clause; an id with no matching row changes
        // nothing.
        db.update(Table_Name, contentValues, ID + " = " + id, null);
        // The return value does not depend on how many rows were changed.
        return true;
    }
}
