// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; a table: its model class, name, columns and foreign collections.
package co.touchlab.squeaky.table;

import co.touchlab.squeaky.field.FieldsEnum;
import co.touchlab.squeaky.field.ForeignCollectionInfo;

public class TableInfo<T> {

    private final Class<T> dataClass;
    private final String tableName;
    private final FieldsEnum[] fields;
    private final ForeignCollectionInfo[] foreignCollections;

    public TableInfo(Class<T> dataClass, String tableName, FieldsEnum[] fields,
                     ForeignCollectionInfo[] foreignCollections) {
        this.dataClass = dataClass;
        this.tableName = tableName;
        this.fields = fields;
        this.foreignCollections = foreignCollections;
    }
}
