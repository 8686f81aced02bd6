/*
 * Stores daily bracelet records in an SQLite database through xUtils, in the one table mapped from
 * BraceletDto. The constructor moves any database and journal file left in the cache directory to
 * the database location, and on a version change it drops the table. The queries match rows by
 * exact device name and account and order them by the date timestamp. saveOrUpdate treats
 * simpleDate, device name and account together as the key of a record. Each DbException is caught
 * and only logged.
 */
package com.talviren.bluetoothlib.bean;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 数据库的访问
 * 针对BraceletDto数据库的操作
 */
public class BraceletDao {
    /**
     * 数据库版本
     */
    private final int DB_VERSION = 3;

    /**
     * 数据库名字
     */
    private static final String DB_NAME = "t_bracelet.db";

    /**
     * DbManager
     */
    private DbManager dbManager = null;

    public BraceletDao(Context context) {
        // The path returned for the database name is used as a directory, created if missing, and
        // the database file lives inside it.
        File dbDir = context.getDatabasePath(DB_NAME);
        File dbFile = new File(dbDir, DB_NAME);
        File journalFile = new File(dbDir, DB_NAME + "-journal");

        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }

        File oldCacheFile = new File(context.getCacheDir(), DB_NAME);
        File oldJournalFile = new File(context.getCacheDir(), DB_NAME + "-journal");
        // Each old file moves only when no file exists at the target, so an existing database is
        // not overwritten.
        if (oldCacheFile.exists() && !dbFile.exists()) {
            oldCacheFile.renameTo(dbFile);
        }
        if (oldJournalFile.exists() && !journalFile.exists()) {
            oldJournalFile.renameTo(journalFile);
        }

        DbManager.DaoConfig config = new DbManager.DaoConfig();
        config.setDbName(DB_NAME).setDbDir(dbDir).setDbVersion(DB_VERSION).setDbUpgradeListener(
                new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            // Dropping the table on a version change discards every stored record.
                            db.dropTable(BraceletDto.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        // xUtils 3.8 declares DbException on getDb; like the other calls here, it is only logged.
        try {
            dbManager = x.getDb(config);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除item
     */
    public void delete(BraceletDto bracelet) {
        try {
            dbManager.delete(bracelet);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有的数据
     */
    public void deleteAll() {
        try {
            dbManager.delete(BraceletDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id删除
     *
     * @param id
     */
    public void deleteById(int id) {
        try {
            dbManager.deleteById(BraceletDto.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     *
     * @return
     */
    public List<BraceletDto> findAll() {
        // Starts as an empty list, so a failed query returns that instead of null.
        List<BraceletDto> list = new ArrayList<>();

        try {
            list = dbManager.findAll(BraceletDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 查询指定日期范围内，该设备的该用户的数据列表
     *
     * @param startTime  开始时间
     * @param endTime    结束时间
     * @param deviceName 设备名字
     * @param account    账户
     * @return 查询到的列表
     */
    public List<BraceletDto> findByDateList(long startTime, long endTime, String deviceName, String account) {
        // Unlike findAll, this starts as null, so a failed query returns null.
        List<BraceletDto> list = null;
        // Both date bounds are inclusive, and results come newest first because the second orderBy
        // argument is xUtils' descending flag.
        try {
            /**
             * 查询指定日期范围内，该设备的该用户的数据列表
             */
            list = dbManager.selector(BraceletDto.class).orderBy("date", true)
                    .where(WhereBuilder.b("date", ">=", startTime)).and("date", "<=", endTime)
                    .and("deviceName", "=", deviceName)
                    .and("account", "=", account).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 最近一条数据
     *
     * @param date
     * @param deviceName
     * @param account
     * @return
     */
    public BraceletDto findByRecentData(long date, String deviceName, String account) {
        BraceletDto bracelet = null;
        try {
            // Sorted newest first, so findFirst gives the latest row at or before date for this
            // device and account, or null.
            bracelet = dbManager.selector(BraceletDto.class).orderBy("date", true)
                    .where(WhereBuilder.b("date", "<=", date))
                    .and("deviceName", "=", deviceName)
                    .and("account", "=", account).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bracelet;
    }


    /**
     * 检查是否有存过数据，根据 simpleDate、deviceName、account，如果有，则直接update
     *
     * @param simpleDate
     * @param deviceName
     * @param account
     * @return
     */
    public BraceletDto findBySimpleDate(String simpleDate, String deviceName, String account) {
        BraceletDto bracelet = null;

        try {
            // Sorted oldest first, so if several rows share the simpleDate the earliest one is
            // returned; the result is null when nothing matches or the query fails.
            bracelet = dbManager.selector(BraceletDto.class).orderBy("date", false)
                    .where(WhereBuilder.b("simpleDate", "=", simpleDate))
                    .and("deviceName", "=", deviceName)
                    .and("account", "=", account).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bracelet;
    }

    /**
     * 往数据库存入数据
     *
     * @param bracelet
     */
    public void save(BraceletDto bracelet) {
        try {
         dbManager.save(bracelet);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 往数据库存入数据
     * 1.有则更新，否则插入
     *
     * @param bracelet
     */
    public void saveOrUpdate(BraceletDto bracelet) {
        BraceletDto oldBracelet = null;
        /**
         * 检查是否有存过数据，根据 simpleDate、deviceName、account，如果有，则直接update
         */
        oldBracelet = findBySimpleDate(bracelet.getSimpleDate(), bracelet.getDeviceName(), bracelet.getAccount());
        // A match copies its id into the new record, so update replaces that day's row; otherwise
        // save inserts a new row.
        if (oldBracelet != null) {
            bracelet.setId(oldBracelet.getId());
            update(bracelet);
        } else {
            save(bracelet);
        }
    }

    /**
     * 更新数据
     *
     * @param bracelet
     */
    public void update(BraceletDto bracelet) {
        try {
            dbManager.update(bracelet);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
