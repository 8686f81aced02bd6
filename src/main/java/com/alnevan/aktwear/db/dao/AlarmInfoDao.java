/*
 * Declares alarm storage for a registration ID: bulk insert, alarm ID lookup by alarm number, list
 * upsert, and listing.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.Alarm;

import java.util.List;

public  interface AlarmInfoDao extends BaseDao<Alarm>{

	public void insertAlarms(List<Alarm> alarms);

	public int getAlarmID(String regID, String alarmNum);

	public void updateAlarms(List<Alarm> alarms, String regID);

	public List<Alarm> getAlarms(String regID);
}
