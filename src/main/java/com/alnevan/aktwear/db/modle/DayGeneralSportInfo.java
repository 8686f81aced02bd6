package com.alnevan.aktwear.db.modle;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

/**
 * One day's totals of the watch's sport and sleep records (the sums of that day's SPORT_INFO
 * rows).
 */
@Table(name = "DAY_GENERAL_SPORT_INFO")
public class DayGeneralSportInfo {
    @Column(name = "_id")
    @Id
    private int id;

    /** Start of the day in milliseconds. */
    @Column(name = "calendar")
    private long calendar;

    @Column(name = "steps")
    private double steps;

    @Column(name = "distance")
    private double distance;

    @Column(name = "calories")
    private double calories;

    @Column(name = "active")
    private double active;

    @Column(name = "deepSleep")
    private double deepSleep;

    @Column(name = "lightSleep")
    private double lightSleep;

    @Column(name = "awake")
    private double awake;
}
