/*
 * Holds one user's activity readings as private fields, with no accessors or constructors.
 */
package com.alnevan.aktwear.db.vo;

public class SportInfo {

	private int id;

	private int calorie;  //卡路里

	private long time;

	private int distance; //里程

	private int blood_oxygen;
	private int heart_rate;
	private int userID;
	private int steps;
	private int sleep_info;

}
