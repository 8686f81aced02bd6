/*
 * Keeps Friend rows unique per userID and friendID pair. insert deletes any existing pair first,
 * update goes through insert, and updateFriends replaces a user's list.
 */
package com.alnevan.aktwear.db.dao;

import com.syderel.dao.BaseDaoImpl;
import android.content.Context;

import com.alnevan.aktwear.db.vo.Friend;

import java.util.List;

public class FriendsDaoImp extends BaseDaoImpl<Friend> implements FriendsDao {

	public FriendsDaoImp(Context context) {
		super(context);
	}

	
	
	
	@Override
	public List<Friend> getFriends(String myRegID) {
		String sql="select * from Friend where userID=?";
		List<Friend> friendsList = rawQuery(sql, new String[]{myRegID});
		return friendsList;
	}




	/**
	 * Returns the _id of the first row for this pair, or -1 when none exists.
	 */
	@Override
	public int getID(String regID, String friendID) {
		String sql="select _id from Friend where userID=? and friendID=?";
		List<Friend> friendsList = rawQuery(sql, new String[] { regID,friendID });

		return friendsList.size()==0?-1:friendsList.get(0).getId();
	
	}

	/**
	 * Deletes every row for regID before inserting each friend, so friends missing from the new
	 * list are dropped. The return value is always 0.
	 */
	@Override
	public int updateFriends(List<Friend> friends, String regID) {
		String sql = "DELETE FROM Friend where userID =?";
		super.execSql(sql, new String[]{regID});
		for (int i = 0; i < friends.size(); i++) {
			insert(friends.get(i));
		}
		return 0;
	}

	@Override
	public  void clear() {
	}
	
	
	
	@Override
	public void update(Friend friend) {
		String sql = "DELETE FROM Friend where userID =? and friendID=?";
		super.execSql(sql, new String[]{friend.getUserID(),friend.getFriendID()});
		insert(friend);
	}

	
	/**
	 * Deleting first means that inserting the same pair again replaces its row rather than adding
	 * a second one.
	 */
	@Override
	public long insert(Friend friend){
		String sql = "DELETE FROM Friend where userID =? and friendID=?";
		super.execSql(sql, new String[]{friend.getUserID(),friend.getFriendID()});
		return super.insert(friend);
	}
}
