package com.syderel.dao;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

/**
 *Data Access Objects
 */
public interface BaseDao<T> {

    /**
     * Gives callers the SQLiteOpenHelper this DAO works through, so their own SQL reaches the same
     * database as the methods below.
     */
    SQLiteOpenHelper getDbHelper();

    /**
     * simply insert a new row to the table
     * @param t entity to hold the values which to be inserted
     * @return the row ID of the newly inserted row
     */
    long insert(T t);

    /**
     * @param id primary key
     * @return entity
     */
    T get(int id);

    /**
     * find all records
     * @return List
     */
    List<T> find();

    /**
     * Read and save data from the database.
     *
     * @param sql sql code
     * @param selectionArgs sql's parameters
     * @return List
     */
    List<T> rawQuery(String sql, String[] selectionArgs);

    /**
     * find data
     * @param columns find what columns
     * @param selection selection
     * @param args selection parameters
     * @param groupBy groupBy
     * @param having having
     * @param orderBy order by
     * @param limit limit
     * @return List
     */
    List<T> find(String[] columns, String selection, String[] args, String groupBy, String having, String orderBy, String limit);

    /**
     * delete record by primary key
     *
     * @param id primary key
     */
    void delete(int id);

    /**
     * delete data
     *
     * @param ids primary key
     */
    void delete(Integer... ids);

    /**
     * update data
     *
     * @param t entity
     */
    void update(T t);

    /**
     * update data
     *
     * @param t entity
     * @param whereClause where clause
     * @param whereParams where clause's arguments
     */
    void update(T t, String whereClause, String[] whereParams);

    /**
     *
     * @param selection where clause
     * @param selectionArgs where clause's arguments
     * @return true|false
     */
    boolean isExist(String selection, String[] selectionArgs);

    /**
     * Executes a SQL statement with the given arguments.
     *
     * @param sql sql code
     * @param bindArgs arguments
     */
    void execSql(String sql, Object[] bindArgs);

    /**
     * 执行nativeSQL返回List<Map<String,String>>格式数据
     *
     * @param sql        sql
     * @param selectionArgs arguments
     */
    List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);

}
