/*
 * Maps entity objects to table rows by reflection. The constructor works out the entity class from
 * the subclass's type argument and caches its annotated fields. toValues turns an entity into
 * ContentValues for insert and update, and toList with setField turns cursor rows back into new
 * entities for every query method. Every operation opens the database through the one
 * SQLiteOpenHelper given at construction, and the Context constructor shares a single DBHelper
 * among the DAOs. Each query reads its cursor fully into a list and closes it before returning.
 */
package com.syderel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnevan.aktwear.db.DBHelper;
import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.util.MyDBHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * BaseDao over the app's database: each field with @Column is one column, the @Id field is the
 * row id, and every value is stored as its text (a Boolean as "true" or "false").
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
    /**
     * Together these cache one DBHelper for an application context. appHelper replaces both when
     * it is given a different context object.
     */
    private static Context helperContext;
    private static DBHelper sharedHelper;

    private final SQLiteOpenHelper dbHelper;
    private final Class<T> clazz;
    private final String tableName;
    private final List<Field> columnFields = new ArrayList<Field>();
    private Field idField;
    private String idColumn;

    public BaseDaoImpl(Context context) {
        this(appHelper(context));
    }

    @SuppressWarnings("unchecked")
    public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        // Reads T from the generic superclass, so the DAO must be a subclass that declares a
        // concrete type, such as a class extending BaseDaoImpl<UserInfo>. Creating BaseDaoImpl
        // directly fails the ParameterizedType cast.
        this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.tableName = MyDBHelper.getTableName(clazz);
        // Only fields declared on the entity class itself are scanned, not inherited ones. If
        // several fields carry @Id, the last one seen becomes the id.
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            field.setAccessible(true);
            columnFields.add(field);
            if (field.isAnnotationPresent(Id.class)) {
                idField = field;
                idColumn = column.name();
            }
        }
    }

    /** One helper for the whole app, made anew when the application context changes. */
    private static synchronized DBHelper appHelper(Context context) {
        // Falls back to the given context when it has no application context. The comparison is by
        // identity, so a different application context object gets a new helper.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sharedHelper == null || helperContext != app) {
            sharedHelper = new DBHelper(app);
            helperContext = app;
        }
        return sharedHelper;
    }

    @Override
    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public long insert(T t) {
        ContentValues values = toValues(t);
        // toValues leaves out the id field, so SQLite assigns the row id. insert returns -1 on
        // failure.
        long id = dbHelper.getWritableDatabase().insert(tableName, null, values);
        // Writes the new row id back to an int or long id field; for example, a returned 7 sets
        // the id to 7. An id field of any other type is left untouched, and so is the entity on
        // failure.
        if (idField != null && id != -1) {
            try {
                Class<?> type = idField.getType();
                if (type == int.class || type == Integer.class) {
                    idField.set(t, (int) id);
                } else if (type == long.class || type == Long.class) {
                    idField.set(t, id);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return id;
    }

    @Override
    public T get(int id) {
        // Goes through find, so the row is built like any other query result. The first match is
        // returned, or null when no row has that id.
        List<T> list = find(null, idColumn + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<T> find() {
        return find(null, null, null, null, null, null, null);
    }

    @Override
    public List<T> rawQuery(String sql, String[] selectionArgs) {
        // Entities are filled by column name, so the SQL must select columns named as the @Column
        // names. Columns with other names are ignored.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            return toList(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<T> find(String[] columns, String selection, String[] args, String groupBy, String having, String orderBy, String limit) {
        // The cursor is fully turned into entities before the finally block closes it.
        Cursor cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection, args, groupBy, having, orderBy, limit);
        try {
            return toList(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    public void delete(int id) {
        dbHelper.getWritableDatabase().delete(tableName, idColumn + "=?", new String[]{String.valueOf(id)});
    }

    @Override
    public void delete(Integer... ids) {
        // Runs one DELETE per id, each on its own, with no transaction around them.
        for (Integer id : ids) {
            delete(id.intValue());
        }
    }

    @Override
    public void update(T t) {
        try {
            // The where value is String.valueOf of the entity's id. Because toValues drops null
            // fields, this update cannot set a column to NULL, and such columns keep their stored
            // value.
            Object id = idField.get(t);
            dbHelper.getWritableDatabase().update(tableName, toValues(t), idColumn + "=?", new String[]{String.valueOf(id)});
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void update(T t, String whereClause, String[] whereParams) {
        dbHelper.getWritableDatabase().update(tableName, toValues(t), whereClause, whereParams);
    }

    @Override
    public boolean isExist(String selection, String[] selectionArgs) {
        // The limit "1" lets the query stop after one row, since only whether any row matches is
        // needed.
        Cursor cursor = dbHelper.getReadableDatabase().query(tableName, null, selection, selectionArgs, null, null, null, "1");
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Uses the one-argument execSQL when no bind arguments are given.
        if (bindArgs == null) {
            db.execSQL(sql);
        } else {
            db.execSQL(sql, bindArgs);
        }
    }

    @Override
    public List<Map<String, String>> query2MapList(String sql, String[] selectionArgs) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (String name : cursor.getColumnNames()) {
                    int i = cursor.getColumnIndex(name);
                    // Keys are the column names in lower case, whatever the device locale. Every
                    // value is read as a string, and SQL NULL becomes a null value.
                    map.put(name.toLowerCase(Locale.ROOT), cursor.isNull(i) ? null : cursor.getString(i));
                }
                list.add(map);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Column values of t; the id column and null fields are left out. */
    private ContentValues toValues(T t) {
        // Each value is stored as its String.valueOf, so an Integer 170 becomes "170". The
        // column's declared type then decides, through SQLite affinity, how that text is kept.
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields) {
                if (field == idField) {
                    continue;
                }
                Object value = field.get(t);
                if (value != null) {
                    values.put(field.getAnnotation(Column.class).name(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** One entity per row, filling only the columns the cursor holds. */
    private List<T> toList(Cursor cursor) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                // Needs an accessible no-argument constructor on the entity class. A field whose
                // column is absent or NULL keeps whatever that constructor gave it.
                T entity = clazz.newInstance();
                for (Field field : columnFields) {
                    int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                    if (i == -1 || cursor.isNull(i)) {
                        continue;
                    }
                    setField(entity, field, cursor, i);
                }
                list.add(entity);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static void setField(Object entity, Field field, Cursor cursor, int i) throws IllegalAccessException {
        // Picks the cursor getter from the field type. Primitive and boxed types share a branch,
        // and Field.set unboxes the value for primitive fields.
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(i));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(i));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(i));
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(i));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(i));
        } else if (type == boolean.class || type == Boolean.class) {
            // Booleans are read back from text: "true" in any letter case gives true, and anything
            // else gives false.
            field.set(entity, Boolean.valueOf(cursor.getString(i)));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(i));
        } else {
            // String and any type not matched above get the column as text.
            field.set(entity, cursor.getString(i));
        }
    }
}
