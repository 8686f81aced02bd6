/*
 * Reads and updates a user's MeaSureData rows, always addressing them by userID together with
 * date. Listings sort by date ascending. The week and month series step back Const.dayMs per day
 * and read each day through getOneDayData, which matches one exact date value. findYearData sums
 * each month through getOneMonthData.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.util.DateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeasureDataDaoImp extends BaseDaoImpl<MeaSureData> implements MeasureDataDao {

	public MeasureDataDaoImp(Context context) {
		super(context);
	}

	@Override
	public List<MeaSureData> find(String regID, long dateFrom, long dateTo) {
		String selection = "userID=? and date>=? and date<=?";
		String[] selectionArg = new String[]{regID,dateFrom+"",dateTo+""};
		String orderBy = "date ASC";
		List<MeaSureData> meaSureDataList = super.find(null, selection, selectionArg, null, null, orderBy, null);
		return meaSureDataList;
	}

	/**
	 * status.toString() gives "true" or "false" to compare with isUpload; a null status throws
	 * NullPointerException.
	 */
	@Override
	public List<MeaSureData> getData(String regID, Boolean status) {
		String selection = "userID=? and isUpload=?";
		String[] selectionArg = new String[]{regID,status.toString()};
		String orderBy = "date ASC";
		List<MeaSureData> meaSureDataList = super.find(null, selection, selectionArg, null, null, orderBy, null);
		return meaSureDataList;
	}
	
	/**
	 * Sets the flag on each passed object and then writes it to the row with the same userID and
	 * date, so the caller's list also holds the new flag.
	 */
	@Override
	public void setIsDataUploaded(List<MeaSureData> data, boolean isUpload) {
		String selection = "userID=? and date=?";
		for(int i=0;i<data.size();i++){
			MeaSureData md = data.get(i);
			md.setIsUpload(isUpload);
			String[] selectionArg = new String[]{md.getUserID(),md.getlDate()+""};
			update(data.get(i),selection,selectionArg);
		}
	}

	@Override
	public void setIsDataUploaded(MeaSureData data, boolean isUpload) {
		String selection = "userID=? and date=?";
		String[] selectionArg = new String[]{data.getUserID(),data.getlDate()+""};
		data.setIsUpload(isUpload);
		update(data,selection,selectionArg);
	}
	
	
	/**
	 * Returns dayOfWeek values, oldest first and ending at date. With dayOfWeek 3 the entries are
	 * for date-2*dayMs, date-dayMs and date.
	 */
	@Override
	public int[] findWeekData(String column,String regID,long date) {
		
		int dayOfWeek = DateUtil.getDayOfWeek(date);
		int[] weekData = new int[dayOfWeek];
		for (int i = 1; i<=dayOfWeek; i++) {
			long t = date-Const.dayMs*(dayOfWeek-i);
			weekData[i-1]=getOneDayData(column, regID, t);
		}
		
		return weekData;
	}
	/**
	 * Uses the same stepping for the month so far. With dayOfMonth 5, index 0 is date-4*dayMs and
	 * index 4 is date itself.
	 */
	@Override
	public int[] findMonthData(String column, String regID, long date) {
		int dayOfMonth = DateUtil.getDayOfMonth(date);
		int[] monthData=new int[dayOfMonth];
		for (int i = 0; i < dayOfMonth; i++) {
			long t=date-Const.dayMs*(monthData.length-1-i);
			monthData[i]=getOneDayData(column, regID, t);
			
		}
		return monthData;
	}
	
	/**
	 * Returns 0 when there is no row, the value is null, or Integer.valueOf cannot parse it, since
	 * the exception is caught. When the row has several keys, the value from the last key iterated
	 * wins.
	 */
	@Override
	public int getOneDayData(String column,String regID,long date){
		
		String sql="SELECT "+column +" from MeaSureData WHERE userID=? and date=?";
		List<Map<String,String>> list=query2MapList(sql, new String[]{regID,date+""});
		if (list.size()==0) {
			return 0;
		}
		try {
			Map<String, String> row = list.get(0);
			Set<String> keys = row.keySet();
			
			String value = null;
			for(String key:keys){
				value=row.get(key);
			}
			return Integer.valueOf(value == null ? "0" : value);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
		
	}
	/**
	 * Returns monthOfYear+1 monthly sums, each over [month start, next month start).
	 */
	@Override
	public int[] findYearData(String column, String regID, long date) {
		int monthOfYear = DateUtil.getMonthOfYear(date);
		int[] month=new int[monthOfYear+1];
		
		int year = DateUtil.getYear(date);
		Map<Integer, Long> monthTime=new HashMap<Integer, Long>();
		// Fills keys 0 to monthOfYear+1 so the last month still has an end bound at i+1. With
		// monthOfYear=2 there are three sums and four bounds.
		for (int i = 0; i <= monthOfYear+1; i++) {
			
			monthTime.put(i, DateUtil.getMonthStartTime(year, i));
		}
		
		for(int i=0;i<month.length;i++){
			month[i]=getOneMonthData(regID, column, monthTime.get(i), monthTime.get(i+1));
		}
		return month;
	}
	
	/**
	 * Returns null when no row matches. Otherwise it reads the key column.toLowerCase(), so the
	 * result is null unless the row is keyed that way.
	 */
	@Override
	public String getOneDayDetail(String column,String regID,long date) {
		String sql="SELECT "+column +" from MeaSureData WHERE userID=? and date=?";
		List<Map<String,String>> list=query2MapList(sql, new String[]{regID,date+""});
		if (list.size()==0) {
			return null;
		}
		try {
			return list.get(0).get(column.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Compares the date column with the given string as is, and returns the first row or null.
	 */
	@Override
	public MeaSureData getDailyData(String regID, String dateString) {
		String selection = "userID=? and date=?";
		String[] selectionArg = new String[]{regID,dateString};
		String orderBy = "date ASC";
		List<MeaSureData> meaSureDataList = super.find(null, selection, selectionArg, null, null, orderBy, null);
		return meaSureDataList.size()>0?meaSureDataList.get(0):null;
	}

	/**
	 * A sum over startT <= date < endT that is null is read as 0. A sum that is not an integer
	 * string makes Integer.valueOf throw, because nothing here catches it.
	 */
	public  int getOneMonthData(String regID,String column,long startT,long endT){
		
		final String tempColumn="total";
		String sql="SELECT SUM("+column +") AS "+tempColumn+" from MeaSureData WHERE userID=? and date>=? and date<?";
		List<Map<String,String>> list=query2MapList(sql, new String[]{regID,startT+"",endT+""});
		if (list.size()==0) {
			return 0;
		}
		String t= list.get(0).get(tempColumn);
		if (t==null) {
			t="0";
		}
		return Integer.valueOf(t);
		
	}
}
