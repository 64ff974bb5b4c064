// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; a foreign collection of a table (the mapped table has none).
package co.touchlab.squeaky.field;

public class ForeignCollectionInfo {
}
