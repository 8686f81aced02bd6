/*
 * Stores Alarm rows through BaseDaoImpl. updateAlarms calls getAlarmID for each alarm to choose
 * between inserting it and updating the existing row.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.db.vo.Alarm;

import java.util.List;

public class AlarmInfoDaoImp extends BaseDaoImpl<Alarm> implements AlarmInfoDao {

	public AlarmInfoDaoImp(Context context) {
		super(context);
	}

	/**
	 * Returns the alarm ID of the first row with this RegID and alarmNum, or -1 when none exists;
	 * updateAlarms treats -1 as not found.
	 */
	@Override
	public int getAlarmID(String regID, String alarmNum) {
		String sql = "select * from Alarm where RegID=? and alarmNum=?";
		List<Alarm> alarms = rawQuery(sql, new String[] { regID,
				alarmNum });

		return alarms.size() == 0 ? -1 : alarms.get(0)
				.getAlarmID();
	}

	@Override
	public void insertAlarms(List<Alarm> alarms) {
		for (Alarm a : alarms) {
			insert(a);
		}
	}

	@Override
	public void updateAlarms(List<Alarm> alarms, String regID) {
		for (int i = 0; i < alarms.size(); i++) {
			Alarm alarm = alarms.get(i);
			int alarmID = getAlarmID(regID, alarm.getNumber());
			if (alarmID == -1) {
				insert(alarm);
			} else {
				// Copies the found ID onto the caller's alarm so that update targets the existing
				// row.
				alarm.setAlarmID(alarmID);
				update(alarm);
			}
		}
	}

	@Override
	public List<Alarm> getAlarms(String regID) {
		String sql = "select * from Alarm where RegID=?";
		return rawQuery(sql, new String[] { regID });
	}

}
