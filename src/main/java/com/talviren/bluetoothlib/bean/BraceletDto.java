package com.talviren.bluetoothlib.bean;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 数据持久化
 * 针对BraceletDao数据库操作类的实体类
 */
@Table(name = "t_bracelet")
public class BraceletDto implements Serializable {
    /**
     * 主键id，自增长
     */
    @Column(name = "id", autoGen = true, isId = true)
    private int id;

    /**
     * 设备的运行状态
     */
    @Column(name = "runState")
    private int runState;

    /**
     * 速度
     */
    @Column(name = "speed")
    private int speed;

    /**
     * 总步数
     */
    @Column(name = "allStep")
    private int allStep;

    /**
     * 总距离
     */
    @Column(name = "allDistance")
    private int allDistance;

    /**
     * 总热量
     */
    @Column(name = "allCal")
    private int allCal;

    /**
     * 运动时间
     */
    @Column(name = "runTime")
    private int runTime;

    /**
     * 深度睡眠时长
     */
    @Column(name = "deepSleepTime")
    private int deepSleepTime;

    /**
     * 浅度睡眠时长
     */
    @Column(name = "shaSleepTime")
    private int shaSleepTime;

    /**
     * 当天睡眠时长
     */
    @Column(name = "daySleepTime")
    private int daySleepTime;

    /**
     * 日期时间戳
     */
    @Column(name = "date")
    private long date;

    /**
     * 日期格式化
     */
    @Column(name = "simpleDate")
    private String simpleDate;

    /**
     * 设备名字
     */
    @Column(name = "deviceName")
    private String deviceName;

    /**
     * 账户
     */
    @Column(name = "account")
    private String account;

    /**
     * This is the only constructor, so a new record starts with every number at 0 and every string
     * at null until the setters fill it.
     */
    public BraceletDto() {
    }

    public String getAccount() {
        return account;
    }

    public int getAllCal() {
        return allCal;
    }

    public int getAllDistance() {
        return allDistance;
    }

    public int getAllStep() {
        return allStep;
    }

    /**
     * The timestamp that BraceletDao compares in its range and recent-record queries and sorts by.
     */
    public long getDate() {
        return date;
    }

    public int getDaySleepTime() {
        return daySleepTime;
    }

    public int getDeepSleepTime() {
        return deepSleepTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getId() {
        return id;
    }

    public int getRunState() {
        return runState;
    }

    public int getRunTime() {
        return runTime;
    }

    public int getShaSleepTime() {
        return shaSleepTime;
    }

    /**
     * Together with deviceName and account, this is how saveOrUpdate decides whether the record is
     * already stored.
     */
    public String getSimpleDate() {
        return simpleDate;
    }

    public int getSpeed() {
        return speed;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAllCal(int allCal) {
        this.allCal = allCal;
    }

    public void setAllDistance(int allDistance) {
        this.allDistance = allDistance;
    }

    public void setAllStep(int allStep) {
        this.allStep = allStep;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDaySleepTime(int daySleepTime) {
        this.daySleepTime = daySleepTime;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * saveOrUpdate calls this with the stored record's id, so the following update targets that
     * row.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setRunState(int runState) {
        this.runState = runState;
    }

    public void setRunTime(int runTime) {
        this.runTime = runTime;
    }

    public void setShaSleepTime(int shaSleepTime) {
        this.shaSleepTime = shaSleepTime;
    }

    public void setSimpleDate(String simpleDate) {
        this.simpleDate = simpleDate;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Prints every column, with string fields in quotes, for logging.
     */
    @Override
    public String toString() {
        return "BraceletDto{" +
                "id=" + id +
                ", runState=" + runState +
                ", speed=" + speed +
                ", allStep=" + allStep +
                ", allDistance=" + allDistance +
                ", allCal=" + allCal +
                ", runTime=" + runTime +
                ", deepSleepTime=" + deepSleepTime +
                ", shaSleepTime=" + shaSleepTime +
                ", daySleepTime=" + daySleepTime +
                ", date=" + date +
                ", simpleDate='" + simpleDate + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", account='" + account + '\'' +
                '}';
    }
}
