/*
 * Holds the watch face display settings, backed by SharedPreferences. Values are cached in fields
 * and persisted by each setter, and getDisplayMsg packs the cached values into the device command.
 * The getters read straight from preferences rather than from the cached fields.
 */
package com.alnevan.aktwear.db.modle;

import android.content.SharedPreferences;

import com.alnevan.aktwear.Const;

public class CustomDeviceInfo {

    /**
     * Bit flags combined into custom_display: TIME 1, DISTANCE 2, CALORIES 4, FLOORS 8, ACTIVE 16.
     * OR-ing all five gives 0x1f.
     */
    public static int TIME = 0x01;
    public static int DISTANCE = 0x02;
    public static  int CALORIES = 0x04;
    public static  int FLOORS = 0x08;
    public static  int ACTIVE = 0x10;
    private int id;
    //时间设置
    private int time_model;

    private int custom_hands;
    //主界面设置
    private int main_goal;
    //自定义,默认显示全部
    private int custom_display;
    SharedPreferences sp;

    /**
     * Values are read once here; the setters keep them current for getDisplayMsg.
     */
    public CustomDeviceInfo(SharedPreferences sp) {
        this.sp = sp;
        // The default 0x1f sets all five display bits, so everything is shown until a value is
        // saved.
        custom_display = sp.getInt(Const.CUSTOM_DISPLAY, 0x1f);
        time_model = sp.getInt("time_model", 1);
        main_goal = sp.getInt("main_goal", 0);
        custom_hands = sp.getInt("custom_hands", 0);
    }

    //custom_display字节表示方式:(从低位开始)1->时间,2->距离,4->卡路里,8->运动层数,16->活跃度
    //协议,设置step:04 display time_format(0x00/0x01) goal_screen custom_hands(0x00HH/0xYY XX) 00-01后为空
    public byte[] getDisplayMsg() {
        // Builds the 5-byte command: 0x04, then display mask, time format, goal screen and hands
        // setting. Each cast keeps only the low 8 bits, so 0x1f stays 0x1f but 256 would become 0.
        byte[] ret = new byte[5];
        ret[0] = 0x04;
        ret[1] = (byte)custom_display;
        ret[2] = (byte)time_model;
        ret[3] = (byte)main_goal;
        ret[4] = (byte)custom_hands;
        return ret;
    }
    public int getCustom_display() {
        return sp.getInt(Const.CUSTOM_DISPLAY, 0x1f);
    }

    public void setCustom_display(int custom_display) {
        this.custom_display = custom_display;
        // commit() writes synchronously, so the value is stored before the setter returns; the
        // field update keeps getDisplayMsg in step.
        sp.edit().putInt(Const.CUSTOM_DISPLAY, custom_display).commit();
    }


    public int getTime_model() {
        return sp.getInt("time_model", 0);
    }

    public void setTime_model(int time_model) {
        this.time_model = time_model;
        sp.edit().putInt("time_model", time_model).commit();
    }

    public int getMain_goal() {

        return sp.getInt("main_goal", 0);
    }

    public void setMain_goal(int main_goal) {
        this.main_goal = main_goal;
        sp.edit().putInt("main_goal", main_goal).commit();
    }



    public int getCustom_hands() {
        return sp.getInt("custom_hands", 0);
    }

    public void setCustom_hands(int custom_hands) {
        this.custom_hands = custom_hands;
        sp.edit().putInt("custom_hands", custom_hands).commit();
    }
}
