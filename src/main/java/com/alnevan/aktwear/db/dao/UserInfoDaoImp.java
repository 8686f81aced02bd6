/*
 * Reads user rows from the user_info table through the base DAO's query helpers. getUser returns a
 * mapped UserInfo object, while getLocalUserID returns only the table's numeric _id.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.db.vo.UserInfo;

import java.util.List;
import java.util.Map;

public class UserInfoDaoImp extends BaseDaoImpl<UserInfo> implements UserInfoDao{

    public UserInfoDaoImp(Context context){
        super(context);
    }

    @Override
    public UserInfo getUser(String userID) {
        // A null userID returns null without querying. When several rows match, the first one
        // returned is used.
        if(userID != null) {
            String sql = "select * from user_info where userID=?";
            List<UserInfo> userInfos = this.rawQuery(sql, new String[]{userID});
            if(userInfos.size() == 0){
                return null;
            }
            UserInfo userInfo = userInfos.get(0);
            return userInfo;
        }
        return null;
    }

    @Override
    public int getLocalUserID(String userID) {
        String sql = "select _id from user_info where userID=?";
        // query2MapList yields one map per row, from column name to string value, so _id arrives
        // as text.
        List<Map<String, String>> ret = this.query2MapList(sql, new String[]{userID});

        // Returns the first row whose _id is non-null, parsed to int; for example "12" gives 12.
        // Having no matching row gives -1, and a non-numeric value throws NumberFormatException.
        for(int i=0; i<ret.size(); i++){
            Map<String, String> map = ret.get(i);
            String s = map.get("_id");
            if(s!=null){
                return new Integer(s);
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        
    }
}
