/*
 * Declares queries over a user's MeaSureData rows. They list rows by date range or upload status,
 * mark rows uploaded, and read one column per day. Those day values form week and month series,
 * and monthly sums form a year series. getDailyData takes its date as a string.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.MeaSureData;

import java.util.List;

public interface MeasureDataDao extends BaseDao<MeaSureData> {

	public List<MeaSureData> find(String regID, long dateFrom, long dateTo);

    public List<MeaSureData> getData(String regID, Boolean status);

	public void setIsDataUploaded(List<MeaSureData> data, boolean isUpload);

	public void setIsDataUploaded(MeaSureData data, boolean isUpload);

	public int[] findWeekData(String column,String regID,long date);

	public int[] findMonthData(String column,String regID,long date);

	public int[] findYearData(String column, String regID, long date);

	public int getOneDayData(String column, String regID, long date);

	public String getOneDayDetail(String column, String regID, long date);

	public MeaSureData getDailyData(String regID, String date);


}
