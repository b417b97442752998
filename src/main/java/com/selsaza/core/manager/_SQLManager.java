/*
 * Maps classes annotated with @Table and @Column onto tables in one SQLite file, lib_sql.db, kept
 * in the application's files directory. Writes go through save, which uses reflection over an
 * object's public annotated fields to turn each object into an UPDATE or REPLACE statement. Reads
 * go through query(...).list, which builds a SELECT and fills new instances from the cursor using
 * the same type rules. Every operation opens its own connection with getDatabase, creates the
 * table if needed through checkDatabaseTable, and closes the connection afterwards. The static
 * tables set is shared by all callers, and the Async variants hand the same work to _Subscribes.
 */
package com.selsaza.core.manager;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.helper._Subscribes;
import com.selsaza.core.interfaces.Column;
import com.selsaza.core.interfaces.IComplete;
import com.selsaza.core.interfaces.Table;
import com.selsaza.core.utils._Lists;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据库管理类
 */
public class _SQLManager {

    /**
     * 数据库名称
     */
    public static final String DB_NAME = "lib_sql.db";

    /**
     * 表名
     */
    private static Set<String> tables = new HashSet<>();

    /* 创建表 key */
    static final String CreateTableKey = "CREATE TABLE IF NOT EXISTS ";

    /* 主键自增 key */
    static final String PrimaryKeyAutoKey = " PRIMARY KEY AUTOINCREMENT ";
    static final String PrimaryKey = " PRIMARY KEY(?,?) ";

    /* 唯一 key */
    static final String UniqueKey = " UNIQUE ";

    /* 外键级联删除 */
    static final String ForeignKeyOnDeleteKey = " foreign key (?) REFERENCES ?(?) ON DELETE CASCADE ";

    /* 字段类型 */
    static final String TextKey = " TEXT ";
    static final String LongKey = " BIGINT ";
    static final String DateKey = " DATETIME ";
    static final String FloatKey = " REAL ";
    static final String IntegerKey = " INTEGER ";

    /* 函数 */
    static final String CurrentTimeKey = " (datetime(CURRENT_TIMESTAMP,'localtime'))";// 当前时间
    static final String FirstDayFromMonth = "date('now','start of month')";// 本月 1号
    /**
     * day only picks the sign: above zero gives the +? days form, zero or below gives the -? days
     * form; the ? is returned as is, for the caller to replace with a count.
     */
    public static String _getDayDateKey(int day) {
        if (day > 0) {
            return " date('now','start of day','+? days') ";
        } else {
            return " date('now','start of day','-? days') ";
        }
    }

    /**
     * Starts a query for cls. Nothing is read until list is called on the returned Build, and
     * activity is kept so the result can be dropped once it is finishing.
     */
    public static <T> Build<T> query(Activity activity, Class<T> cls) {
        return new Build<T>(activity,cls);
    }

    /**
     * Collects optional where, order and limit fragments. Each setter overwrites its earlier
     * fragment, so orderAsc and orderDesc replace each other and only the last call counts.
     */
    public static class Build<T>{

        private Activity activity;
        private Class<T> cls;
        private String where;
        private String order;
        private String limit;

        private Build(Activity activity, Class<T> cls) {
            this.activity = activity;
            this.cls = cls;
        }

        public Build<T>where(String where){
            // The text is inserted verbatim into the SQL, so any literal in it must already be
            // quoted and escaped by the caller; for example, where("name = 'a'") stores " where
            // name = 'a' ".
            this.where = String.format(" where %s ",where);
            return this;
        }

        public Build<T>orderAsc(String order){
            this.order = String.format(" order by %s ",order);
            return this;
        }

        public Build<T>orderDesc(String order){
            this.order = String.format(" order by %s desc ",order);
            return this;
        }

        public Build<T>limit(int offset,int size){
            // SQLite reads "limit a , b" as offset a and count b, so limit(20, 10) yields " limit
            // 20 , 10 ", which skips 20 rows and returns the next 10.
            this.limit = String.format(" limit %d , %d ",offset,size);
            return this;
        }

        public void list(final IComplete<List<T>>callback){
            // Fragments are appended as where, order, limit whatever order the setters were called
            // in; for example, table user with orderDesc("id") and limit(0, 5) gives "select *
            // from user order by id desc  limit 0 , 5 ".
            final StringBuffer sql = new StringBuffer("select * from ");
            final Table table = cls.getAnnotation(Table.class);
            if(table==null){
                // A class without @Table fails here, on the caller's thread, before any work is
                // handed to _Subscribes.
                throw new IllegalArgumentException(" 确少 @Table 注解");
            }
            sql.append(table.value());
            if(!TextUtils.isEmpty(where))sql.append(where);
            if(!TextUtils.isEmpty(order))sql.append(order);
            if(!TextUtils.isEmpty(limit))sql.append(limit);
            _Subscribes.subscribe(new _Subscribes.Subscriber<List<T>>() {

                @Override
                public void onComplete(List<T> ts) {
                    // The callback is skipped entirely when the activity is finishing, so the
                    // caller then gets neither a result nor an error.
                    if(!activity.isFinishing()){
                        callback.complete(ts);
                    }
                }

                @Override
                public List<T> doInBackground() {
                    // Rows mapped before an exception stay in this list, so a failure part way
                    // returns a partial or empty list rather than throwing.
                    List<T>datas = new ArrayList<>();
                    SQLiteDatabase db = null;
                    Cursor c = null;
                    try {
                        // The table check runs before the query, so a missing table is created
                        // empty and the read returns no rows instead of failing.
                        db = getDatabase();
                        // 创建表
                        checkDatabaseTable(db,table.value(),cls);
                        c = db.rawQuery(sql.toString(), null);
                        while(c.moveToNext()){
                            // Each row needs a fresh instance from the class's accessible
                            // no-argument constructor; if newInstance fails, the whole read ends
                            // through the catch below.
                            T data = cls.newInstance();
                            // getFields covers public fields only, including inherited ones;
                            // fields of types not handled below keep whatever the constructor gave
                            // them.
                            for (Field field : cls.getFields()) {
                                Column column = field.getAnnotation(Column.class);
                                if (column != null) {
                                    if (field.getType() == String.class) {
                                        field.set(data, c.getString(c.getColumnIndex(column.name())));
                                    } else if (field.getType() == int.class||field.getType() == Integer.class) {
                                        field.set(data, c.getInt(c.getColumnIndex(column.name())));
                                    } else if (field.getType() == long.class||field.getType() == Long.class) {
                                        field.set(data, c.getLong(c.getColumnIndex(column.name())));
                                    } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                                        // 以 'true' / 'false' 文本存储
                                        field.set(data, "true".equals(c.getString(c.getColumnIndex(column.name()))));
                                    } else if(field.getType() == float.class||field.getType() == Float.class){
                                        field.set(data, c.getFloat(c.getColumnIndex(column.name())));
                                    } else if(field.getType() == double.class||field.getType() == Double.class){
                                        field.set(data, c.getDouble(c.getColumnIndex(column.name())));
                                    }else if (field.getType() == Date.class) {
                                        // Dates are stored as epoch milliseconds, and 0 is what
                                        // save writes for a null Date, so a 0 is read back by not
                                        // setting the field at all.
                                        long dateVal = c.getLong(c.getColumnIndex(column.name()));
                                        if(dateVal!=0){
                                            field.set(data, new Date(dateVal));
                                        }
                                    }else if(field.getType() == char.class){
                                        // char is stored as its int code (for example 'A' as 65)
                                        // and cast back here; only primitive char is handled, not
                                        // Character.
                                        field.set(data, (char)c.getInt(c.getColumnIndex(column.name())));
                                    }
                                }
                            }
                            datas.add(data);
                        }

                    } catch (Exception e) {
                        // Any failure, including a reflection error or a bad cursor read, is only
                        // logged, and only when debugging is on.
                        if (LogUtil.DEBUG) {
                            LogUtil.e(e);
                        }
                    } finally {
                        // Both the cursor and this call's own connection from getDatabase are
                        // closed here.
                        if (c != null) c.close();
                        if (db != null) db.close();
                    }
                    return datas;
                }
            });
        }
    }

    /**
     * 保存多条数据
     *
     * @param list
     */
    public static void saveAsync(final List<Object> list) {
        // An empty list returns before any background work is scheduled.
        if (_Lists.isEmpty(list)) {
            return;
        }
        _Subscribes.subscribe(new _Subscribes.Subscriber<Void>() {
            @Override
            public Void doInBackground() {
                // Runs the synchronous save, so its rules apply unchanged, including the table
                // rebuild on a missing column.
                save(list);
                return null;
            }
        });
    }

    public static void saveAsync(Object obj) {
        // Wraps the single object in a one-element list.
        saveAsync(Arrays.asList(obj));
    }

    /**
     * 保存一条数据
     *
     * @param data
     */
    public static void save(Object data) {
        // Delegates with a one-element list, so the same UPDATE-or-REPLACE choice applies.
        save(Arrays.asList(data));
    }

    /**
     * 保存
     * REPLACE INTO  table (column1,column2,columnN..) VALUES (value1,value2,valueN..)
     *
     * @param dataList 待保存数据
     */

    public static void save(List<Object> dataList) {

        if (_Lists.isEmpty(dataList)) {
            return;
        }

        // The first element's class picks the table and its create statement, so all elements are
        // expected to share that class; a class without @Table throws a NullPointerException at
        // table.value().
        Class cls = dataList.get(0).getClass();
        Table table = (Table) cls.getAnnotation(Table.class);
        SQLiteDatabase db = getDatabase();
        // 创建表
        checkDatabaseTable(db,table.value(),cls);
        try {
            // 更新数据库
            for (int i = 0; i < dataList.size(); i++) {
                // Each object becomes one statement executed on its own, not in a transaction, so
                // rows written before a failure stay written unless the rebuild below drops them.
                db.execSQL(getReplaceSQL(dataList.get(i)));
            }
        } catch (SQLiteException e) {
            String message = e.getMessage();
            // A table created from an older class layout lacks newly added columns. In that case
            // the table is dropped, recreated from the current fields, and every element is
            // written again, which discards all rows stored in it before.
            if (message.contains("table " + table.value() + " has no column named")) {
                String dropSQL = getDropSQL(cls);
                db.execSQL(dropSQL);
                String createSQL = getCreateSQL(cls);
                db.execSQL(createSQL);
                // Errors during this rebuild are not caught and reach the caller, though the
                // finally still closes the connection.
                for (int i = 0; i < dataList.size(); i++) {
                    db.execSQL(getReplaceSQL(dataList.get(i)));
                }
            } else {
                // Any other SQLite error is only logged, and the elements after the failing one
                // are not written.
                if (LogUtil.DEBUG) {
                    LogUtil.e(e);
                }
            }
        } finally {
            db.close();
        }
    }

    /**
     * 删除数据，按自增主键或唯一字段删除
     *
     * @param data
     */
    public static void delete(Object data) {

        // Deletion keys on one column: the first autoincrement column if one exists, otherwise the
        // first unique column; with neither, nothing is deleted.
        Table table = data.getClass().getAnnotation(Table.class);

            SQLiteDatabase db = getDatabase();
            // The table check runs first, so deleting from a table not yet created just creates it
            // empty.
            checkDatabaseTable(db,table.value(),data.getClass());

            int id = 0;
            Field[] fields = data.getClass().getFields();
            for (Field field : fields) {

                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }

                if (column.autoincrement()) {

                    try {
                        // getInt reads a primitive int field, and the row whose key equals that
                        // value is deleted; for example, id 7 gives the where clause "id = 7".
                        id = field.getInt(data);
                        db.delete(table.value(), column.name() + " = " + id, null);
                    } catch (IllegalAccessException e) {
                        if (LogUtil.DEBUG) {
                            LogUtil.e(e);
                        }
                    }
                    // Returning here means a unique column is never consulted once an
                    // autoincrement column is found, even when the delete matched no row.
                    db.close();
                    return;
                }
            }

            Field[] fields1 = data.getClass().getFields();
            for (Field field : fields1) {

                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }

                if (column.unique()) {
                    try {
                        Object object = field.get(data);
                        if (object != null) {
                            // Single quotes are doubled so the value stays one SQL literal, for
                            // example it's becomes 'it''s'; a null value deletes nothing.
                            String idVal = "'" + object.toString().replaceAll("'", "''") + "'";
                            db.delete(table.value(), column.name() + " = " + idVal, null);
                        }
                    } catch (IllegalAccessException e) {
                        if (LogUtil.DEBUG) {
                            LogUtil.e(e);
                        }
                    }
                    db.close();
                    return;
                }
            }
            // Reached only when no annotated field is autoincrement or unique.
            db.close();
    }

    /**
     * 删除
     * @param data
     */
    public static void deleteAsync(final Object data){

        // Runs delete through _Subscribes, with nothing returned to the caller.
        _Subscribes.subscribe(new _Subscribes.Subscriber<Void>() {
            @Override
            public Void doInBackground() {
                delete(data);
                return null;
            }
        });

    }

    /**
     * 删除表数据
     */
    public static void clearAllAsync(final Object data){
        // Runs clearAll through _Subscribes, with nothing returned to the caller.
        _Subscribes.subscribe(new _Subscribes.Subscriber<Void>() {
            @Override
            public Void doInBackground() {
                clearAll(data);
                return null;
            }
        });
    }

    /**
     * 删除表数据
     */
    public static void clearAll(Object data){
        // Only data's class is used, to find the table; all its rows are deleted while the table
        // itself is kept.
        Table table = data.getClass().getAnnotation(Table.class);
        SQLiteDatabase db = getDatabase();
        checkDatabaseTable(db,table.value(),data.getClass());
        db.delete(table.value(),null, null);
        db.close();
    }


    /**
     * 获取创建的 SQL
     *
     * @param clas
     * @return
     */
    private static String getCreateSQL(Class<?> clas) {
        // Builds the table from the same public @Column fields that save and list use, so all
        // three agree on column names and storage forms.
        String tableName = clas.getAnnotation(Table.class).value();
        StringBuilder columns = new StringBuilder();
        for (Field field : clas.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            String val = column.name();
            // Each column is prefixed with a comma and the first comma is removed after the loop;
            // for example, id, name and age give "id Integer PRIMARY KEY autoincrement,name TEXT
            // NOT NULL UNIQUE,age INT".
            columns.append(",");
            columns.append(val);

            if (column.autoincrement()) {
                // The field's own type is ignored here; SQLite allows only one PRIMARY KEY per
                // table, so at most one field may carry autoincrement.
                columns.append(" Integer PRIMARY KEY autoincrement"); // auto_increment
            } else {
                if (field.getType() == String.class) {
                    columns.append(" TEXT");
                    // unique takes effect only on String columns; on other types it is not written
                    // into the schema.
                    if(column.unique()){
                        columns.append(" NOT NULL UNIQUE");
                    }
                } else if (field.getType() == int.class || field.getType() == Integer.class) {
                    columns.append(" INT");
                } else if (field.getType() == long.class || field.getType() == Long.class) {
                    columns.append(" LONG");
                } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                    // Booleans are kept as the text 'true' or 'false', matching how getReplaceSQL
                    // writes them and list reads them.
                    columns.append(" TEXT");
                } else if (field.getType() == float.class || field.getType() == Float.class) {
                    columns.append(" REAL");
                } else if (field.getType() == double.class || field.getType() == Double.class) {
                    columns.append(" REAL");
                } else if (field.getType() == Date.class) {
                    // Dates are kept as epoch milliseconds, not as SQLite date text.
                    columns.append(" LONG");
                }else if(field.getType() == char.class){
                    // char is kept as its int code.
                    columns.append(" INT");
                }
            }
        }
        if (columns.length() > 0) {
            columns.deleteCharAt(0);
        }
        // For a table named user the result starts "CREATE TABLE IF NOT EXISTS user ( " and ends "
        // );", so running it against an existing table changes nothing.
        return String.format("%s ( %s );", CreateTableKey + tableName, columns);
    }

    /**
     * 如果不存在表的话，创建表
     * @param database
     * @param tableName
     * @param cls
     */
    private static void checkDatabaseTable(SQLiteDatabase database,String tableName,Class cls){
        // tables holds the names this method created in the current process; a table that already
        // existed is never added, so its sqlite_master lookup runs again on every call.
        if(tables.contains(tableName)){
            return;
        }
        // The table name is joined into the query text rather than bound, and the alias count is
        // the name looked up by getColumnIndex below.
        Cursor cursor = database.rawQuery("SELECT count(*) count FROM sqlite_master WHERE type='table' AND name='" + tableName + "'",null);
        if(cursor.moveToFirst()){
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            cursor.close();
            if(count==0){
                // The schema comes from the class, and only a missing table is created; an
                // existing table with fewer columns is left as it is, and save handles that case.
                database.execSQL(getCreateSQL(cls));
                tables.add(tableName);
            }
        }else{
            cursor.close();
        }
    }

    /**
     * 获取数据库
     *
     * @return
     */
    private static SQLiteDatabase getDatabase() {
        // Every call opens a new connection to the same file, and the caller must close it; list,
        // save, delete and clearAll each do so.
        File sqlFile = new File(ZsxApplicationManager.getApplication().getFilesDir().getAbsolutePath(), DB_NAME);
        if (!sqlFile.getParentFile().exists()) {
            sqlFile.getParentFile().mkdirs();
        }
        // openOrCreateDatabase creates the file on first use.
        return SQLiteDatabase.openOrCreateDatabase(sqlFile, null);
    }

    /**
     * 获取更新数据的操作语句
     *
     * @param object 待保存对象
     * @param <T> 泛型
     * @return SQL
     */
    private static <T> String getReplaceSQL(T object) {

        Class<?> clas = object.getClass();
        Table table = clas.getAnnotation(Table.class);

        // 是否存在主键
        int id = 0;
        // name and id come from the first autoincrement field, whose value is cast to Integer; an
        // id above zero means the object already has a row.
        String name = null;
        for (Field field : clas.getFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null && column.autoincrement()) {
                try {
                    field.setAccessible(true);
                    name = column.name();
                    id = (Integer) field.get(object);
                    break;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // id above zero selects an UPDATE of that row; an id of 0, a negative id or no
        // autoincrement field selects REPLACE INTO, letting SQLite assign the key.
        if (id > 0) {

            StringBuilder sbColumns = new StringBuilder();
            for (Field field : clas.getFields()) {

                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }

                field.setAccessible(true);

                String val = column.name();
                // 如果是主键，不更新
                if (column.autoincrement()) {
                    // The key appears only in the WHERE clause, never in SET.
                    continue;
                }

                try {

                    Object value = field.get(object);

                    // Fields marked update() false are left out of SET, so their stored values are
                    // kept.
                    if (!column.update()) {
                        continue;
                    }

                    sbColumns.append(",");
                    sbColumns.append(val);
                    sbColumns.append(" = ");
                    // Strings are quoted with inner quotes doubled, and null is written as SQL
                    // null.
                    if (field.getType() == String.class) {
                        if (value == null) {
                            sbColumns.append("null");
                        } else {
                            sbColumns.append("'");
                            sbColumns.append(value.toString().replaceAll("'", "''"));
                            sbColumns.append("'");
                        }
                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                        // A null boxed number is written as 0, so it reads back as 0 rather than
                        // null.
                        if (value == null) {
                            sbColumns.append(0);
                        } else {
                            sbColumns.append(value.toString());
                        }
                    } else if (field.getType() == long.class || field.getType() == Long.class) {
                        if (value == null) {
                            sbColumns.append(0);
                        } else {
                            sbColumns.append(value.toString());
                        }
                    } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                        sbColumns.append("'");
                        // A null Boolean is written as 'false'.
                        sbColumns.append(value == null ? "false" : value.toString());
                        sbColumns.append("'");
                    } else if (field.getType() == float.class || field.getType() == Float.class) {
                        if (value == null) {
                            sbColumns.append(0.0);
                        } else {
                            sbColumns.append(value.toString());
                        }
                    } else if (field.getType() == double.class || field.getType() == Double.class) {
                        if (value == null) {
                            sbColumns.append(0.0);
                        } else {
                            sbColumns.append(value.toString());
                        }
                    } else if (field.getType() == Date.class) {
                        if (value == null) {
                            sbColumns.append(0);
                        } else {
                            // Stored as epoch milliseconds; a null Date is written as 0, which
                            // list turns back into an unset field.
                            sbColumns.append(((Date) value).getTime());
                        }
                    }else if(field.getType() == char.class){
                        // Only primitive char reaches this branch, so value is the boxed char and
                        // is written as its int code.
                        sbColumns.append((int)((char)value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (sbColumns.length() > 0) {
                sbColumns.deleteCharAt(0);
            }

            // For id 5, name it's and age 3 this gives "UPDATE user SET name = 'it''s',age = 3
            // WHERE id = 5;".
            return String.format("UPDATE %s SET %s WHERE %s = %s;",
                    table.value(),
                    sbColumns.toString(),
                    name,
                    id);
        } else {

            StringBuilder sbColumns = new StringBuilder();
            StringBuilder sbValues = new StringBuilder();
            for (Field field : clas.getFields()) {

                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }

                field.setAccessible(true);

                String val = column.name();
                // 如果是主键，不插入
                if (column.autoincrement()) {
                    // The key is left out so SQLite assigns the next autoincrement value.
                    continue;
                }

                try {

                    Object value = field.get(object);

                    // Fields marked insert() false are left out of both lists, so their columns
                    // get the column default.
                    if (!column.insert()) {
                        continue;
                    }

                    sbColumns.append(",");
                    sbColumns.append(val);

                    // Each column appended above gets a leading comma in the values as well,
                    // keeping the two lists in step for the handled types.
                    sbValues.append(",");

                    if (field.getType() == String.class) {
                        if (value == null) {
                            sbValues.append("null");
                        } else {
                            sbValues.append("'");
                            sbValues.append(value.toString().replaceAll("'", "''"));
                            sbValues.append("'");
                        }
                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                        if (value == null) {
                            sbValues.append(0);
                        } else {
                            sbValues.append(value.toString());
                        }
                    } else if (field.getType() == long.class || field.getType() == Long.class) {
                        if (value == null) {
                            sbValues.append(0);
                        } else {
                            sbValues.append(value.toString());
                        }
                    } else if (field.getType() == boolean.class || field.getType() == Boolean.class) {
                        sbValues.append("'");
                        sbValues.append(value == null ? "false" : value.toString());
                        sbValues.append("'");
                    } else if (field.getType() == float.class || field.getType() == Float.class) {
                        if (value == null) {
                            sbValues.append(0.0);
                        } else {
                            sbValues.append(value.toString());
                        }
                    } else if (field.getType() == double.class || field.getType() == Double.class) {
                        if (value == null) {
                            sbValues.append(0.0);
                        } else {
                            sbValues.append(value.toString());
                        }
                    } else if (field.getType() == Date.class) {
                        if (value == null) {
                            sbValues.append(0);
                        } else {
                            sbValues.append(((Date) value).getTime());
                        }
                    }else if(field.getType() == char.class){
                        sbValues.append((int)((char)value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            if (sbColumns.length() > 0) {
                sbColumns.deleteCharAt(0);
                // Both lists started with a comma, so one character is dropped from each.
                sbValues.deleteCharAt(0);
            }
            // REPLACE INTO inserts the row, or first deletes a row whose unique column clashes and
            // inserts in its place; for example, "REPLACE INTO user(name,age) VALUES
            // ('it''s',3);".
            return String.format("REPLACE INTO %s(%s) VALUES (%s);",
                    table.value(),
                    sbColumns.toString(),
                    sbValues.toString());
        }
    }

    /**
     * 获取删除的 SQL
     *
     * @param clas
     * @return
     */
    private static String getDropSQL(Class<?> clas) {
        Table table = clas.getAnnotation(Table.class);
        String tableName = table.value();
        // Used only by save's rebuild after a missing-column error; dropping the table removes all
        // its rows along with the old schema.
        return String.format("DROP TABLE IF EXISTS %s;", tableName);
    }
}
