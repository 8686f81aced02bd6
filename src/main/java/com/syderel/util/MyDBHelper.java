/*
 * Builds the schema for a fixed list of entity classes. onCreate runs one CREATE TABLE per class,
 * and onUpgrade drops every listed table and then calls onCreate, so each version rise discards
 * all stored rows. Table names come from getTableName, which BaseDaoImpl also uses, so both agree
 * on where an entity's rows live.
 */
package com.syderel.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

import java.lang.reflect.Field;

/**
 * Creates one table per entity class from its @Table, @Column and @Id annotations, and drops and
 * recreates them all when the version rises.
 */
public class MyDBHelper extends SQLiteOpenHelper {
    private final Class<?>[] modelClasses;

    public MyDBHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion, Class<?>[] modelClasses) {
        super(context, databaseName, factory, databaseVersion);
        this.modelClasses = modelClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> clazz : modelClasses) {
            db.execSQL(createTableSql(clazz));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> clazz : modelClasses) {
            db.execSQL("DROP TABLE IF EXISTS " + getTableName(clazz));
        }
        onCreate(db);
    }

    public static String getTableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    private static String createTableSql(Class<?> clazz) {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(clazz)).append(" (");
        boolean first = true;
        for (Field field : clazz.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(column.name()).append(' ');
            // The @Id column is always the auto-increment key, whatever its field type or Column
            // settings.
            if (field.isAnnotationPresent(Id.class)) {
                sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (column.type().length() > 0) {
                sb.append(column.type());
                if (column.length() > 0) {
                    sb.append('(').append(column.length()).append(')');
                }
            } else {
                sb.append(sqlType(field.getType(), column.length()));
            }
        }
        return sb.append(')').toString();
    }

    /**
     * Booleans and any other unlisted class fall through to TEXT, matching how BaseDaoImpl stores
     * them as text.
     */
    private static String sqlType(Class<?> type, int length) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return length > 0 ? "VARCHAR(" + length + ")" : "TEXT";
    }
}
