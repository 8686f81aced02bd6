/*
 * Declares per-user target storage: fetch, insert-or-update, and row ID lookup by user ID.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.TargetInfo;

public  interface TargetInfoDao extends BaseDao<TargetInfo>{
	public TargetInfo getTargetInfo(String regID);
	public void updateTarget(TargetInfo targetInfo);
	public int getTargetID(String regID);
}
