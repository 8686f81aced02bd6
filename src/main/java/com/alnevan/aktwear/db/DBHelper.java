/*
 * Defines the app's database helper. The constructor passes the file name DB_AKT.db, a null third
 * argument, version 12 and the entity class list to MyDBHelper.
 */
package com.alnevan.aktwear.db;

import android.content.Context;

import com.syderel.util.MyDBHelper;
import com.alnevan.aktwear.db.modle.DayGeneralSportInfo;
import com.alnevan.aktwear.db.modle.SportInfo;
import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.db.vo.Friend;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.TargetInfo;
import com.alnevan.aktwear.db.vo.UserInfo;

public class DBHelper extends MyDBHelper {

	private static final int DB_VERSION = 12;
	private static final String DB_NAME = "DB_AKT.db";
	
	/**
	 * MyDBHelper receives these nine entity classes in this order, and an entity left out of this
	 * array is not handed to it.
	 */
	private static final Class<?>[] clazz = {DeviceInfo.class,UserInfo.class,Friend.class,Alarm.class,MeaSureData.class,TargetInfo.class,SportInfo.class,DiagnoseAdvice.class,DayGeneralSportInfo.class};

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION,clazz);

	}

}
