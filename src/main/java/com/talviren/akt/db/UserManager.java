package com.talviren.akt.db;

import android.content.Context;

import com.talviren.akt.dto.UserDto;
import com.talviren.akt.type.MyBoolean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 用户数据库
 * The t_users table (UserDto). The login user is the row whose isLogin is MyBoolean.YES (0);
 * LoginActivity and RegistActivity set it, SettingActivity clears it to 1 on logout.
 */
public class UserManager {

    /**
     * 数据库版本
     */
    private final int DB_VERSION = 1;

    /**
     * 数据库名字
     */
    private static final String DB_NAME = "t_users.db";

    /**
     * DbManager
     */
    private DbManager dbManager = null;

    public UserManager(Context context) {
        // Same layout as the bluetoothlib DAOs: getDatabasePath(DB_NAME) is used as the directory,
        // so the file is that path followed by t_users.db. No upgrade listener: the accounts are
        // kept whatever the version.
        File dbDir = context.getDatabasePath(DB_NAME);
        if (!dbDir.exists()) {
            dbDir.mkdirs();
        }
        DbManager.DaoConfig config = new DbManager.DaoConfig();
        config.setDbName(DB_NAME).setDbDir(dbDir).setDbVersion(DB_VERSION);
        try {
            dbManager = x.getDb(config);
        } catch (DbException e) {
            // Only when the database file cannot be opened; no screen works without it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 当前登录的用户
     * Returns null when nobody is logged in or the query fails. If several rows carry the flag,
     * the first one is returned.
     */
    public UserDto getUser() {
        UserDto user = null;
        try {
            user = dbManager.selector(UserDto.class)
                    .where(WhereBuilder.b("isLogin", "=", Integer.valueOf(MyBoolean.YES.getValues())))
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 按账号查询
     * Returns null when no row has this account or the query fails.
     */
    public UserDto findByAccount(String account) {
        UserDto user = null;
        try {
            user = dbManager.selector(UserDto.class).where(WhereBuilder.b("account", "=", account)).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * 保存用户
     * A user without an id (0) is inserted and gets its new id; a user read from the table is
     * updated in place.
     */
    public void saveUser(UserDto user) {
        try {
            dbManager.saveOrUpdate(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询所有
     */
    public List<UserDto> getAllUsers() {
        List<UserDto> users = new ArrayList<>();
        try {
            // findAll gives null on an empty table.
            List<UserDto> found = dbManager.findAll(UserDto.class);
            if (found != null) {
                users = found;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return users;
    }
}
