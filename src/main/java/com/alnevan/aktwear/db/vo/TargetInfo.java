/*
 * Stores a user's daily goals (steps, distance, calories) and a start and end time for heart-rate
 * and blood-oxygen checks, mapped to table target_info through column annotations. Goal values are
 * kept as strings and parsed to int by their getters. The object travels between Android
 * components as a Parcelable: writeToParcel packs every field into a map keyed 0 to 6, and CREATOR
 * reads the same keys back into the same fields.
 */
package com.alnevan.aktwear.db.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

import java.util.HashMap;
import java.util.Map;

@Table(name=TargetInfo.TABLE_NAME)
public class TargetInfo implements Parcelable{

    public final static String TABLE_NAME = "target_info";

    public final static String COLUMN_ID = "_id";
    public final static String COLUMN_USER_ID = "userID";
    public final static String COLUMN_STEP = "step";
    public final static String COLUMN_DISTANCE = "distance";
    public final static String COLUMN_CALORIES = "calories";
    public final static String COLUMN_HR_BO_CHECK_START_TIME = "check_start_time";
    public final static String COLUMN_HR_BO_CHECK_END_TIME = "check_end_time";

    @Column(name = COLUMN_ID)
    @Id
    private int id;

    @Column(name=COLUMN_USER_ID)
    private String userID; //开发者注册的ID

    @Column(name=COLUMN_STEP)
    private String step; //每天运动步数

    @Column(name=COLUMN_DISTANCE)
    private String distance;  //每天运动距离

    @Column(name=COLUMN_CALORIES)
    private String calories;  //每天运动卡路里

    /**
     * Kept as an hour:minute string, e.g. 07:00, like the end time below.
     */
    @Column(name=COLUMN_HR_BO_CHECK_START_TIME)
    private String hrBoCheckStartTime;

    @Column(name=COLUMN_HR_BO_CHECK_END_TIME)
    private String hrBoCheckEndTime;


    /**
     * Builds a default target: 8000 steps, 4000 distance, 300 calories and a 07:00 to 08:00 check
     * window; the no-argument constructor instead leaves every field null or 0.
     */
    public TargetInfo(String userID){
        this.userID = userID;
        step = "8000";
        distance = "4000";
        calories = "300";
        hrBoCheckStartTime = "07:00";
        hrBoCheckEndTime = "08:00";
    }

    public TargetInfo(){}

    public String getHrBoCheckEndTime() {
        return hrBoCheckEndTime;
    }

    public void setHrBoCheckEndTime(String hrBoCheckEndTime) {
        this.hrBoCheckEndTime = hrBoCheckEndTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getStep() {
        // A null value yields 0; any string that is not a plain integer makes Integer.valueOf
        // throw NumberFormatException.
        return step==null? 0 : Integer.valueOf(step);
    }

    public void setStep(String step) {
        this.step = step;
    }

    public int getDistance() {
        // Same rule as getStep: null gives 0, non-numeric text throws.
        return distance==null? 0 : Integer.valueOf(distance);
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getCalories() {
        return calories==null? 0 :Integer.valueOf(calories);
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getHrBoCheckStartTime() {
        return hrBoCheckStartTime;
    }

    public void setHrBoCheckStartTime(String hrBoCheckStartTime) {
        this.hrBoCheckStartTime = hrBoCheckStartTime;
    }

    @Override
    public String toString() {
        return "TargetInfo{" +
                "id=" + id +
                ", userID=" + userID +
                ", step=" + step +
                ", distance=" + distance +
                ", calories=" + calories +
                ", hrBoCheckStartTime=" + hrBoCheckStartTime +
                ", hrBoCheckEndTime="+ hrBoCheckEndTime+ "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keys 0 to 6 must stay in step with the reads in createFromParcel; adding a field means
     * adding a new key on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Map<Integer,Object> dMap = new HashMap<Integer, Object>();
        dMap.put(0,id);
        dMap.put(1,userID);
        dMap.put(2,step);
        dMap.put(3,distance);
        dMap.put(4,calories);
        dMap.put(5,hrBoCheckStartTime);
        dMap.put(6,hrBoCheckEndTime);
        dest.writeMap(dMap);
    }

    public static final Creator<TargetInfo> CREATOR = new Creator<TargetInfo>(){

        @Override
        public TargetInfo createFromParcel(Parcel source) {
            TargetInfo ti = new TargetInfo();
            Map<Integer,Object> dMap = new HashMap<Integer, Object>();
            // The class loader lets readMap rebuild the boxed Integer and String values.
            source.readMap(dMap,TargetInfo.class.getClassLoader());
            // Each value is turned back into a string with toString, so every field must be
            // non-null when written; the id is boxed on write and parsed back here, e.g. 5 becomes
            // "5" and then 5 again.
            ti.setId(Integer.valueOf(dMap.get(0).toString()));
            ti.setUserID(dMap.get(1).toString());
            ti.setStep(dMap.get(2).toString());
            ti.setDistance(dMap.get(3).toString());
            ti.setCalories(dMap.get(4).toString());
            ti.setHrBoCheckStartTime(dMap.get(5).toString());
            ti.setHrBoCheckEndTime(dMap.get(6).toString());

            return ti;
        }

        @Override
        public TargetInfo[] newArray(int size) {
            return new TargetInfo[size];
        }
    };
}
