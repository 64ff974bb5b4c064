/*
 * Maps TaskNotification objects to rows of the "tasknotification" table and back for the Squeaky
 * ORM, through the GeneratedTableMapper callbacks. The Fields enum fixes the column order, and
 * every index used here follows it: id, endDate, chronTime. The constructor caches that enum as
 * the fields array, and both reading (createObject, then fillRow) and writing (bindVals or
 * bindCreateVals) index into it. endDate is converted through the DATE persister on the way in and
 * out, while id and chronTime are read and bound directly.
 */
package org.talberia.backbone.storage.database;

import android.database.Cursor;

import co.touchlab.squeaky.dao.Dao;
import co.touchlab.squeaky.dao.ModelDao;
import co.touchlab.squeaky.db.SQLiteStatement;
import co.touchlab.squeaky.field.DataType;
import co.touchlab.squeaky.field.FieldType;
import co.touchlab.squeaky.field.FieldsEnum;
import co.touchlab.squeaky.field.ForeignCollectionInfo;
import co.touchlab.squeaky.field.OrmLiteHelper;
import co.touchlab.squeaky.table.GeneratedTableMapper;
import co.touchlab.squeaky.table.TableInfo;
import co.touchlab.squeaky.table.TransientCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class TaskNotification$$Configuration implements GeneratedTableMapper<TaskNotification>{

	/**
	 * Shared instance; the constructor stays public, so more instances can still be made.
	 */
	public static final TaskNotification$$Configuration instance = new TaskNotification$$Configuration();
	
	/**
	 * Holds Fields.values() in declaration order, so fields[1] is endDate; reordering the enum
	 * would shift the indexes that fillRow and the bind methods depend on.
	 */
	FieldsEnum[] fields;
	ForeignCollectionInfo[] foreignConfigs;

	public TaskNotification$$Configuration(){
		fields = getFields();
		foreignConfigs = getForeignConfigs();
	}
	
	@Override
	public TaskNotification createObject(Cursor results) throws SQLException{
		// Only constructs an empty object; the columns are copied in afterwards by fillRow.
		TaskNotification data = new TaskNotification();
		return data;
	}

	@Override
	public void fillRow(TaskNotification data, Cursor results, ModelDao<TaskNotification> modelDao, Dao.ForeignRefresh[] foreignRefreshMap, TransientCache objectCache) throws SQLException {
		// Cursor columns 0, 1 and 2 follow the enum order; when a column is null, id keeps its
		// default 0 and endDate stays null.
		if (!results.isNull(0))data.id = results.getInt(0);
        if (!results.isNull(1))data.endDate  = (java.util.Date)fields[1].getFieldType().getDataPersister().resultToJava(fields[1].getFieldType(), results, 1);
		data.chronTime = results.getString(2);
	}

	@Override
	public void assignId(TaskNotification data, Object id) {
		// Converts the id to an int and stores it in the int field through auto-unboxing.
		data.id = (Integer) OrmLiteHelper.safeConvert(int.class, id);
	}

	@Override
	public Integer extractId(TaskNotification data) {
		// An id of 0 counts as unassigned, so a new object with id 0 yields null, the same as a
		// null object.
		Integer id = data == null ? null : data.id == 0 ? null : data.id;
		return id;
	}

	@Override
	public void bindVals(SQLiteStatement stmt, TaskNotification data) throws SQLException {
		// A non-null date goes through the DATE persister and is bound as that value's string form
		// at parameter 1.
		Object endDateValue = data.endDate;
        if(endDateValue == null){
        	stmt.bindNull(1);
        }else{
            stmt.bindString(1, fields[1].getFieldType().getDataPersister().javaToSqlArg(fields[1].getFieldType(), endDateValue).toString());
        }
        Object chronTimeValue = data.chronTime;
        if(chronTimeValue == null){
        	stmt.bindNull(2);
        }else{
        	stmt.bindString(2, data.chronTime);
        }
        // The id goes last, at parameter 3, after the two value columns; bindCreateVals binds only
        // parameters 1 and 2.
        stmt.bindLong(3, data.id);
	}

	@Override
	public void bindCreateVals(SQLiteStatement stmt, TaskNotification data)  throws SQLException {
		Object endDateValue = data.endDate;
        if(endDateValue == null){
        	stmt.bindNull(1);
        }else{
            stmt.bindString(1, fields[1].getFieldType().getDataPersister().javaToSqlArg(fields[1].getFieldType(), endDateValue).toString());
        }
        Object chronTimeValue = data.chronTime;
        if(chronTimeValue == null){
        	stmt.bindNull(2);
        }else{
        	stmt.bindString(2, data.chronTime);
        }
	}

	@Override
	public TableInfo<TaskNotification> getTableConfig() throws SQLException{
		// Builds a new TableInfo on each call from fresh getFields and getForeignConfigs results,
		// not from the cached arrays.
		TableInfo<TaskNotification> tableConfig = new TableInfo<TaskNotification>(TaskNotification.class, "tasknotification", getFields(), getForeignConfigs());
		return tableConfig;
	}

	public enum Fields implements FieldsEnum {

		id(new FieldType("tasknotification", "id", "id", true, true, false, DataType.INTEGER, int.class, true, null, false, false, false, false, null, null, null, false)),
		endDate(new FieldType("tasknotification", "endDate", "endDate", false, false, false, DataType.DATE, java.util.Date.class, true, null, false, false, false, false, null, null, null, false)),
		chronTime(new FieldType("tasknotification", "chronTime", "chronTime", false, false, false, DataType.STRING, String.class, true, null, false, false, false, false, null, null, null, false));

		private final FieldType _field;

		Fields(FieldType field) {
		    this._field = field;
		}

		@Override
		public FieldType getFieldType() {
		    return _field;
		}
	}
	public static FieldsEnum[] getFields(){
		return Fields.values();
	}

	public static ForeignCollectionInfo[] getForeignConfigs(){
		List<ForeignCollectionInfo> infoList = new ArrayList<ForeignCollectionInfo>();
		// No foreign collections are added, so this always returns an empty array.
		return infoList.toArray(new ForeignCollectionInfo[infoList.size()]);
	}

	@Override
	public void fillForeignCollection(TaskNotification parent, ModelDao<TaskNotification> parentDao, String fieldName) throws SQLException {
	}

    @Override
	public String objectToString(TaskNotification object) throws SQLException{
		// Returns the same fixed string for any object.
		return "heyo";
	}

	@SuppressWarnings("unused")
	@Override
    public boolean objectsEqual(TaskNotification data1, TaskNotification data2) throws SQLException{
		// Always returns false, so any two objects, even one compared with itself, count as
		// unequal.
		return false;
    }
}
