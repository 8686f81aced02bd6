/*
 * Maps one heart-rate and blood-oxygen reading to a row of the t_heart_rate table through xUtils
 * column annotations, with plain getters and setters and a toString for logging.
 */
package com.talviren.bluetoothlib.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 描述 数据库对象
 */
@Table(name = "t_heart_rate")
public class HeartRateBloodDto {

    //必须还有个无参构造函数
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * date is the column the DAO sorts on and range-filters by; it holds whatever long value the
     * caller stores.
     */
    @Column(name = "date")
    private long date;
    @Column(name = "heartRate")
    private int heartRate;
    @Column(name = "bloodOx")
    private int bloodOx;


    public int getBloodOx() {
        return bloodOx;
    }

    public long getDate() {
        return date;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getId() {
        return id;
    }

    public void setBloodOx(int bloodOx) {
        this.bloodOx = bloodOx;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "HeartRateBloodDto{" +
                "id=" + id +
                ", date=" + date +
                ", heartRate=" + heartRate +
                ", bloodOx=" + bloodOx +
                '}';
    }
}
