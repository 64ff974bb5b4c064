/*
 * Keeps study configuration in one SQLite file with four tables: triggers keyed by name, tasks
 * that name a trigger, study settings and sensor readings. The schema is built in onCreate, and
 * onUpgrade rebuilds it by dropping every table, which deleteData also reuses to wipe everything.
 * A task is inserted only when no row already has its task id. The read methods return open
 * cursors that the caller must close. Subclasses in this package reuse the package-visible names
 * to work on the study and sensor tables of the same file.
 */
package de.zaltafen.sensqdroid.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "FILE_DATASTORE.db";
    private static final String TABLE_TRIGGER = "TABLE_TRIGGER";
    private static final String TABLE_TASK = "TASKS";

    private static final String trigger_name = "TRIGGER_NAME";
    private static final String trigger_data = "TRIGGER_DATA";
    private static final String task_id = "TASK_ID";
    private static final String task_name = "TASK_NAME";
    private static final String task_data = "TASK_DATA";
    private static final String study_id = "STUDY_ID";

    /**
     * Package-visible so the study handler can build its queries; stud_id holds the same column
     * name as study_id.
     */
    static final String stud_id = "STUDY_ID";
    static final String max_study_duration = "MAX_STUDY_DURATION";
    static final String User_start_date = "USER_START_DATE";
    static final String start_date = "START_DATE";
    static final String sensor_update_ival_sec = "SENSOR_UPDATE_INTERVAL_SEC";
    static final String TABLE_STUDY = "STUDY";

    /**
     * This table's columns are written as literals in onCreate and named again in the sensor
     * handler.
     */
    static final String TABLE_SENSOR = "sensor_table";


    public DatabaseHandler(Context context) {
        // Schema version 2: opening a file stored with a lower version runs onUpgrade, which drops
        // all tables and their rows.
        super (context, DATABASE_NAME, null, 2);
    }

    // Creates the trigger, task, study and sensor tables when the database is first created
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The trigger name is the primary key, so a second insert with the same name fails.
        db.execSQL("create table " + TABLE_TRIGGER + "(" + study_id + " STRING, " +
                trigger_name + " STRING, " + trigger_data + " STRING, PRIMARY KEY(" + trigger_name + "))");

        // The task table declares a foreign key to the trigger name but has no primary key; unique
        // task ids rest on the check in saveJsonData.
        db.execSQL("create table " + TABLE_TASK + "(" + study_id + " STRING, " + task_id + " STRING, " +
                task_name + " STRING, " + task_data + "  STRING, " + trigger_name + " STRING,  FOREIGN KEY(" + trigger_name + ")" +
                                        " REFERENCES " + TABLE_TRIGGER + "(" + trigger_name + "))");

        db.execSQL("create table " + TABLE_STUDY + "(" + stud_id + " STRING, " + max_study_duration + " INTEGER, " +
                User_start_date + " STRING, " + start_date + " STRING , " + sensor_update_ival_sec + " STRING)");

        db.execSQL("create table " + TABLE_SENSOR + "(SENSOR_NAME STRING, SENSOR_VALUE STRING, SENSOR_TIMESTAMP STRING)");

    }

    // Also used by deleteData to wipe all tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Delete old tables and create new ones
        db.execSQL("DROP TABLE IF EXISTS TABLE_TRIGGER");
        // Table names are written out here and match the constants used in onCreate.
        db.execSQL("DROP TABLE IF EXISTS TASKS");
        db.execSQL("DROP TABLE IF EXISTS STUDY");
        db.execSQL("DROP TABLE IF EXISTS sensor_table");
        onCreate(db);
    }

    // Save task json data to the local sqlite database
    public boolean saveJsonData(String studyId, String taskId, String taskName, String taskData, String triggerName){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        long result = 0;

        // Looks up existing rows with this task id only to count them, then closes the cursor at
        // once.
        Cursor listOfData = retrieveTaskData(taskId);
        int count = listOfData.getCount();
        listOfData.close();

        // A task id already stored is left untouched and reported as success. For example, a
        // second call with taskId "t1" and new taskData changes nothing and returns true.
        if (count == 0) {
            cVal.put(study_id, studyId);
            cVal.put(task_id, taskId);
            cVal.put(task_name, taskName);
            cVal.put(task_data, taskData);
            cVal.put(trigger_name, triggerName);

            result = db.insert(TABLE_TASK, null, cVal);

            // insert returns -1 on failure, otherwise the new row id.
            if (result == -1) return false;
            else return true;
        }else{
            return true;
        }
    }

    public void deleteData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing the current version for both arguments just runs the drop-and-recreate path,
        // clearing task, trigger, study and sensor rows alike.
        onUpgrade(db, db.getVersion(), db.getVersion());
        Log.d("delete", "All data deleted from database for fresh entry");
    }


    public Integer updateTrigger(String triggerName, String triggerData){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();
        cVal.put(trigger_data, triggerData);
        // Returns the number of rows changed: 0 when no trigger has that name, and at most 1
        // because the name is the primary key.
        return db.update(TABLE_TRIGGER, cVal, trigger_name + " = ?",
                new String[]{String.valueOf(triggerName)});
    }

    private Cursor retrieveTaskData(String taskId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the data column is selected because its caller needs just the row count.
        return db.rawQuery("SELECT " + task_data + " FROM " + TABLE_TASK +
                " WHERE "+ task_id +" = ?", new String[]{String.valueOf(taskId)});
    }


    public Cursor retrieveAll(String studyId){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every column of every task in the study; the caller owns and must close the
        // cursor.
        return db.rawQuery("SELECT * FROM " + TABLE_TASK +
                " WHERE "+ study_id +" = ?", new String[]{String.valueOf(studyId)});
    }


    public Cursor retrieveTriggerData(String triggerName){
        SQLiteDatabase db = this.getWritableDatabase();
        // Yields at most one row because trigger names are unique.
        return db.rawQuery("SELECT " + trigger_data + " FROM " + TABLE_TRIGGER +
                " WHERE "+ trigger_name +" = ?", new String[]{String.valueOf(triggerName)});
    }

}
