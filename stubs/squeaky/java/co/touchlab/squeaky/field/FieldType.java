// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; the description of one mapped column (only its data type is used).
package co.touchlab.squeaky.field;

public class FieldType {

    private final DataType dataType;

    public FieldType(String tableName, String fieldName, String columnName, boolean id, boolean generatedId,
                     boolean foreign, DataType dataType, Class<?> type, boolean canBeNull, String defaultValue,
                     boolean unique, boolean uniqueCombo, boolean index, boolean uniqueIndex, String indexName,
                     String uniqueIndexName, String format, boolean readOnly) {
        this.dataType = dataType;
    }

    public DataPersister getDataPersister() {
        return dataType;
    }
}
