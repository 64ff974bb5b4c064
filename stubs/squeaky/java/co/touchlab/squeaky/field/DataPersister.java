// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; converts a column between its Java value and its SQL value.
package co.touchlab.squeaky.field;

import android.database.Cursor;

public interface DataPersister {

    Object resultToJava(FieldType fieldType, Cursor results, int columnIndex);

    Object javaToSqlArg(FieldType fieldType, Object javaObject);
}
