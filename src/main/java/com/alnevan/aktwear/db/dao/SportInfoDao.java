/*
 * Package-private SportInfo storage contract: grouped values from a time and count, plus the
 * earliest date.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.modle.SportInfo;

import java.util.List;

interface SportInfoDao extends BaseDao<SportInfo> {
	public List<SportInfo[]> getValues(long time,int count);
	public long getFirstDate();
}
