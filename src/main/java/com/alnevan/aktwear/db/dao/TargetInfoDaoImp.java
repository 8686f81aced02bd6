/*
 * Stores per-user targets in target_info. getTargetInfo inserts a default row when none exists,
 * and updateTarget uses getTargetID to choose between insert and update.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.db.vo.TargetInfo;

import java.util.List;
import java.util.Map;

public class TargetInfoDaoImp extends BaseDaoImpl<TargetInfo> implements
		TargetInfoDao {
	private Context context;

	public TargetInfoDaoImp(Context context) {
		super(context);
	}

	/**
	 * Returns the first non-null _id among the matching rows, or -1 when there is none.
	 */
	@Override
	public int getTargetID(String regID) {
		String sql = "select _id from target_info where userID=?";
		List<Map<String, String>> list = query2MapList(sql,
				new String[] { regID });

		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).get("_id");
			if (id != null) {
				return new Integer(id);
			}

		}
		return -1;
	}

	/**
	 * This read can write: when no row exists, a new TargetInfo for regID is inserted and
	 * returned.
	 */
	@Override
	public TargetInfo getTargetInfo(String regID) {
		String sql = "select * from target_info where userID=?";
		List<TargetInfo> targetInfos = rawQuery(sql, new String[] { regID });

		if (targetInfos.size() == 0) {
			TargetInfo targetInfo = new TargetInfo(regID);
			insert(targetInfo);
			return targetInfo;
		}
		return targetInfos.get(0);
	}


	@Override
	public void updateTarget(TargetInfo targetInfo) {
		int targetID = getTargetID(targetInfo.getUserID());
		if (targetID == -1) {
			insert(targetInfo);
		} else {
			targetInfo.setId(targetID);
			update(targetInfo);
		}
	}

}
