/*
 * Wraps an xUtils DbManager that stores heart-rate and blood-oxygen readings in a SQLite database.
 * The constructor first moves any older copy of the database and its journal out of the cache
 * directory, then opens the database at version 3, where an upgrade drops the record table. Every
 * method catches DbException and prints it, so a failed query returns whatever it held beforehand
 * (null or an empty list) instead of throwing. The time-based lookups filter and sort on the date
 * column.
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
 * 描述 数据库操作
 */
public class HeartRateBloodDao {

    private static final String DB_NAME = "t_heart_rate.db";

    private final int DB_VERSION = 3;

    private DbManager dbManager = null;

    public HeartRateBloodDao(Context context) {
        // dbDirFile is the path getDatabasePath returns for the name; it is created as a
        // directory, and the database and journal files sit inside it.
        File dbDirFile = context.getDatabasePath(DB_NAME);
        File dbFile = new File(dbDirFile, DB_NAME);
        File journalFile = new File(dbDirFile, DB_NAME + "-journal");
        // The directory has to exist before the renames below, because renameTo cannot move a file
        // into a missing directory.
        if (!dbDirFile.exists()) {
            dbDirFile.mkdirs();
        }
        //将缓存目录中的旧数据库文件迁移到数据库目录
        File oldCacheFile = new File(context.getCacheDir(), DB_NAME);
        File oldJournalFile = new File(context.getCacheDir(), DB_NAME + "-journal");
        // Each file moves only when its target is absent, so an existing database is never
        // overwritten by the cached copy.
        if (oldCacheFile.exists() && !dbFile.exists()) {
            oldCacheFile.renameTo(dbFile);
        }
        if (oldJournalFile.exists() && !journalFile.exists()) {
            oldJournalFile.renameTo(journalFile);
        }
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbDir(dbDirFile)
                .setDbVersion(DB_VERSION)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion,
                                          int newVersion) {
                        try {
                            // Any version change discards all stored readings rather than
                            // migrating them.
                            db.dropTable(HeartRateBloodDto.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // xUtils 3.8 declares DbException on getDb; like the other calls here, it is only logged.
        try {
            // If this fails, dbManager stays null, and every later method would then throw
            // NullPointerException, which their DbException catch blocks do not cover.
            dbManager = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delete(HeartRateBloodDto heartRateBloodDto) {
        try {
            dbManager.delete(heartRateBloodDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        try {
            dbManager.delete(HeartRateBloodDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int heartRateBloodId) {
        try {
            dbManager.deleteById(HeartRateBloodDto.class, heartRateBloodId);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<HeartRateBloodDto> findAll() {
        List<HeartRateBloodDto> ls = new ArrayList<>();
        try {
            // If the query throws, the empty list created above is returned instead.
            ls = dbManager.findAll(HeartRateBloodDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ls;
    }

    /*最近时间*/
    public HeartRateBloodDto findByRecentDate(long date) {
        HeartRateBloodDto heartRateBloodDto = null;
        try {
            // Sorting dates in descending order and taking the first row whose date is at most the
            // argument gives the latest reading at or before it. For example, with readings at
            // 100, 200 and 300 and date 250, the reading at 200 is returned. The result is null
            // when no reading qualifies or the query fails.
            heartRateBloodDto = dbManager.selector(HeartRateBloodDto.class)
                    .orderBy("date", true)
                    .where(WhereBuilder.b("date", "<=", date)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return heartRateBloodDto;
    }

    public List<HeartRateBloodDto> findBySelectDayDate(long firatTime, long lastTime) {
        List<HeartRateBloodDto> lastStepsList = null;
        try {
            // Both bounds are inclusive and the results come newest first; the method returns null
            // if the query throws.
            lastStepsList = dbManager.selector(HeartRateBloodDto.class)
                    .orderBy("date", true)
                    .where(WhereBuilder.b("date", ">=", firatTime))
                    .and("date", "<=", lastTime)
                    .findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return lastStepsList;
    }

    /**
     * 添加
     */
    public void save(HeartRateBloodDto equipmentStatus) {
        try {
            dbManager.save(equipmentStatus);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void update(HeartRateBloodDto heartRateBloodDto) {
        try {
            dbManager.update(heartRateBloodDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
