// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; a compiled statement whose parameters are bound by index (from 1).
package co.touchlab.squeaky.db;

public interface SQLiteStatement {

    void bindNull(int index);

    void bindString(int index, String value);

    void bindLong(int index, long value);
}
