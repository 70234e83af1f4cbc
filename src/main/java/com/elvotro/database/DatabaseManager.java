/*
 * Wraps one writable SQLite database behind a lazily created singleton and offers map-driven
 * query, insert, update and delete, plus a one-shot table creation and seeding step. Condition
 * maps become parameterized WHERE clauses: each key is written verbatim followed by a ?
 * placeholder, and its value is bound as the argument, so every key must carry its own column and
 * operator. Reads return rows either as PhoneParameter objects filled by column position, or as
 * instances of a class looked up in TableClassRegistry and filled through reflected setters;
 * insert reads values through reflected getters. The constructor and the query, insert and update
 * paths print failures and return an empty, null or zero result, while delete, closeDB and
 * createAllTables let exceptions reach the caller.
 */
package com.elvotro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvotro.phoneparam.HuaweiPhoneParameters;
import com.elvotro.phoneparam.KTouchPhoneParameters;
import com.elvotro.phoneparam.LenovoPhoneParameters;
import com.elvotro.phoneparam.LgePhoneParameters;
import com.elvotro.phoneparam.MeizuPhoneParameters;
import com.elvotro.phoneparam.MotorolaPhoneParameters;
import com.elvotro.phoneparam.OppoPhoneParameters;
import com.elvotro.phoneparam.OtherPhoneParameters;
import com.elvotro.phoneparam.PhoneParameterSeeder;
import com.elvotro.phoneparam.PhoneParameterTable;
import com.elvotro.phoneparam.SamsungPhoneParameters;
import com.elvotro.phoneparam.SonyPhoneParameters;
import com.elvotro.phoneparam.VivoPhoneParameters;
import com.elvotro.phoneparam.XiaomiPhoneParameters;
import com.elvotro.phoneparam.ZtePhoneParameters;
import com.elvotro.prefs.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DatabaseManager {
	Logger logger = Logger.getInstance(DatabaseManager.class);
	/**
	 * The single shared manager, set on the first getInstance call and never cleared by this
	 * class.
	 */
	private static DatabaseManager instance = null;
	private DatabaseOperator dbHelper = null;
	/**
	 * Stays null if getWritableDatabase failed in the constructor, and every later operation goes
	 * through this handle.
	 */
	private SQLiteDatabase database = null;

	private DatabaseManager(Context context) {
		logger.debug("DBManager --> Constructor");
		dbHelper = DatabaseOperator.create(context);
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			logger.debug("getWritableDatabase 异常");
			e.printStackTrace();
		}
	}

	/**
	 * Builds the manager on the first call only, so only that first context is used and later
	 * arguments are ignored.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	/**
	 * Runs a query whose clauses come from the conditions map. Keys LIMIT, GROUPBY, HAVING and
	 * ORDERBY fill those clauses with their values; any other key is appended verbatim with a ?
	 * and its value bound, joined by " and ". Example: {"modelnumber=" : "X1", "ORDERBY" :
	 * "OSname"} gives selection "modelnumber=?", args ["X1"] and orderBy "OSname". Returns null
	 * when the query throws, which is why callers check the cursor for null.
	 */
	private Cursor queryWithConditions(String table, String[] columns,
			Map<String, String> conditions) {
		Cursor queryCursor = null;
		try {
			String selection = null;
			String[] aragArray = null;
			String limit = null;
			String groupBy = null;
			String having = null;
			String orderBy = null;
			if (conditions != null && conditions.size() > 0) {
				StringBuffer selectionBuff = new StringBuffer("");
				ArrayList<String> argList = new ArrayList<String>();
				Iterator<String> it = conditions.keySet().iterator();

				while (it.hasNext()) {
					String key = it.next();
					if (key.equals("LIMIT")) {
						limit = conditions.get(key);
					} else if (key.equals("GROUPBY")) {
						groupBy = conditions.get(key);
					} else if (key.equals("HAVING")) {
						having = conditions.get(key);
					} else if (key.equals("ORDERBY")) {
						orderBy = conditions.get(key);
					} else {
						selectionBuff.append(
								selectionBuff.length() > 0 ? " and " : "")
								.append(key).append("?");
						// The argument is added in the same iteration step as its placeholder, so
						// positions line up whatever order the map yields its keys in.
						argList.add(conditions.get(key));
					}
				}
				selection = selectionBuff.toString();
				// With only reserved keys there are no arguments, and the array stays null.
				if (argList.size() > 0) {
					aragArray = new String[argList.size()];
					argList.toArray(aragArray);
				}
			}
			queryCursor = database.query(table, columns, selection, aragArray,
					groupBy, having, orderBy, limit);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryCursor;
	}

	/**
	 * Reads the phone-parameter table into PhoneParameter objects, filling each one by column
	 * index. A null cursor gives an empty list, and a failure partway through returns the rows
	 * read so far.
	 */
	public List<PhoneParameter> queryParameters(Map<String, String> conditions) {
		List<PhoneParameter> ptParam = new ArrayList<PhoneParameter>();
		// Passed as one entry holding the whole comma list, which lands in the SELECT as written;
		// the order of names here fixes indices 0 to 15 below, so adding or moving a name means
		// shifting every getString index after it.
		String[] columns = { "OSname,decodeprm,headlength,inSampleF,isSoundeffect,lastreading,modelnumber,oldInSampleF,oldOutSampleF,oldSendspeed,outSampleF,pausestype,playtime,sendspeed,streamVolume,streamVolumeflags" };
		Cursor dbc = queryWithConditions(TableClassRegistry.phoneParameterTable,
				columns, conditions);

		if (dbc != null) {
			try {
				// 游标移动到第一条记录
				dbc.moveToFirst();
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// body never runs.
				while (!dbc.isAfterLast()) {
					PhoneParameter gfParam = new PhoneParameter();
					gfParam.setOsName(dbc.getString(0));
					gfParam.setDecodeprm(dbc.getString(1));
					gfParam.setHeadlength(dbc.getString(2));
					gfParam.setInSampleF(dbc.getString(3));
					gfParam.setIsSoundeffect(dbc.getString(4));
					gfParam.setLastreading(dbc.getString(5));
					gfParam.setModelnumber(dbc.getString(6));
					gfParam.setOldInSampleF(dbc.getString(7));
					gfParam.setOldOutSampleF(dbc.getString(8));
					gfParam.setOldSendspeed(dbc.getString(9));
					gfParam.setOutSampleF(dbc.getString(10));
					gfParam.setPausestype(dbc.getString(11));
					gfParam.setPlaytime(dbc.getString(12));
					gfParam.setSendspeed(dbc.getString(13));
					gfParam.setStreamVolume(dbc.getString(14));
					gfParam.setStreamVolumeflags(dbc.getString(15));

					ptParam.add(gfParam);
					dbc.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbc != null) {
					dbc.close();
				}
			}
		}
		return ptParam;
	}

	/**
	 * Builds one object per row of table, using the class name that TableClassRegistry maps the
	 * table to. Each column name must match a public field and a setter named "set" plus the
	 * capitalized name; a missing one throws, ends the read and returns the rows already built.
	 */
	public List<Object> queryObjects(String table, Map<String, String> conditions) {
		List<Object> poList = new ArrayList<Object>();
		Cursor dbc = queryWithConditions(table, new String[] { "*" }, conditions);
		if (dbc != null) {
			try {
				Class poClass = Class.forName(TableClassRegistry.tableClassNames
						.get(table));
				Constructor poClassConstructor = poClass.getConstructor();
				Field[] fields = poClass.getDeclaredFields();
				dbc.moveToFirst();
				while (!dbc.isAfterLast()) {
					Object poInstance = poClassConstructor.newInstance();
					for (int i = 0; i < dbc.getColumnCount(); i++) {
						StringBuffer methodB = new StringBuffer("set");
						String fieldName = dbc.getColumnName(i);
						String fieldValue = dbc.getString(i);
						// getField finds only public fields, inherited ones included.
						Field field = poClass.getField(fieldName);
						// A SQL NULL cannot be passed to a primitive setter, so that column is
						// skipped and the field keeps its default; for object types the null is
						// passed through.
						if (fieldValue == null && field.getType().isPrimitive())
							continue;
						methodB.append(fieldName.substring(0, 1).toUpperCase())
								.append(fieldName.substring(1));
						if (field.getType().equals(Float.TYPE)) {
							Method method = poClass.getMethod(
									methodB.toString(), float.class);
							method.invoke(poInstance,
									Float.parseFloat(fieldValue));
						} else if (field.getType().equals(Boolean.TYPE)) {
							Method method = poClass.getMethod(
									methodB.toString(), boolean.class);
							// Only the text "0" maps to false; "1", "true" or any other non-null
							// text maps to true.
							if (fieldValue.equals("0")) {
								method.invoke(poInstance, false);
							} else {
								method.invoke(poInstance, true);
							}
						} else if (field.getType().equals(Integer.TYPE)) {
							Method method = poClass.getMethod(
									methodB.toString(), int.class);
							method.invoke(poInstance,
									Integer.parseInt(fieldValue));
						} else if (field.getType().equals(Long.TYPE)) {
							Method method = poClass.getMethod(
									methodB.toString(), long.class);
							method.invoke(poInstance,
									Long.parseLong(fieldValue));
						} else {
							Method method = poClass.getMethod(
									methodB.toString(), String.class);
							method.invoke(poInstance, fieldValue);
						}
					}
					poList.add(poInstance);
					dbc.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (dbc != null) {
					dbc.close();
				}
			}
		}
		return poList;
	}

	/**
	 * Inserts obj by reading each declared field through its getter, "get" plus the capitalized
	 * name, and returns the new row id. SQLiteDatabase.insert gives -1 on failure, and 0 is
	 * returned if reflection throws first.
	 */
	public long insert(String table, Object obj) {
		logger.error("开始插入数据++++++++++++++++");
		long id = 0l;
		try {
			Field[] Tables = obj.getClass().getDeclaredFields();
			ContentValues values = new ContentValues();
			Class poClass = obj.getClass();
			for (Field field : Tables) {
				StringBuffer methodB = new StringBuffer("get");
				// A field named by this table's entry in tableAliases is left out of the inserted
				// values.
				if (TableClassRegistry.tableAliases.containsKey(table)) {
					if (TableClassRegistry.tableAliases.get(table).equals(
							field.getName())) {

						continue;
					}
				}
				String fieldName = field.getName();
				methodB.append(fieldName.substring(0, 1).toUpperCase()).append(
						fieldName.substring(1));
				Method m = poClass.getMethod(methodB.toString());
				// invoke returns primitive getter results boxed, so they are unboxed here. A
				// declared field without a matching public getter throws and aborts the whole
				// insert.
				if (field.getType().equals(Float.TYPE)) {
					float fValue = (Float) m.invoke(obj);
					values.put(field.getName(), fValue);
				} else if (field.getType().equals(Boolean.TYPE)) {
					boolean boolV = (Boolean) m.invoke(obj);
					values.put(field.getName(), boolV);
				} else if (field.getType().equals(Integer.TYPE)) {
					values.put(field.getName(), (Integer) m.invoke(obj));
				} else if (field.getType().equals(Long.TYPE)) {
					// The long value is stored at its full width.
					values.put(field.getName(), (Long) m.invoke(obj));
				} else {
					values.put(field.getName(), (String) m.invoke(obj));
				}
			}
			id = database.insert(table, null, values);
			logger.debug("数据插入成功---------------------------------------" + id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Copies every map entry into ContentValues as text and delegates to update, so the return
	 * value and condition rules are the same.
	 */
	public long updateFromMap(String table, Map<String, String> insertMap,
			Map<String, String> conditions) {
		ContentValues values = new ContentValues();
		Iterator<String> it = insertMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			values.put(key, insertMap.get(key));
		}
		return update(table, values, conditions);
	}

	/**
	 * Updates rows matching conditions, built like the WHERE part of queryWithConditions but with
	 * no reserved keys, so a LIMIT key would become a column test. Returns the affected row count,
	 * or 0 when the update throws; a null or empty map updates every row.
	 */
	public long update(String table, ContentValues values,
			Map<String, String> conditions) {
		long rows = 0;
		try {
			String whereClause = null;
			String[] whereArgs = null;
			if (conditions != null && conditions.size() > 0) {
				StringBuffer stringB = new StringBuffer("");
				// Sized from the map so each key gets exactly one slot, filled in the same order
				// the clause is written.
				whereArgs = new String[conditions.size()];
				Iterator<String> it = conditions.keySet().iterator();
				int index = 0;
				while (it.hasNext()) {
					String key = it.next();
					stringB.append(stringB.length() > 0 ? " and " : "")
							.append(key).append("?");
					whereArgs[index] = conditions.get(key);
					index++;
				}
				whereClause = stringB.toString();
			}
			rows = database.update(table, values, whereClause, whereArgs);
			logger.debug("更新数据成功" + rows);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}

	/**
	 * Deletes rows matching conditions using the same clause building as update. With a null or
	 * empty map the where clause is null and every row is removed, and unlike update, failures are
	 * not caught.
	 */
	public void delete(String table, Map<String, String> conditions) {
		String whereClause = null;//删除条件
		String[] whereArgs = null;//删除条件的参数
		if (conditions != null && conditions.size() > 0) {//当删除条件不为空时
			StringBuffer stringB = new StringBuffer("");
			whereArgs = new String[conditions.size()];
			Iterator<String> it = conditions.keySet().iterator();
			int index = 0;
			while (it.hasNext()) {
				String key = it.next();
				stringB.append(stringB.length() > 0 ? " and " : "").append(key)
						.append("?");
				whereArgs[index] = conditions.get(key);
				index++;
			}
			whereClause = stringB.toString();
		}
		database.delete(table, whereClause, whereArgs);
	}

	/**
	 * getInstance keeps returning this manager after the handle is closed.
	 */
	public void closeDB() {
		logger.debug("DBManager --> closeDB");
		database.close();
	}

	/**
	 * Creates the phone-parameter table and then runs every vendor seeder inside one transaction,
	 * so the table and all seeded rows are committed together. The creation step runs before the
	 * seeders.
	 */
	public void createAllTables() {
		logger.info("初始化的数据表完成 **********************");
		database.beginTransaction();
		//创建表
		PhoneParameterTable.createTable(database);
		//插入数据
		PhoneParameterSeeder.insertPhoneParameters(database);
		HuaweiPhoneParameters.insertHuaweiParameters(database);
		LenovoPhoneParameters.insertLenovoParameters(database);
		LgePhoneParameters.insertLgeParameters(database);
		MeizuPhoneParameters.insertMeizuParameters(database);
		MotorolaPhoneParameters.insertMotorolaParameters(database);
		OppoPhoneParameters.insertOppoParameters(database);
		OtherPhoneParameters.insertOtherParameters(database);
		SamsungPhoneParameters.insertSamsungParameters(database);
		SonyPhoneParameters.insertSonyParameters(database);
		KTouchPhoneParameters.insertKTouchParameters(database);
		VivoPhoneParameters.insertVivoParameters(database);
		XiaomiPhoneParameters.insertXiaomiParameters(database);
		ZtePhoneParameters.insertZteParameters(database);

		// Marking success before endTransaction is what commits the work; an exception from any
		// earlier step propagates before this point, so neither line runs.
		database.setTransactionSuccessful();
		database.endTransaction();
		logger.info("初始化的数据完成 **********************");
	}
}
