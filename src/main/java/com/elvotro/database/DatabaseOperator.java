/*
 * Wraps one SQLite database, named by DATABASE_NAME at schema version 1, with helpers that read,
 * insert, update and delete rows by table name. Most helpers take a whereMap whose keys are
 * column-and-operator fragments such as "id=", each followed by a "?" placeholder and joined to
 * the next by " and ", with the map values bound as arguments. Reads go through queryCursor and
 * come back as a count, string arrays, column-keyed maps or reflectively filled objects whose
 * class is looked up in TableClassRegistry. Many failures are caught and printed, leaving an
 * empty, null or zero result.
 */
package com.elvotro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvotro.prefs.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseOperator extends SQLiteOpenHelper {
    public static String TAG = "DBOperator";
    /**
     * The superclass opens the database file under this name; it is not final, so changing it
     * before create changes which file later instances open.
     */
    public static String DATABASE_NAME = "ELVOTRO_DATABASE";
    public static Logger LOGGER = Logger.getInstance(DatabaseOperator.class);
    private Context context = null;

    /**
     * Private so instances come from create; version 1 is passed with no cursor factory.
     */
    private DatabaseOperator(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    /**
     * Returns a new helper on every call rather than reusing one.
     */
    public static DatabaseOperator create(Context context) {
        return new DatabaseOperator(context);
    }

    /** The tables are made by DatabaseManager.createAllTables. */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Does nothing on a version change, so raising the version alone leaves existing tables as
     * they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // The keys LIMIT, GROUPBY, HAVING and ORDERBY carry query clauses; all other keys build the selection.
    private Cursor queryCursor(String tableName, String[] columns, Map<String, String> whereMap) {
        Cursor cursor = null;
        try {
            String selection = null, groupBy = null, having = null, orderBy = null, limit = null;
            String[] selectionArgs = null;
            // Example: {"name=": "a", "age>": "3", "LIMIT": "5"} gives selection "name=? and
            // age>?", args ["a", "3"] and limit "5", with the two conditions in the map's
            // iteration order.
            if (whereMap != null && whereMap.size() > 0) {
                StringBuffer buffer = new StringBuffer("");
                List<String> valueList = new ArrayList<String>();
                // The selection text and valueList are filled in the same pass, so each "?" lines
                // up with its value.
                for (String key : whereMap.keySet()) {
                    if(key.equals("LIMIT")){
                        limit = whereMap.get(key);
                    }else if(key.equals("GROUPBY")){
                        groupBy = whereMap.get(key);
                    }else if(key.equals("HAVING")){
                        having = whereMap.get(key);
                    }else if(key.equals("ORDERBY")){
                        orderBy = whereMap.get(key);
                    }else{
                        // Keys are copied into SQL as written, so each key must carry its own
                        // operator; a bare "id" would give "id?".
                        buffer.append(buffer.length() > 0 ? " and " : "");
                        buffer.append(key);
                        buffer.append("?");
                        valueList.add(whereMap.get(key));
                    }
                }
                selection = buffer.toString();
                // If only clause keys were given, selection stays an empty string and
                // selectionArgs stays null.
                if(valueList.size() > 0) {
                    selectionArgs = new String[valueList.size()];
                    valueList.toArray(selectionArgs);
                }
            }
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            cursor = sqLiteDatabase.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Counts by fetching all matching rows and reading the cursor size; it returns 0 when the
     * query fails.
     */
    public int countRows(String tableName, Map<String, String> whereMap) {
        Cursor cursor = this.queryCursor(tableName, new String[] { "*" }, whereMap);
        if (cursor == null)
            return 0;
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * Every value is read with getString, so numbers come back as their text form and SQL NULL as
     * null.
     */
    public List<String[]> queryRows(String tableName, String[] columns,
                                    Map<String, String> whereMap) {
        List<String[]> result = new ArrayList<String[]>();
        Cursor cursor = this.queryCursor(tableName, columns, whereMap);
        if (cursor != null) {
            // On an empty result isAfterLast is already true after moveToFirst, so the loop is
            // skipped and an empty list returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row[i] = cursor.getString(i);
                }
                result.add(row);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Keys each row's map by the names in columns, so columns must be given and its order must
     * match the cursor's columns.
     */
    public List<Map<String, String>> queryRowMaps(String tableName, String[] columns,
                                    Map<String, String> whereMap) {
        List<Map<String, String>> result = new ArrayList<Map<String,String>>();
        Cursor cursor = this.queryCursor(tableName, columns, whereMap);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map<String, String> rowMap = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rowMap.put(columns[i], cursor.getString(i));
                }
                result.add(rowMap);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Builds one object per row with the public no-argument constructor of the class registered
     * for tableName, then sets each column through a setter.
     */
    public List<Object> queryObjects(String tableName, Map<String, String> whereMap) {
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = this.queryCursor(tableName, new String[] { "*" }, whereMap);
        if (cursor != null) {
            try {
                // The class name comes from TableClassRegistry.tableClassNames; an unregistered
                // table ends in the catch below with an empty list.
                Class<?> clazz = Class.forName(TableClassRegistry.tableClassNames.get(tableName));
                Constructor<?> constructor = clazz.getConstructor();
                clazz.getDeclaredFields();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Object object = constructor.newInstance();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        StringBuffer methodName = new StringBuffer("set");
                        String columnName = cursor.getColumnName(i);
                        String columnValue = cursor.getString(i);
                        // Each column name must also be a public field name, since the field's
                        // type picks the setter's parameter type.
                        Field field = clazz.getField(columnName);
                        // A NULL column cannot be passed to a primitive setter, so the field keeps
                        // its default value.
                        if (columnValue == null && field.getType().isPrimitive())
                            continue;
                        // Example: column "price" of a float field calls setPrice(float) with
                        // Float.parseFloat of the stored text.
                        methodName.append(columnName.substring(0, 1).toUpperCase());
                        methodName.append(columnName.substring(1));
                        if(field.getType().equals(float.class)){
                            Method method = clazz.getMethod(methodName.toString(), float.class);
                            method.invoke(object, Float.parseFloat(columnValue));
                        }else if(field.getType().equals(boolean.class)){
                            Method method = clazz.getMethod(methodName.toString(), boolean.class);
                            // Booleans are stored as 0 or 1; only the text "0" gives false, and
                            // any other value gives true.
                            if (columnValue.equals("0"))
                                method.invoke(object, false);
                            else
                                method.invoke(object, true);
                        }else if(field.getType().equals(int.class)){
                            Method method = clazz.getMethod(methodName.toString(), int.class);
                            method.invoke(object, Integer.parseInt(columnValue));
                        }else if(field.getType().equals(long.class)){
                            Method method = clazz.getMethod(methodName.toString(), long.class);
                            method.invoke(object, Long.parseLong(columnValue));
                        }else{
                            Method method = clazz.getMethod(methodName.toString(), String.class);
                            method.invoke(object, columnValue);
                        }
                    }
                    result.add(object);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads each declared field through its getter and inserts one row; the result is the new row
     * id, -1 if SQLite rejects the row, or 0 if an exception was caught.
     */
    public long insertObject(String tableName, Object t) {
        LOGGER.error("开始插入数据++++++++++++++++");
        long result = 0;
        try {
            Field fields[] = t.getClass().getDeclaredFields();
            ContentValues contentValues = new ContentValues();
            Class<?> clazz = t.getClass();
            for (Field field : fields) {
                // The field named in tableAliases for this table is left out of the values.
                if(TableClassRegistry.tableAliases.containsKey(tableName)
                        && TableClassRegistry.tableAliases.get(tableName).equals(field.getName()))
                    continue;
                StringBuffer methodName = new StringBuffer("get");
                methodName.append(field.getName().substring(0,1).toUpperCase());
                methodName.append(field.getName().substring(1));
                // Getter names are "get" plus the field name capitalised, so a field "count" needs
                // a public getCount().
                Method method = clazz.getMethod(methodName.toString());
                if(field.getType().equals(float.class)){
                    // The getter's boxed return is unboxed; a null from a getter here would throw
                    // and end in the catch.
                    float getResult = (Float) method.invoke(t);
                    contentValues.put(field.getName(), getResult);
                }else if(field.getType().equals(boolean.class)){
                    boolean getResult = (Boolean) method.invoke(t);
                    contentValues.put(field.getName(), getResult);
                }else if(field.getType().equals(int.class)) {
                    int getResult = (Integer) method.invoke(t);
                    contentValues.put(field.getName(), getResult);
                }else if(field.getType().equals(long.class)){
                    long getResult = (Long) method.invoke(t);
                    contentValues.put(field.getName(), getResult);
                }else{
                    String getResult = (String) method.invoke(t);
                    contentValues.put(field.getName(), getResult);
                }
            }
            result = this.getReadableDatabase().insert(tableName, null, contentValues);
            LOGGER.debug("数据插入成功---------------------------------------" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies each entry into ContentValues and passes them to updateRows with whereMap; the result
     * is the count updateRows returns.
     */
    public long insertMap(String tableName, Map<String, String> contentMap, Map<String, String> whereMap) {
        ContentValues contentValues = new ContentValues();
        Set<Map.Entry<String, String>> entries = contentMap.entrySet();
        for(Map.Entry<String, String> entry : entries){
            contentValues.put(entry.getKey(), entry.getValue());
        }
        return this.updateRows(tableName, contentValues, whereMap);
    }

    /**
     * Returns the number of rows changed, or 0 when an exception is caught.
     */
    public long updateRows(String tableName, ContentValues contentValues, Map<String, String> whereMap) {
        long result = 0;
        try {
            String selection = null;
            String[] selectionArgs = null;
            // Unlike queryCursor, every key here becomes a condition, including LIMIT or ORDERBY.
            if (whereMap != null && whereMap.size() > 0) {
                StringBuffer buffer = new StringBuffer("");
                selectionArgs = new String[whereMap.size()];
                int i = 0;
                for (String key : whereMap.keySet()) {
                    buffer.append(buffer.length() > 0 ? " and " : "");
                    buffer.append(key);
                    buffer.append("?");
                    // The index i moves with the keys in the same loop, so each value fills the
                    // slot of its own "?".
                    selectionArgs[i] = whereMap.get(key);
                    i++;
                }
                selection = buffer.toString();
            }
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            // With a null or empty whereMap the selection is null, and SQLite updates every row of
            // the table.
            result = sqLiteDatabase.update(tableName, contentValues, selection, selectionArgs);
            LOGGER.debug("更新数据成功" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the selection the same way as updateRows but catches nothing, so errors reach the
     * caller and no row count is returned.
     */
    public void deleteRows(String tableName, Map<String, String> whereMap) {
        String selection = null;
        String[] selectionArgs = null;
        if (whereMap != null && whereMap.size() > 0) {
            StringBuffer buffer = new StringBuffer("");
            selectionArgs = new String[whereMap.size()];
            int i = 0;
            for (String key : whereMap.keySet()) {
                buffer.append(buffer.length() > 0 ? " and " : "");
                buffer.append(key);
                buffer.append("?");
                selectionArgs[i] = whereMap.get(key);
                i++;
            }
            selection = buffer.toString();
        }
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // With a null or empty whereMap the selection is null, which deletes every row of the
        // table.
        sqLiteDatabase.delete(tableName, selection, selectionArgs);
    }

    /**
     * Overridden with an empty body, so nothing is set on the database each time it opens.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
    }

}
