// Stand-in for the survey library org.talberia.backbone (not served anywhere): the SQLite database of the library, holding its task notification table.
package org.talberia.backbone.storage.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.talberia.backbone.storage.database.AppDatabase;

/** Opened lazily by SQLiteOpenHelper; the table has the columns of TaskNotification$$Configuration. */
public class DatabaseHelper extends SQLiteOpenHelper implements AppDatabase {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tasknotification (id INTEGER PRIMARY KEY AUTOINCREMENT, endDate TEXT, chronTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
