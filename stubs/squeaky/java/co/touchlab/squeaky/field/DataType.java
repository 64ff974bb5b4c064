// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; the column types, each its own persister; a date is stored as its epoch millis.
package co.touchlab.squeaky.field;

import android.database.Cursor;

import java.util.Date;

public enum DataType implements DataPersister {
    INTEGER {
        @Override
        public Object resultToJava(FieldType fieldType, Cursor results, int columnIndex) {
            return results.getInt(columnIndex);
        }
    },
    DATE {
        @Override
        public Object resultToJava(FieldType fieldType, Cursor results, int columnIndex) {
            return new Date(results.getLong(columnIndex));
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
            return ((Date) javaObject).getTime();
        }
    },
    STRING {
        @Override
        public Object resultToJava(FieldType fieldType, Cursor results, int columnIndex) {
            return results.getString(columnIndex);
        }
    };

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return javaObject;
    }
}
