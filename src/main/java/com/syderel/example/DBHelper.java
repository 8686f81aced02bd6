package com.syderel.example;

import android.content.Context;

import com.syderel.util.MyDBHelper;

/*
 * DBHelper
 */
class DBHelper extends MyDBHelper {
    private static final String DBNAME = "hch.db";//Database name
    private static final int DBVERSION = 1;//Database version
    /**
     * Entity's class, its table will be created when initializing
     */
    private static final Class<?>[] clazz = {FourSecondExceptionModel.class};

    /**
     * clazz lists only FourSecondExceptionModel, so this helper is not given Account's t_account.
     */
    public DBHelper(Context context) {
        super(context, DBNAME, null, DBVERSION, clazz);
    }
}
