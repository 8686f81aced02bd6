/*
 * Implements FourSecExceptionDao on BaseDaoImpl, and each instance builds its own DBHelper, whose
 * class list names FourSecondExceptionModel.
 */
package com.syderel.example;

import android.content.Context;

import com.syderel.dao.BaseDaoImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FourSecondExceptionModel's implement DAO
 **/
class FourSecExceptionDaoImpl extends BaseDaoImpl<FourSecondExceptionModel> implements FourSecExceptionDao {
    public FourSecExceptionDaoImpl(Context context) {
        super(new DBHelper(context));
    }


    @Override
    public List<FourSecondExceptionModel> findFourSecondExceptionModel(String userName, String date) {
        List<FourSecondExceptionModel> datas = new ArrayList<>();
        String sql = "select data from t_4sException where userName=? and date=?";
        // Selects only the data column, so each model has data set and its other fields at their
        // defaults; when no row matches, the result is an empty list, not null.
        for (Map<String, String> row : query2MapList(sql, new String[]{userName, date})) {
            FourSecondExceptionModel model = new FourSecondExceptionModel();
            model.data = row.get("data");
            datas.add(model);
        }
        return datas;

    }
}
