package com.talviren.bluetoothlib.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 数据库实体类
 * 1. 持久化参数：开关状态 时间 周期
 */
@Table(name = "t_alarm")
public class AlarmDto {
    /**
     * 自增长，主键
     */
    @Column(name = "id",autoGen = true,isId = true)
    private long id;

    /**
     * 小时
     */
    @Column(name = "hour")
    private long hour;

    /**
     * 分钟
     */
    @Column(name = "minute")
    private long minute;

    /**
     * repeat 周期
     */
    @Column(name = "repeat")
    private long repeat;

    /**
     * position 位置
     */
    @Column(name = "position")
    private long position;

    /**
     * data
     */
    @Column(name = "data")
    private String data;

    /**
     * 是否已开启
     */
    @Column(name = "isOpen")
    private boolean isOpen;

    /**
     * Lists every column, with data in quotes, for logging.
     */
    @Override
    public String toString() {
        return "AlarmDto{" +
                "id=" + id +
                ", hour=" + hour +
                ", minute=" + minute +
                ", repeat=" + repeat +
                ", position=" + position +
                ", data='" + data + '\'' +
                ", isOpen=" + isOpen +
                '}';
    }

    public String getData() {
        return data;
    }

    public long getHour() {
        return hour;
    }

    public long getId() {
        return id;
    }

    public long getMinute() {
        return minute;
    }

    public long getPosition() {
        return position;
    }

    public long getRepeat() {
        return repeat;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHour(long hour) {
        this.hour = hour;
    }

    /**
     * saveOrUpdate calls this to point an update at the row already stored for the same position.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setMinute(long minute) {
        this.minute = minute;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setRepeat(long repeat) {
        this.repeat = repeat;
    }
}
