/*
 * Contract for DiagnoseAdvice storage that adds nothing beyond BaseDao.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;

public interface DiagnoseAdviceDao extends BaseDao<DiagnoseAdvice> {
	
}
