/*
 * Saves and reads study settings in the study table of the shared configuration database through
 * one lazily created instance. Rows are only ever inserted, and deleteStudyData empties this table
 * while leaving the task, trigger and sensor tables as they are.
 */
package de.zaltafen.sensqdroid.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class StudyDatabaseHandler extends DatabaseHandler{

    private static StudyDatabaseHandler instance;

    public static StudyDatabaseHandler getInstance(Context context){
        if(instance == null){
            instance = new StudyDatabaseHandler(context);
        }
        return instance;
    }

    private StudyDatabaseHandler(Context context) {
        super(context);
    }

    public boolean saveStudyJsonData(String studyId, Integer maxStudyDuration, String userStartDate,
                                     String startDate, String sensorUpdateValSec){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cVal = new ContentValues();

        cVal.put(stud_id, studyId);
        // Goes into an INTEGER column; a null duration is stored as NULL.
        cVal.put(max_study_duration, maxStudyDuration);
        cVal.put(User_start_date, userStartDate);
        cVal.put(start_date, startDate);
        cVal.put(sensor_update_ival_sec, sensorUpdateValSec);

        long result = db.insert(TABLE_STUDY, null, cVal);
        // The study table has no key, so saving the same study id twice leaves two rows.
        return result != -1;
    }

    public void deleteStudyData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears only the study table, unlike deleteData, which rebuilds every table.
        db.execSQL("DELETE FROM " + TABLE_STUDY);
        Log.d("delete", "All data deleted from study database for fresh entry");
    }


    public Cursor retrieveStudyData(String studyId){
        SQLiteDatabase db = this.getWritableDatabase();
        // May return several rows for one study id; the caller must close the cursor.
        return db.rawQuery("SELECT * FROM " + TABLE_STUDY +
                " WHERE "+ stud_id +" = ?", new String[]{String.valueOf(studyId)});
    }
}
