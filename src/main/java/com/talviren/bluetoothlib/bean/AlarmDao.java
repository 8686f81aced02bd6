/*
 * Stores alarms in an SQLite database through xUtils, in the one table mapped from AlarmDto. The
 * constructor first moves any database and journal file left in the cache directory to the
 * database location. It then opens the database and drops the alarm table on a version change.
 * Each operation catches DbException and only logs it, so a failure shows up as no change, an
 * empty list or a null result. saveOrUpdate treats the position column as the key of an alarm.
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
 * 数据库
 */
public class AlarmDao {

    /**
     * 数据库版本
     */
    private final int DB_VERSION = 3;

    /**
     * 数据库名字
     */
    private static final String DB_NAME = "t_alarm.db";

    /**
     * DbManager
     */
    private DbManager dbManager = null;

    public AlarmDao(Context context) {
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
        // not overwritten; renameTo's result is not checked.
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
                            // Dropping the table on a version change discards every stored alarm.
                            db.dropTable(AlarmDto.class);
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
    public void delete(AlarmDto alarmDto) {
        try {
            dbManager.delete(alarmDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除all
     */
    public void deleteAll() {
        try {
            dbManager.delete(AlarmDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定id的item
     */
    public void deleteById(int id) {
        try {
            dbManager.deleteById(AlarmDto.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     */
    public List<AlarmDto> findAll() {
        // Starts as an empty list, so a failed query returns that; a successful call replaces it
        // with the library's result.
        List<AlarmDto> alarmList = new ArrayList<>();
        try {
            alarmList = dbManager.findAll(AlarmDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarmList;
    }

    /**
     * 查询单个item
     *
     * @param position
     * @return
     */
    public AlarmDto findByPosition(long position) {
        AlarmDto alarmDto = null;
        try {
            // Returns the first row whose position equals the argument, or null when none matches
            // or the query fails.
            alarmDto = dbManager.selector(AlarmDto.class).where(WhereBuilder.b("position", "=", position)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarmDto;
    }

    /**
     * 往数据库添加一条闹钟消息
     */
    public void save(AlarmDto alarmDto) {
        try {
            dbManager.save(alarmDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果该条闹钟已经存在，执行更新操作
     * 往数据库更新数据
     *
     * @param alarmDto
     */
    public void saveOrUpdate(AlarmDto alarmDto) {
        // Copies the stored row's id into the argument, so update overwrites that row instead of
        // adding one; with no row at this position, a new one is inserted.
        AlarmDto existAlarmDto = findByPosition(alarmDto.getPosition());
        if (existAlarmDto != null) {
            alarmDto.setId(existAlarmDto.getId());
            update(alarmDto);
        } else {
            save(alarmDto);
        }
    }

    /**
     * 更新数据
     *
     * @param alarmDto
     */
    public void update(AlarmDto alarmDto) {
        try {
            dbManager.update(alarmDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
