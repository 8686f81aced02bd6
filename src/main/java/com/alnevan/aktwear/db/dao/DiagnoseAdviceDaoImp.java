/*
 * Stores DiagnoseAdvice rows and sums a chosen MeaSureData column for one user over a time range.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.db.vo.DiagnoseAdvice;

import java.util.List;
import java.util.Map;

public class DiagnoseAdviceDaoImp extends BaseDaoImpl<DiagnoseAdvice> implements
		DiagnoseAdviceDao {

	public DiagnoseAdviceDaoImp(Context context) {
		super(context);
	}

	/**
	 * Sums over startT <= date < endT. SUM yields null when no rows match, and that null is mapped
	 * to 0.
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
