/*
 * Holds a battery percentage, with -1 meaning no reading, and maps it to one of ten level icons or
 * a no-battery icon. getLevel reports -1 as 0 so callers never see the marker.
 */
package com.alnevan.aktwear.ble;

import com.alnevan.aktwear.R;

public class BatteryLevel {

    private int level = -1;
    private int pic;
    public BatteryLevel(int level){
        this.level = level;
    }

    public int getLevel() {
        return level == -1 ? 0 : level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPic() {
        // Bands are ten points wide with an inclusive lower bound: 85 gives percent_09, 9 gives
        // percent_01, and anything from 90 up, 100 included, gives percent_10.
        if(level == -1) {
            pic = R.mipmap.no_battery_10;
        }
        else if(level >= 90){
            pic = R.mipmap.percent_10;
        }else if(level >= 80 & level < 90){
            pic = R.mipmap.percent_09;
        }else if(level >= 70 & level < 80){
            pic = R.mipmap.percent_08;
        }else if(level >= 60 & level < 70){
            pic = R.mipmap.percent_07;
        }else if(level >= 50 & level < 60){
            pic = R.mipmap.percent_06;
        }else if(level >= 40 & level < 50){
            pic = R.mipmap.percent_05;
        }else if(level >= 30 & level < 40){
            pic = R.mipmap.percent_04;
        }else if(level >= 20 & level < 30){
            pic = R.mipmap.percent_03;
        }else if(level >= 10 & level < 20){
            pic = R.mipmap.percent_02;
        }else if(level >= 0 & level < 10){
            pic = R.mipmap.percent_01;
        }

        return pic;
    }
}
