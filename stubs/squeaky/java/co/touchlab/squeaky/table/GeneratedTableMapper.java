// Stand-in for the ORM co.touchlab.squeaky (not served by any registry): only what TaskNotification$$Configuration uses; the generated mapping between a model class and its table.
package co.touchlab.squeaky.table;

import android.database.Cursor;

import co.touchlab.squeaky.dao.Dao;
import co.touchlab.squeaky.dao.ModelDao;
import co.touchlab.squeaky.db.SQLiteStatement;

import java.sql.SQLException;

public interface GeneratedTableMapper<T> {

    T createObject(Cursor results) throws SQLException;

    void fillRow(T data, Cursor results, ModelDao<T> modelDao, Dao.ForeignRefresh[] foreignRefreshMap,
                 TransientCache objectCache) throws SQLException;

    void assignId(T data, Object id);

    Object extractId(T data);

    void bindVals(SQLiteStatement stmt, T data) throws SQLException;

    void bindCreateVals(SQLiteStatement stmt, T data) throws SQLException;

    TableInfo<T> getTableConfig() throws SQLException;

    void fillForeignCollection(T data, ModelDao<T> modelDao, String fieldName) throws SQLException;

    String objectToString(T data) throws SQLException;

    boolean objectsEqual(T data1, T data2) throws SQLException;
}
