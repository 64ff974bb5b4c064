// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; the enum of a mapper's columns.
package co.touchlab.squeaky.field;

public interface FieldsEnum {

    FieldType getFieldType();
}
