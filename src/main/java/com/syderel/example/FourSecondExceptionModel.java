/*
 * Entity for table t_4sException, one exception record per row. id, userName, data and date are
 * the four @Column fields, while type, exceptionTime and exceptionData live only in the object.
 * The static exceptionType map turns a code string into its label, and the int fields give the
 * same codes as numbers. FourSecExceptionDaoImpl reads only data back from this table.
 */
package com.syderel.example;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

import java.util.HashMap;
import java.util.Map;

@Table(name = "t_4sException")
class FourSecondExceptionModel {

    /**
     * exception type 
     */

    public static Map<String, String> exceptionType = new HashMap<>();

    static {
        // Keys are the decimal strings "2" to "13"; any other code, such as "1", gets null from
        // exceptionType.get.
        exceptionType.put("2", "停博");
        exceptionType.put("3", "R_ON_T");
        exceptionType.put("4", "室性扑动");
        exceptionType.put("5", "室性早搏");
        exceptionType.put("6", "窦性心动过速");
        exceptionType.put("7", "窦性心动过缓");
        exceptionType.put("8", "漏博");
        exceptionType.put("9", "房性早搏");
        exceptionType.put("10", "室性心动过速");
        exceptionType.put("11", "QRS连续增宽");
        exceptionType.put("12", "QRS宽度异常");
        exceptionType.put("13", "多源性室早");
    }

    /**
     * These fields are not static, so reading a code needs an instance; each one equals the number
     * in its exceptionType key, for example SXZB 5 matches "5".
     */
    public final int TB = 2;//停博
    public final int R_ON_T = 3;//R on T
    public final int SXPD = 4;//室性扑动
    public final int SXZB = 5;//室性早搏
    public final int DXXDGS = 6;//窦性心动过速
    public final int DXXDGH = 7;//窦性心动过缓
    public final int LB = 8;//漏博
    public final int FXZB = 9;//房性早搏
    public final int SXXDGS = 10;//室性心动过速
    public final int QRSLXZK = 11;//QRS连续增宽
    public final int QRSKDYC = 12;//QRS宽度异常
    public final int DYXSZ = 13;//多源性室早


    @Id
    @Column(name = "_id")
    public int id;

    @Column(name = "userName")
    public String userName;

    @Column(name = "data")
    public String data;

    @Column(name = "date")
    public String date;
    //transient
    public String type;
    public String exceptionTime;
    public String[] exceptionData;

    public FourSecondExceptionModel() {
    }

    /**
     * @param date 绑定日期
     * @param userName 用户名
     * @param exceptionTime 异常时间
     * @param type 异常类型
     * @param exceptionData 异常数据
     */
    public FourSecondExceptionModel(String date, String userName, String exceptionTime, String type, String[] exceptionData) {
        // Leaves id and data unset.
        this.date = date;
        this.userName = userName;
        this.exceptionTime = exceptionTime;
        this.type = type;
        this.exceptionData = exceptionData;
    }
    @Override
    public String toString() {
        // Prints type, exceptionTime, userName and date only.
        return "FourSecondExceptionModel{" +
                "type='" + type + '\'' +
                ", exceptionTime='" + exceptionTime + '\'' +
                ", userName='" + userName + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
