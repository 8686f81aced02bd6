package com.syderel.example;

import android.content.Context;

import com.syderel.dao.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * FourSecondExceptionModel's implement DAO
 **/
class FourSecExceptionDaoImpl extends BaseDaoImpl<FourSecondExceptionModel> implements FourSecExceptionDao {
    public FourSecExceptionDaoImpl(Context context) {
        super(context);
    }


    @Override
    public List<FourSecondExceptionModel> findFourSecondExceptionModel(String userName, String date) {
        List<FourSecondExceptionModel> datas = new ArrayList<>();
        // userName and date are bound through the two ? placeholders in this order, so neither
        // value is spliced into the SQL text.
        String sql = "select data from t_4sException where userName=? and date=?";
        query2MapList(sql, new String[]{userName, date});
        return datas;

    }
}
