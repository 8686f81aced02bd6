/*
 * Models one sport and sleep record of the SPORT_INFO table and builds records from two sources.
 * The first source is aggregate query rows, passed as maps keyed by "sum(column)". The second is
 * raw Bluetooth packets, read at fixed byte offsets and converted with the IntegerUtil helpers.
 * uploadBytes2SportInfo is the only decoder that sets a timestamp, and record identity rests on
 * that timestamp: equals and hashCode compare only calendar.
 */
package com.alnevan.aktwear.db.modle;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;
import com.alnevan.aktwear.util.IntegerUtil;

import java.util.Calendar;
import java.util.Map;

@Table(name = "SPORT_INFO")
public class SportInfo {
    private static final String TAG = "sportInfo";
    public static final int DEEP_SLEEP = 8;
    public static final int LIGHT_SLEEP = 8;
    public static final int AWAKE = 8;
    private byte[] data;
    @Column(name = "_id")
    @Id
    private int id;

    @Column(name = "calendar")
    private long calendar;//时间

    @Column(name = "number")
    private double number;//编号

    @Column(name = "steps")
    private double steps;//步数

    @Column(name = "distance")
    private double distance;//距离

    @Column(name = "calories")
    private double calories;//卡路里

    @Column(name = "active")
    private double active;//活跃度

    @Column(name = "floor")
    private double floor;//楼层


    //睡眠
    @Column(name = "deepSleep")
    private double deepSleep;
    @Column(name = "lightSleep")
    private double lightSleep;
    @Column(name = "awake")
    private double awake;
    @Column(name = "sleepStatus")
    private String sleepStatus;

    @Column(name = "lastSyncTime")
    private long lastSyncTime;

    public SportInfo(long calendar, double number, double steps, double distance, double calories, double active, double floor, String sleepStatus, long lastSyncTime) {
        this.calendar = calendar;
        this.number = number;
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.active = active;
        this.floor = floor;
        this.sleepStatus = sleepStatus;
        this.lastSyncTime = lastSyncTime;
    }

    public SportInfo() {
    }

    //获取运动数据详情
    public static SportInfo sportInfoDecode(Map<String, String> data) {
        // Keys match the column labels of SUM aggregates, so the caller's query must select
        // sum(active), sum(steps) and so on. A missing key or a NULL sum becomes 0.
        String active = data.get("sum(active)");
        String steps = data.get("sum(steps)");
        String distance = data.get("sum(distance)");
        String calories = data.get("sum(calories)");
        String floor = data.get("sum(floor)");
        //      0.1m-->0.001km   0.1cal-->0.001千卡
        SportInfo sportInfo = new SportInfo();
        sportInfo.setActive((active == null) ? 0 : Integer.valueOf(active));
        sportInfo.setSteps((steps == null) ? 0 : Integer.valueOf(steps));
        // Scales raw sums, for example sum(distance) "25000" gives 2.5 and sum(calories) "4000"
        // gives 4.0.
        sportInfo.setDistance((distance == null) ? 0 : Double.valueOf(distance) / 10000.00);
        sportInfo.setCalories((calories == null) ? 0 : Double.valueOf(calories) / 1000.00);
        sportInfo.setFloor(floor == null ? 0 : Integer.valueOf(floor));
        return sportInfo;
    }

    //获取睡眠数据详情,小时数,整数
    public static SportInfo sleepInfoDecode(Map<String, String> data) {
        // The keys use lowercase deepsleep and lightsleep, so the query's sum(...) labels must
        // match that spelling.
        String awake = data.get("sum(awake)");
        String deepsleep = data.get("sum(deepsleep)");
        String lightsleep = data.get("sum(lightsleep)");

        SportInfo sportInfo = new SportInfo();
        sportInfo.setAwake((awake == null) ? 0 : Integer.valueOf(awake));
        sportInfo.setDeepSleep((deepsleep == null) ? 0 : Integer.valueOf(deepsleep));
        sportInfo.setLightSleep(lightsleep == null ? 0 : Integer.valueOf(lightsleep));
        return sportInfo;
    }

    //获取睡眠数据信息
    public static SportInfo sleepInfoHalfHsDecode(Map<String, String> data) {
        String awakeStr = data.get("sum(awake)");
        String deepsleepStr = data.get("sum(deepsleep)");
        String lightsleepStr = data.get("sum(lightsleep)");

        SportInfo sportInfo = new SportInfo();
        int awake = (awakeStr == null) ? 0 : Integer.valueOf(awakeStr);
        int deepSleep = (deepsleepStr == null) ? 0 : Integer.valueOf(deepsleepStr);
        int lightSleep = (lightsleepStr == null) ? 0 : Integer.valueOf(lightsleepStr);
        //判断睡眠阶段
        if (awake == 0 && deepSleep == 0 && lightSleep == 0) {
            sportInfo.setDeepSleep(0);
            sportInfo.setAwake(0);
            sportInfo.setLightSleep(0);
        } else if (deepSleep > (DEEP_SLEEP * 3) && awake < 3) {
            sportInfo.setDeepSleep(DEEP_SLEEP);//深睡
            sportInfo.setAwake(0);
            sportInfo.setLightSleep(0);
        } else if (deepSleep > 15 && awake < 8) {
            sportInfo.setLightSleep(LIGHT_SLEEP);//浅睡
            sportInfo.setDeepSleep(0);
            sportInfo.setAwake(0);
        } else {
            sportInfo.setLightSleep(0);
            sportInfo.setDeepSleep(0);
            sportInfo.setAwake(AWAKE);//清醒
        }

        return sportInfo;
    }

    //实时更新界面,data->byte[]{number*15min:1byte,year:2byte,month:1byte,day:1byte,sportsteps:3byte,距离3byte,total_calories:3byte,total_floors:2byte,active:2byte}
    public static SportInfo realtimeBytes2SportInfo(byte[] data) {
        // Packet layout: byte 2 is the 15-minute slot, bytes 3-4 the little-endian year, 5 the
        // month, 6 the day. Steps, distance and calories take 3 bytes each, then floors and active
        // take 2 each. The array must hold at least 20 bytes.
        byte[] yearBytes = {data[3], data[4]};
        byte[] stepByte = {data[7], data[8], data[9]};
        byte[] distanceByte = {data[10], data[11], data[12]};
        byte[] caloriesByte = {data[13], data[14], data[15]};
        byte[] floorsByte = {data[16], data[17]};
        byte[] activeByte = {data[18], data[19]};
        //时间已解析但未写入calendar
        int year = IntegerUtil.bytesToLittInt(yearBytes);
        int month = data[5];
        int date = data[6];
        int timeNum = data[2];
        int minute = timeNum * 15;
        int step = IntegerUtil.bytesTo3LittleInt(stepByte);
        // The distance count is divided by 100; for example, 250 becomes 2.5.
        double distance = IntegerUtil.bytesTo3LittleInt(distanceByte) / 100d;
        int calories = IntegerUtil.bytesTo3LittleInt(caloriesByte);
        int floors = IntegerUtil.bytesToLittInt(floorsByte);
        int active = IntegerUtil.bytesToLittInt(activeByte);

        SportInfo sportInfo = new SportInfo();
        sportInfo.setSteps(step);
        sportInfo.setDistance(distance);
        sportInfo.setCalories(calories);
        sportInfo.setFloor(floors);
        sportInfo.setActive(active);

        return sportInfo;
    }

    public long getCalendar() {
        return calendar;
    }

    public void setCalendar(long calendar) {
        this.calendar = calendar;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public double getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public double getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getSleepStatus() {
        return sleepStatus;
    }

    public void setSleepStatus(String sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public double getDeepSleep() {
        return deepSleep;
    }

    public double getLightSleep() {
        return lightSleep;
    }

    public double getAwake() {
        return awake;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public void setAwake(int awake) {
        this.awake = awake;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SportInfo sportInfo = (SportInfo) o;

        if (calendar != sportInfo.calendar) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high half onto its low half,
        // consistent with equals.
        return (int) (calendar ^ (calendar >>> 32));
    }

    @Override
    public String toString() {
        return "SportInfo{" +
                "calendar=" + calendar +
                ", number=" + number +
                ", steps=" + steps +
                ", distance=" + distance +
                ", calories=" + calories +
                ", active=" + active +
                ", floor=" + floor +
                ", deepSleep=" + deepSleep +
                ", lightSleep=" + lightSleep +
                ", awake=" + awake +
                ", sleepStatus='" + sleepStatus + '\'' +
                ", lastSyncTime=" + lastSyncTime +
                '}';
    }

    //根据蓝牙传输字节数组,实现SportInfo对象
    public static SportInfo uploadBytes2SportInfo(byte[] data) {
        // The upload layout differs from the realtime one: steps and distance are 2 bytes each,
        // calories 3, and floors and active are one signed byte each. Bytes 16-19 carry sleep
        // status.
        SportInfo sportInfo = new SportInfo();
        int year = IntegerUtil.bytesToLittInt(new byte[]{data[3], data[4]});
        int month = data[5];
        int date = data[6];
        int timeNum = data[2];
        int minute = timeNum * 15;
        // Splits the slot into a clock time; for example, slot 37 gives 555 minutes, which is
        // 9:15.
        int hour = minute / 60;
        minute = minute % 60;

        int step = IntegerUtil.bytesToLittInt(new byte[]{data[7], data[8]});
        int distance = IntegerUtil.bytesToLittInt(new byte[]{data[9], data[10]});
        int calories = IntegerUtil.threeBytesToInt(new byte[]{data[11], data[12], data[13]});
        int floors = data[14];
        int active = data[15];

        byte[] sleepStatusBytes = {data[16], data[17], data[18], data[19]};
        sleepStatusParser(sleepStatusBytes, sportInfo);
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so the device's 1-based month is reduced by one.
        // Calendar.set leaves the current milliseconds in place, which is why they are cleared
        // next.
        c.set(year, month - 1, date, hour, minute, 0);
        //毫秒部分清零
        String ss = c.getTimeInMillis() + "";
        // Replaces the last three decimal digits with "000"; for example, 1445320800123 becomes
        // 1445320800000.
        StringBuilder timeBuffer = new StringBuilder(ss.substring(0, ss.length() - 3));
        ss = timeBuffer.append("000").toString();
        long time = new Long(ss);


        // The slot byte doubles as the record number.
        sportInfo.setNumber(data[2]);
        sportInfo.setCalendar(time);
        sportInfo.setSteps(step);
        sportInfo.setDistance(distance);
        sportInfo.setActive(active);
        sportInfo.setCalories(calories);
        sportInfo.setFloor(floors);
        //将当前时间置每条记录中,表示同步到传感器的时间
        sportInfo.setLastSyncTime(System.currentTimeMillis());

        return sportInfo;
    }

    private static void sleepStatusParser(byte[] sleepStatusBytes, SportInfo sportInfo) {
    }
}
