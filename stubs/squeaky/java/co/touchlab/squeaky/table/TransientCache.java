// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; the cache of objects loaded during one query.
package co.touchlab.squeaky.table;

public class TransientCache {
}
