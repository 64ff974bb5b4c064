// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; a data access object.
package co.touchlab.squeaky.dao;

public interface Dao {

    /** Reloads a foreign object of a row. */
    interface ForeignRefresh {
    }
}
