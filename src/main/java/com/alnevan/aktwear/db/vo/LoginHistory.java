/*
 * A plain holder for one login record: a user ID, whether the event is a login, and two
 * java.sql.Timestamp values. Unlike the other records in this package, it has no table or column
 * annotations.
 */
package com.alnevan.aktwear.db.vo;

import java.sql.Timestamp;

public class LoginHistory{

	private Integer HisLID;
	private Integer UserID;
	private Boolean IsLogin;
	private Timestamp LoginTime;
	private Timestamp ExistTime;

	public LoginHistory() {
	}

	/**
	 * Sets every field except HisLID, which stays null until setHisLID is called.
	 */
	public LoginHistory(Integer userID, Boolean isLogin, Timestamp loginTime, Timestamp existTime) {
		UserID = userID;
		IsLogin = isLogin;
		LoginTime = loginTime;
		ExistTime = existTime;
	}

	public Integer getHisLID() {
		return HisLID;
	}

	public void setHisLID(Integer hisLID) {
		HisLID = hisLID;
	}

	public Integer getUserID() {
		return UserID;
	}

	public void setUserID(Integer userID) {
		UserID = userID;
	}

	/**
	 * Returns the Boolean object itself, so the result is null if the field was never set.
	 */
	public Boolean getIsLogin() {
		return IsLogin;
	}

	public void setIsLogin(Boolean isLogin) {
		IsLogin = isLogin;
	}

	public Timestamp getLoginTime() {
		return LoginTime;
	}

	public void setLoginTime(Timestamp loginTime) {
		LoginTime = loginTime;
	}

	public Timestamp getExistTime() {
		return ExistTime;
	}

	public void setExistTime(Timestamp existTime) {
		ExistTime = existTime;
	}

	@Override
	public String toString() {
		return "LoginHistory{" +
				"HisLID=" + HisLID +
				", UserID=" + UserID +
				", IsLogin=" + IsLogin +
				", LoginTime=" + LoginTime +
				", ExistTime=" + ExistTime +
				'}';
	}
}
