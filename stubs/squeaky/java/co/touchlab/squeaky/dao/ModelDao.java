// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; the data access object of one model class.
package co.touchlab.squeaky.dao;

public interface ModelDao<T> extends Dao {
}
