/*
 * Declares a user's friend-list storage: row ID lookup, whole-list replacement, listing and
 * clearing.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDao;
import com.alnevan.aktwear.db.vo.Friend;

import java.util.List;

public  interface FriendsDao extends BaseDao<Friend>{

	public int getID(String regID, String friendID);

	public  void clear();

	public int updateFriends(List<Friend> friends, String regID);

	public List<Friend> getFriends(String myRegID);
	
}
