package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.UserInfo;

/**
 * Access to user_info rows, looked up by the userID string rather than the local _id.
 */
public interface UserInfoDao extends BaseDao<UserInfo>{
    /**
     * 根据userID查找用户,如果查找不到返回null,否则返回
     * @param userID
     * @return
     */
    public UserInfo getUser(String userID);

    /**
     * 根据userID查找本地ID,如果查找不到,返回-1,否则返回
     * @param userID
     * @return int
     */
    public int getLocalUserID(String userID);

    void clear();
}
