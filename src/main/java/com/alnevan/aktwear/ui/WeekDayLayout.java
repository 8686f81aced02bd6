/*
 * Inflates a layout of seven WeekDayItem rows and packs their checked states into one int. Sunday
 * is bit 0x01 and each following day doubles it, up to Saturday at 0x40. getRepeat adds 0x80
 * whenever any day is set. setRepeat reads the seven day bits back and ignores 0x80.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alnevan.aktwear.R;

public class WeekDayLayout extends LinearLayout {
    private WeekDayItem sun;
    private WeekDayItem mon;
    private WeekDayItem tue;
    private WeekDayItem wed;
    private WeekDayItem thu;
    private WeekDayItem fri;
    private WeekDayItem sat;

    public WeekDayLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates and looks up the rows, which getRepeat and setRepeat need.
     */
    public WeekDayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.week_repeat_layout, this);
        init();
    }

    private void init() {
        sun = (WeekDayItem) findViewById(R.id.wdi_sun);
        mon = (WeekDayItem) findViewById(R.id.wdi_mon);
        tue = (WeekDayItem) findViewById(R.id.wdi_tue);
        wed = (WeekDayItem) findViewById(R.id.wdi_wed);
        thu = (WeekDayItem) findViewById(R.id.wdi_thu);
        fri = (WeekDayItem) findViewById(R.id.wdi_fri);
        sat = (WeekDayItem) findViewById(R.id.wdi_sat);
    }

    /**
     * Example: Monday and Wednesday checked gives 0x02 | 0x08 = 0x0A, then 0x8A (138) after the
     * flag; no days checked gives 0.
     */
    public int getRepeat() {
        int repeat = 0;
        if (sun.isChecked()) {
            repeat |= 0x01;
        }
        if (mon.isChecked()) {
            repeat |= 0x02;
        }
        if (tue.isChecked()) {
            repeat |= 0x04;
        }
        if (wed.isChecked()) {
            repeat |= 0x08;
        }
        if (thu.isChecked()) {
            repeat |= 0x10;
        }
        if (fri.isChecked()) {
            repeat |= 0x20;
        }
        if (sat.isChecked()) {
            repeat |= 0x40;
        }
        // Because the 0x80 flag is set only alongside a day bit, a result of 0 means no day is
        // chosen.
        if (repeat != 0) {
            repeat |= 0x80;
        }
        return repeat;
    }

    /**
     * Every row is set, so unset bits clear days. 0x8A checks Monday and Wednesday and unchecks
     * the other five.
     */
    public void setRepeat(int repeat) {
        sun.setChecked((repeat & 0x01) != 0);
        mon.setChecked((repeat & 0x02) != 0);
        tue.setChecked((repeat & 0x04) != 0);
        wed.setChecked((repeat & 0x08) != 0);
        thu.setChecked((repeat & 0x10) != 0);
        fri.setChecked((repeat & 0x20) != 0);
        sat.setChecked((repeat & 0x40) != 0);
    }
}
