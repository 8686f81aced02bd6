/*
 * Shows one alarm as a list row: a zero-padded HH:MM time, a label followed by repeat text, and an
 * on/off switch. setAlarm fills all three from an Alarm and keeps that Alarm for getAlarm. The
 * single-field setters change one view each and leave the stored Alarm untouched.
 */
package com.alnevan.aktwear.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.Alarm;

public class AlarmItem extends RelativeLayout {

    private TextView tvTime;

    private TextView tvLabel;

    private Switch aSwitch;

    private boolean isCheckItem = false;

    private Context context;

    private Alarm alarm;

    public AlarmItem(Context context) {
        super(context);
    }

    /**
     * Inflates alarm_item into this layout and caches its three child views, so the setters can be
     * used right after construction.
     */
    public AlarmItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.alarm_item, this);

        context = getContext();
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvLabel = (TextView) findViewById(R.id.tv_label);
        aSwitch = (Switch) findViewById(R.id.checkbox);
    }

    public void setTime(String time) {
        tvTime.setText(time);
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }

    public void setStatus(boolean isOpen) {
        aSwitch.setChecked(isOpen);
    }

    public void setOnAlarmCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener listener) {

        aSwitch.setOnCheckedChangeListener(listener);
    }

    public Alarm getAlarm() {
        return alarm;
    }

    /**
     * Hour and minute are parsed as decimal strings, so a non-numeric value throws
     * NumberFormatException. Values below 10 get a leading zero, e.g. hour "7" and minute "5" give
     * "07:05".
     */
    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
        int timeHour = Integer.valueOf(alarm.getHour());
        int timeMin = Integer.valueOf(alarm.getMinute());
        StringBuilder strTime = new StringBuilder();
        strTime.append(timeHour < 10 ? "0" + timeHour : timeHour)
                .append(":")
                .append(timeMin < 10 ? "0" + timeMin : timeMin);

        tvTime.setText(strTime.toString());
        StringBuilder sbLabel = new StringBuilder();
        sbLabel.append(alarm.getLabel());
        sbLabel.append("  ").append(alarm.getRepeatInfo(getContext()));
        tvLabel.setText(sbLabel.toString());
        // Only the exact string "true" checks the switch. A listener set before this call fires
        // when the checked state changes.
        aSwitch.setChecked("true".equals(alarm.getStatus()));
    }
}
