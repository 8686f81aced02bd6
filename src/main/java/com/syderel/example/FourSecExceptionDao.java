/*
 * Adds to the generic BaseDao one lookup of FourSecondExceptionModel rows by user name and date.
 */
package com.syderel.example;

import com.syderel.dao.BaseDao;

import java.util.List;

/**
 * FourSecondExceptionModel's DAO
 **/
interface FourSecExceptionDao extends BaseDao<FourSecondExceptionModel> {

    List<FourSecondExceptionModel> findFourSecondExceptionModel(String userName, String date);
}
