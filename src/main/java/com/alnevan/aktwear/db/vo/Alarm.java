/*
 * Holds one alarm as a database row whose hour, minute, weekday mask and status are all stored as
 * strings, and passes it between Android components as a Parcelable. The no-argument constructor
 * only prepares the calendar and repeat type, and CREATOR uses it when unparceling. The
 * two-argument constructor also fills in defaults. writeToParcel and CREATOR must stay in step:
 * each writes or reads the id first and then a map keyed 1 to 6. getRepeatInfo and
 * getAlarmCalendar turn the stored strings into a display label and a Calendar.
 */
package com.alnevan.aktwear.db.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;
import com.alnevan.aktwear.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Table(name = Alarm.TABLE_NAME)
public class Alarm implements Parcelable {

    public static final String TABLE_NAME = "Alarm";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_RegID = "RegID";

    public static final String COLUMN_label = "label";
    public static final String COLUMN_week = "week";
    public static final String COLUMN_hour = "hour";
    public static final String COLUMN_minute = "minute";
    public static final String COLUMN_status = "status";
    public static final String COLUMN_alarmNum="alarmNum";

    /**
     * Status is kept as text, so these are the strings "true" and "false" rather than booleans.
     */
    public static final String ALARM_STATUS_OPEN = "true";
    public static final String ALARM_STATUS_CLOSE = "false";

    /**
     * Boxed so an unsaved alarm can hold null; writeToParcel sends null as -1.
     */
    @Id
    @Column(name = COLUMN_ID)
    private Integer AlarmID;

    @Column(name = COLUMN_RegID)
    private String RegID;
    @Column(name = COLUMN_alarmNum)
    private String number;
    @Column(name = COLUMN_label)
    private String label;
    @Column(name = COLUMN_week)
    private String Week;
    @Column(name = COLUMN_hour)
    private String Hour;
    @Column(name = COLUMN_minute)
    private String Minute;
    @Column(name = COLUMN_status)
    private String status;

    private Calendar alarmCalendar;
    private int repeatType;


    public static final int ALARM1 = 1;
    public static final int ALARM2 = 2;
    public static final int ALARM3 = 3;
    public static final int ALARM4 = 4;

    public Alarm(){
        alarmCalendar = Calendar.getInstance();
        repeatType = 0 ;
    }
    /**
     * A new alarm defaults to an open, one-time alarm at 8:00, since a Week of "0" is the once
     * case in getRepeatInfo.
     */
    public Alarm(String RegID ,String number){
        this.RegID=RegID;
        this.number=number;
        this.label = "label";
        this.status = ALARM_STATUS_OPEN;
        this.Week = "0";
        this.Hour = "8";
        this.Minute = "0";
        alarmCalendar = Calendar.getInstance();
        repeatType = 0 ;
    }



    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getAlarmID() {
        return AlarmID;
    }

    public void setAlarmID(Integer alarmID) {
        AlarmID = alarmID;
    }

    public String getWeek() {
        return Week;
    }

    public void setWeek(String week) {
        Week = week;
    }

    public String getHour() {
        return Hour;
    }

    public void setHour(String hour) {
        Hour = hour;
    }

    public String getMinute() {
        return Minute;
    }

    public void setMinute(String minute) {
        Minute = minute;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "AlarmID=" + AlarmID +
                ", RegID=" + RegID +
                ", number=" + number +
                ", label='" + label + '\'' +
                ", Week=" + Week +
                ", Hour=" + Hour +
                ", Minute=" + Minute +
                ", status=" + status +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as -1, and createFromParcel reads it back as the Integer -1, not as
        // null.
        dest.writeInt(AlarmID == null?-1:AlarmID);

        // Insertion order fixes keys 1 to 6, and createFromParcel reads each field back by the
        // same key, so a new field needs a new key on both sides. RegID is not placed in the map,
        // so it is null after unparceling.
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        map.put(1, label);
        map.put(2, Week);
        map.put(3, Hour);
        map.put(4, Minute);
        map.put(5, status);
        map.put(6, number);

        dest.writeMap(map);

    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            // The no-argument constructor gives the copy a fresh calendar and repeat type, since
            // neither is parceled.
            Alarm s = new Alarm();
            s.setAlarmID(in.readInt());
            HashMap<Integer, String> map = in.readHashMap(ClassLoader.getSystemClassLoader());
            s.setLabel(map.get(1));
            s.setWeek(map.get(2));
            s.setHour(map.get(3));
            s.setMinute(map.get(4));
            s.setStatus(map.get(5));
            s.setNumber(map.get(6));
            return s;
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public String getRegID() {
        return RegID;
    }

    public void setRegID(String regID) {
        RegID = regID;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
    /**
     * Week is a decimal string holding one bit per weekday, from Sunday at 0x01 up to Saturday at
     * 0x40. For example, "5" is 0x01 plus 0x04 and gives " Sun Tue" with a leading space. Only 255
     * gives the everyday text, while 127 lists all seven days one by one. A non-numeric Week makes
     * Integer.valueOf throw NumberFormatException.
     */
    public String getRepeatInfo(Context context){
        String repeatInfo ;
        if(Week==null || Integer.valueOf(Week)==0){
            repeatInfo = context.getString(R.string.once);
        }else{
            int repeat = Integer.valueOf(Week);
            StringBuilder sb = new StringBuilder();
            if(repeat == 255){
                sb.append(context.getString(R.string.everyday));
            }else {
                sb.append((repeat& 0x01)==0?"":" "+context.getString(R.string.Sun));
                sb.append((repeat& 0x02)==0?"":" "+context.getString(R.string.Mon));
                sb.append((repeat& 0x04)==0?"":" "+context.getString(R.string.Tue));
                sb.append((repeat& 0x08)==0?"":" "+context.getString(R.string.Wed));
                sb.append((repeat& 0x10)==0?"":" "+context.getString(R.string.Thu));
                sb.append((repeat& 0x20)==0?"":" "+context.getString(R.string.Fri));
                sb.append((repeat& 0x40)==0?"":" "+context.getString(R.string.Sat));
            }
            repeatInfo = sb.toString();
        }
        return repeatInfo;
    }

    public Calendar getAlarmCalendar() {
        // Sets only the hour and minute on the shared calendar, so the date and seconds stay as
        // they were when the Alarm was created. A null Hour or Minute counts as 0, and every call
        // returns the same instance.
        alarmCalendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf((Hour==null?"0":Hour)));
        alarmCalendar.set(Calendar.MINUTE,Integer.valueOf((Minute==null?"0":Minute)));
        return alarmCalendar;
    }

    public int getRepeatType() {
        return repeatType;
    }
}
