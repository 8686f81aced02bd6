/*
 * Holds one user's activity and health figures for a day, mapped by the Table and Column
 * annotations to the MeaSureData table. Totals such as steps, distance, calorie, sleep times and
 * targets are stored as decimal strings; their getters and setters work in int and read a null as
 * 0. Each detail column is a per-minute string with two hex characters per minute, built lazily by
 * generateDetailData as 2880 zero characters. refreshTodayData fills the totals from a device
 * packet or from another record, and refreshHrBo writes the current minute's heart rate and blood
 * oxygen into their detail strings. The day is held either as lDate, a stored long, or as date, an
 * unstored yyyy-MM-dd string; updateDateStr and updateDate switch between the two and clear the
 * other.
 */
package com.alnevan.aktwear.db.vo;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;
import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.util.IntegerUtil;

import java.text.ParseException;

@Table(name = MeaSureData.TABLE_NAME)
public class MeaSureData {

    public static final String TABLE_NAME = "MeaSureData";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "userID";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_STEPS = "steps";
    public static final String COLUMN_STEP_DETAIL = "stepDetail";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_DISTANCE_DETAIL = "distanceDetail";
    public static final String COLUMN_CALORIE = "calorie";
    public static final String COLUMN_CALORIE_DETAIL = "calorieDetail";
    public static final String COLUMN_BLOOD_OXYGEN_DETAIL = "bloodOxygenDetail";
    public static final String COLUMN_HEART_RATE_DETAIL = "heartRateDetail";
    public static final String COLUMN_WAKE_TIME = "wakeTime";
    public static final String COLUMN_DEEP_SLEEP_TIME = "deepSleepTime";
    public static final String COLUMN_LIGHT_SLEEP_TIME = "lightSleepTime";
    public static final String COLUMN_SLEEP_DETAIL = "sleepDetail";
    public static final String COLUMN_CREATION_TIME = "creationTime";
    public static final String COLUMN_UPDATE_TIME = "updateTime";
    public static final String COLUMN_IS_UPLOAD = "isUpload";
    private static final String COLUMN_STEP_TARGET = "stepTarget";
    private static final String COLUMN_DISTANCE_TARGET = "distanceTarget";
    private static final String COLUMN_CALORIE_TARGET = "calorieTarget";


    /**
     * These are the codes listed beside sportStatus. refreshTodayData reads that value from packet
     * byte 0.
     */
    public static final int sport_status_walk = 0X00;
    public static final int sport_status_walk_quickly = 0X01;
    public static final int sport_status_run = 0X02;
    public static final int sport_status_rest = 0X03;
    public static final int sport_status_wake = 0X04;
    public static final int sport_status_light_sleep = 0X05;
    public static final int sport_status_deep_sleep = 0X06;

    @Column(name = COLUMN_ID)
    @Id
    private Integer ID;
    @Column(name = COLUMN_USER_ID)
    private String userID;
    /**
     * The stored day. date below is its text form and has no Column annotation, so only lDate
     * reaches the table.
     */
    @Column(name = COLUMN_DATE)
    private Long lDate;
    private String date;
    @Column(name = COLUMN_STEPS)
    private String steps;
    @Column(name = COLUMN_STEP_DETAIL)
    private String stepDetail;
    @Column(name = COLUMN_DISTANCE)
    private String distance;
    @Column(name = COLUMN_DISTANCE_DETAIL)
    private String distanceDetail;
    @Column(name = COLUMN_CALORIE)
    private String calorie;
    @Column(name = COLUMN_CALORIE_DETAIL)
    private String calorieDetail;
    @Column(name = COLUMN_BLOOD_OXYGEN_DETAIL)
    private String bloodOxygenDetail;
    @Column(name = COLUMN_HEART_RATE_DETAIL)
    private String heartRateDetail;
    @Column(name = COLUMN_WAKE_TIME)
    private String wakeTime;
    @Column(name = COLUMN_DEEP_SLEEP_TIME)
    private String deepSleepTime;
    @Column(name = COLUMN_LIGHT_SLEEP_TIME)
    private String lightSleepTime;
    @Column(name = COLUMN_SLEEP_DETAIL)
    private String sleepDetail;
    /**
     * Both refresh methods set updateTime from System.currentTimeMillis, so it holds epoch
     * milliseconds. Nothing in this class sets creationTime.
     */
    @Column(name = COLUMN_CREATION_TIME)
    private Long creationTime;
    @Column(name = COLUMN_UPDATE_TIME)
    private Long updateTime;
    @Column(name = COLUMN_IS_UPLOAD)
    private Boolean isUpload;
    @Column(name = COLUMN_STEP_TARGET)
    private String stepTarget;
    @Column(name = COLUMN_DISTANCE_TARGET)
    private String distanceTarget;
    @Column(name = COLUMN_CALORIE_TARGET)
    private String calorieTarget;


    private Integer sportStatus; // 0:walk, 1:walk quickly, 2:run, 3:rest, 4:Wake, 5:light sleep, 6:deep sleep
    /**
     * From here on, no field has a Column annotation. These fields live only in memory and are
     * filled by refreshTodayData, refreshHrBo or the setters.
     */
    private Integer speed;
    private Integer activeTime;
    /**
     * These are boxed, so getcBo and getcHr throw NullPointerException until refreshHrBo has run.
     */
    private Byte cBo;
    private Byte cHr;

    private DATA_TYPE dataType;

    public MeaSureData() {
    }

    public MeaSureData(String userID) {
        this.userID = userID;
    }

    public MeaSureData(String userID, long lDate) {
        this.userID = userID;
        this.lDate = lDate;
    }

    /**
     * Leaves lDate null, so getlDate throws NullPointerException until a date is set.
     */
    public MeaSureData(String steps, String distance, String calorie) {
        this.steps = steps;
        this.distance = distance;
        this.calorie = calorie;
    }


    // 用设备返回的当天数据包刷新（小端两字节字段）
    public void refreshTodayData(byte[] msg) {
        // msg must hold at least 16 bytes. With fewer, an ArrayIndexOutOfBoundsException is thrown
        // part way, after some fields have already changed. lDate comes from
        // DateUtil.getToadyStartTime, not from the packet.
        this.lDate = DateUtil.getToadyStartTime();
        // Bytes 0 and 1 are cast as signed values, so 0xFF becomes -1. The seven byte pairs from 2
        // to 15 each form one value.
        this.sportStatus = (int) msg[0];
        this.speed = (int) msg[1];
        this.steps = IntegerUtil.bytesToLittInt(new byte[]{msg[2],msg[3]}) + "";
        this.distance = IntegerUtil.bytesToLittInt(new byte[]{msg[4],msg[5]}) + "";
        this.calorie = IntegerUtil.bytesToLittInt(new byte[]{msg[6],msg[7]}) + "";
        // activeTime is kept as an Integer. The other totals are turned into decimal strings to
        // match their text columns.
        this.activeTime = IntegerUtil.bytesToLittInt(new byte[]{msg[8],msg[9]});
        this.deepSleepTime = IntegerUtil.bytesToLittInt(new byte[]{msg[10],msg[11]}) + "";
        this.lightSleepTime = IntegerUtil.bytesToLittInt(new byte[]{msg[12],msg[13]}) + "";
        this.wakeTime = IntegerUtil.bytesToLittInt(new byte[]{msg[14],msg[15]}) + "";

        // Both refresh methods clear isUpload and stamp updateTime with the current time.
        this.isUpload = false;
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * Copies only the six totals. activeTime, sportStatus, speed, the targets and the detail
     * strings keep this record's own values. A null argument throws NullPointerException.
     */
    public void refreshTodayData(MeaSureData measureData) {
        this.steps = measureData.steps;
        this.distance = measureData.distance;
        this.calorie = measureData.calorie;
        this.deepSleepTime = measureData.deepSleepTime;
        this.lightSleepTime = measureData.lightSleepTime;
        this.wakeTime = measureData.wakeTime;

        this.isUpload = false;
        this.updateTime = System.currentTimeMillis();
    }
    // 每分钟刷新心率血氧
    public void refreshHrBo(byte cHr, byte cBo) {
        this.cHr = cHr;
        this.cBo = cBo;
        // num is treated as a 1-based minute of the day: minute num fills chars num*2-2 and
        // num*2-1. So num 1 writes chars 0 and 1, and num 0 would index -2 and throw.
        int num = DateUtil.getDayMinNun(System.currentTimeMillis());
        // Uses "" instead of the getter's 2880-char template.
        if (this.bloodOxygenDetail == null) this.bloodOxygenDetail = "";
        if (this.heartRateDetail == null) this.heartRateDetail = "";

        // The result is num*2 chars, or as long as the longer detail already was (a chart may have
        // filled in the full-day template). Earlier minutes are kept, unfilled gaps become '0'. For
        // example, num=3 on empty details gives 6 chars with the new reading at 4 and 5.
        char[] bo = getBloodOxygenDetail().toCharArray();
        char[] hr = getHeartRateDetail().toCharArray();
        int len = Math.max(num * 2, Math.max(bo.length, hr.length));
        char[] boTemp = new char[len];
        char[] hrTemp = new char[len];
        for (int i = 0; i < boTemp.length; i++) {
            boTemp[i] = '0';
            hrTemp[i] = '0';
        }
        if (bo.length > 0)
            System.arraycopy(bo, 0, boTemp, 0, Math.min(bo.length, boTemp.length));
        if (hr.length > 0)
            System.arraycopy(hr, 0, hrTemp, 0, Math.min(hr.length, hrTemp.length));

        // Only the first two characters of each hex string are written, so int2HexStr must return
        // at least two.
        char[] ccHr = IntegerUtil.int2HexStr(cHr).toCharArray();
        char[] ccBo = IntegerUtil.int2HexStr(cBo).toCharArray();
        boTemp[num * 2 - 2] = ccBo[0];
        boTemp[num * 2 - 1] = ccBo[1];
        hrTemp[num * 2 - 2] = ccHr[0];
        hrTemp[num * 2 - 1] = ccHr[1];

        // Both strings leave with the same length len, so the shorter detail is padded with '0' to
        // match the longer one.
        this.bloodOxygenDetail = new String(boTemp);
        this.heartRateDetail = new String(hrTemp);
    }

    public byte getcHr() {
        return cHr;
    }

    public byte getcBo() {
        return cBo;
    }

    /**
     * ID, lDate, sportStatus, speed, activeTime and isUpload are boxed fields returned as
     * primitives. Their getters throw NullPointerException while the field is still null.
     */
    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * This is null after updateDateStr, until updateDate or setlDate runs.
     */
    public long getlDate() {
        return lDate;
    }

    public void setlDate(long lDate) {
        this.lDate = lDate;
    }

    /**
     * Parses the stored text with Integer.valueOf. Null reads as 0, and non-numeric text throws
     * NumberFormatException. The other int getters over string fields behave the same way.
     */
    public int getSteps() {
        return Integer.valueOf(this.steps == null ? "0" : this.steps);
    }

    public void setSteps(int steps) {
        this.steps = steps + "";
    }

    /**
     * Assigns the zero template on first read, so from then on the field, and any later save,
     * holds 2880 zeros instead of null.
     */
    public String getStepDetail() {
        if (stepDetail == null) {
            stepDetail = generateDetailData();
        }
        return stepDetail;
    }

    public void setStepDetail(String stepDetail) {
        this.stepDetail = stepDetail;
    }

    public int getDistance() {
        return Integer.valueOf(this.distance == null ? "0" : this.distance);
    }

    public void setDistance(int distance) {
        this.distance = distance + "";
    }

    public String getDistanceDetail() {
        if (distanceDetail == null) {
            distanceDetail = generateDetailData();
        }
        return distanceDetail;
    }

    public void setDistanceDetail(String distanceDetail) {
        this.distanceDetail = distanceDetail;
    }

    public int getCalorie() {
        return Integer.valueOf(this.calorie == null ? "0" : calorie);
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie + "";
    }

    public String getCalorieDetail() {
        if (calorieDetail == null) {
            calorieDetail = generateDetailData();
        }
        return calorieDetail;
    }

    public void setCalorieDetail(String calorieDetail) {
        this.calorieDetail = calorieDetail;
    }

    public String getBloodOxygenDetail() {
        if (bloodOxygenDetail == null) {
            bloodOxygenDetail = generateDetailData();
        }
        return bloodOxygenDetail;
    }

    public void setBloodOxygenDetail(String bloodOxygenDetail) {
        this.bloodOxygenDetail = bloodOxygenDetail;
    }

    /**
     * 24 * 60 = 1440 minutes at two characters each gives 2880 '0' characters.
     */
    private String generateDetailData() {
        StringBuilder dailyData = new StringBuilder();
        for (int i = 0; i < 24 * 60; i++) {
            dailyData.append("00");
        }
        return dailyData.toString();
    }

    public String getHeartRateDetail() {
        if (heartRateDetail == null) {
            heartRateDetail = generateDetailData();
        }
        return heartRateDetail;
    }

    public void setHeartRateDetail(String heartRateDetail) {
        this.heartRateDetail = heartRateDetail;
    }

    public int getWakeTime() {
        return Integer.valueOf(this.wakeTime == null ? "0" : wakeTime);
    }

    public void setWakeTime(int wakeTime) {
        this.wakeTime = wakeTime + "";
    }

    public int getDeepSleepTime() {
        return Integer.valueOf(this.deepSleepTime == null ? "0" : deepSleepTime);
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime + "";
    }

    public int getLightSleepTime() {
        return Integer.valueOf(this.lightSleepTime == null ? "0" : lightSleepTime);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLightSleepTime(int lightSleepTime) {
        this.lightSleepTime = lightSleepTime + "";
    }

    /**
     * Unlike the other detail getters, this returns null rather than a template when the field is
     * unset.
     */
    public String getSleepDetail() {
        return sleepDetail;
    }

    public void setSleepDetail(String sleepDetail) {
        this.sleepDetail = sleepDetail;
    }

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(int activeTime) {
        this.activeTime = activeTime;
    }

    public int getStepTarget() {
        return Integer.valueOf(this.stepTarget == null ? "0" : stepTarget);
    }

    public void setStepTarget(int stepTarget) {
        this.stepTarget = stepTarget + "";
    }

    public int getDistanceTarget() {
        return Integer.valueOf(this.distanceTarget == null ? "0" : distanceTarget);
    }

    public void setDistanceTarget(int distanceTarget) {
        this.distanceTarget = distanceTarget + "";
    }

    public int getCalorieTarget() {
        return Integer.valueOf(this.calorieTarget == null ? "0" : calorieTarget);
    }

    public void setCalorieTarget(int calorieTarget) {
        this.calorieTarget = calorieTarget + "";
    }

    public DATA_TYPE getDataType() {
        return dataType;
    }

    public void setDataType(DATA_TYPE dataType) {
        this.dataType = dataType;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    @Override
    public String toString() {
        return "MeaSureData{\n" +
                "  activeTime=" + activeTime +
                ", userID='" + userID + '\'' +
                ", lDate='" + lDate + '\'' +
                ", steps='" + steps + '\'' +
                ", stepDetail='" + stepDetail + '\'' +
                ", distance='" + distance + '\'' +
                ", distanceDetail='" + distanceDetail + '\'' +
                ", calorie='" + calorie + '\'' +
                ", calorieDetail='" + calorieDetail + '\'' +
                ", bloodOxygenDetail='" + bloodOxygenDetail + '\'' +
                ", heartRateDetail='" + heartRateDetail + '\'' +
                ", wakeTime='" + wakeTime + '\'' +
                ", deepSleepTime='" + deepSleepTime + '\'' +
                ", lightSleepTime='" + lightSleepTime + '\'' +
                ", sleepDetail='" + sleepDetail + '\'' +
                ", creationTime='" + creationTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", sportStatus=" + sportStatus +
                ", speed=" + speed +
                ", ID=" + ID +
                '}';
    }

    /**
     * Adds light and deep sleep, reading each null as 0; for example, "120" and "90" give 210.
     * wakeTime is not counted.
     */
    public int getSleepTime() {
        int sleepTime = (lightSleepTime == null ? 0 : Integer.valueOf(lightSleepTime)) +
                        (deepSleepTime == null ? 0 : Integer.valueOf(deepSleepTime));
        return sleepTime;
    }

    // 更新日期为date类型
    public void updateDateStr() {
        // Formats lDate as yyyy-MM-dd through DateUtil. If lDate was already null, date is left
        // unchanged. Either way lDate ends up null, so getlDate throws until updateDate or
        // setlDate runs.
        if (lDate != null) {
            this.date = DateUtil.getSpecifyDateStr(this.lDate, "yyyy-MM-dd");
        }
        this.lDate = null;
    }

    // 更新日期为long 类型
    public void updateDate() {
        // Parses date back into lDate. On a ParseException only the stack trace is printed and
        // lDate keeps its previous value. date is cleared in every case, so calling updateDateStr
        // and then updateDate restores lDate only when the text parses.
        try {
            if (date != null) {
                this.lDate = DateUtil.getSpecifyDateMill(this.date, "yyyy-MM-dd");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.date = null;
    }
}
