/*
 * Edits one alarm slot's time and weekday repeat pattern and sends the result to the band. init
 * loads the weekday names and sets up the hour and minute wheels. It then reads the slot number
 * from the launching intent, looks the alarm up through AlarmDao and copies its time and repeat
 * bits into the wheels and repeatSelection. Last, it builds the popup list for toggling weekdays.
 * The popup rows, the popup's dismiss handler and the save button all read or write that one map,
 * and saving folds it back into a 7-bit mask passed with the wheel positions to
 * BandManager.setAlarm.
 */
package com.talviren.akt.alarm;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.util.AlarmRepeatPopup;
import com.talviren.akt.view.CycleWheelView;
import com.talviren.bluetoothlib.bean.AlarmDao;
import com.talviren.bluetoothlib.bean.AlarmDto;
import com.talviren.bluetoothlib.manager.BandManager;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_alarm)
public class AddAlarmActivity extends BaseActivity implements
        AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener{

    /**
     * Wheel positions double as values: position 7 on the hour wheel carries the label 07 and
     * stands for hour 7, and the minute wheel works the same way.
     */
    @ViewInject(R.id.hour_wheel_view)
    CycleWheelView hourWheel;
    @ViewInject(R.id.minute_wheel_view)
    CycleWheelView	minuteWheel;
    @ViewInject(R.id.alarm_recyle_tv)
    TextView repeatTextView;

    public ListView repeatListView;
    /**
     * Loaded from R.array.Wake; index i names the weekday for repeat bit i, and the popup adapter
     * shows one row per entry.
     */
    public String[] weekdayNames;
    public AlarmRepeatPopup repeatPopup;
    public View repeatPopupView;
    /**
     * Maps weekday index to a selected flag. A key appears only once its day has been set, and
     * toggling a day off stores false instead of removing the key, so a non-empty map can still
     * mean no day is selected.
     */
    public HashMap<Integer, Boolean> repeatSelection= new HashMap<>();




    private BandManager bluetoothManager = null;
    private WeekdayAdapter weekdayAdapter;

    /**
     * Slot number taken from the intent; it stays -1 when the extra is missing, and then the save
     * button does nothing.
     */
    private int alarmPosition = -1;
    private AlarmDto alarm = null;
    private AlarmDao alarmDao = null;
    private Calendar calendar = null;

    @Override
    public void init() {
        super.init();
        // Order matters: weekdayNames must be loaded before applyAlarmToViews builds repeat text,
        // and initWheels must run before loadAlarmFromIntent because setupWheel resets each wheel
        // to position 0, which would overwrite the loaded time. The popup and adapter are created
        // after loading.
        calendar = Calendar.getInstance();
        weekdayNames = getResources().getStringArray(R.array.Wake);
        alarmDao = new AlarmDao(this);
        initWheels();
        loadAlarmFromIntent(getIntent());

        bluetoothManager = BandManager.getInstance(this);
        //弹出框初始化
        repeatPopup = new AlarmRepeatPopup(this);
        repeatPopup.setOnDismissListener(this);
        repeatPopupView = repeatPopup
                .setContentLayout(R.layout.popupwindow_alarm_recyle_view);
        repeatListView = (ListView) repeatPopupView
                .findViewById(R.id.alarm_recyle_listview);
        weekdayAdapter = new WeekdayAdapter();
        repeatListView.setAdapter(weekdayAdapter);

        repeatListView.setOnItemClickListener(this);

    }


    private void loadAlarmFromIntent(Intent intent) {
        // Reads the same extra key that AlarmActivity writes; a null result from findByPosition is
        // handled as a new alarm.
        alarmPosition = intent.getIntExtra("com.talviren.akt.ALARM_POSITION", -1);
        alarm = alarmDao.findByPosition(alarmPosition);
        applyAlarmToViews();
    }

    private void applyAlarmToViews() {
        if (null == alarm) {
            //alarm是新建的话，默认使用当前时间
            hourWheel.setSelection(calendar.get(Calendar.HOUR_OF_DAY));
            minuteWheel.setSelection(calendar.get(Calendar.MINUTE));
        } else {
            //编辑alarm
            hourWheel.setSelection((int) alarm.getHour());
            minuteWheel.setSelection((int) alarm.getMinute());
            // Bit i of the repeat value sets repeatSelection entry i. For example, repeat 0x05
            // (binary 0000101) marks indexes 0 and 2, so the label becomes weekdayNames[0]
            // followed by weekdayNames[2]. Bits above 6 are ignored.
            int repeats = (int) alarm.getRepeat();

            int bit6 = repeats >> 6 & 0x01;
            if (bit6 == 1) {
                repeatSelection.put(6, true);
            }
            int bit5 = repeats >> 5 & 0x01;
            if (bit5 == 1) {
                repeatSelection.put(5, true);
            }
            int bit4 = repeats >> 4 & 0x01;
            if (bit4 == 1) {
                repeatSelection.put(4, true);
            }
            int bit3 = repeats >> 3 & 0x01;
            if (bit3 == 1) {
                repeatSelection.put(3, true);
            }
            int bit2 = repeats >> 2 & 0x01;
            if (bit2 == 1) {
                repeatSelection.put(2, true);
            }
            int bit1 = repeats >> 1 & 0x01;
            if (bit1 == 1) {
                repeatSelection.put(1, true);
            }
            int bit0 = repeats >> 0 & 0x01;
            if (bit0 == 1) {
                repeatSelection.put(0, true);
            }
            // Null when called from init, because the adapter is built after loading; the check
            // covers that order.
            if (null != weekdayAdapter) {
                weekdayAdapter.notifyDataSetChanged();
            }
            // 计算循环日期
            if (null != repeatSelection && repeatSelection.size() > 0) {
                String repeatText = "";

                for (int i = 0; i < 7; i++) {
                    if (repeatSelection.containsKey(i)
                            && repeatSelection.get(i)) {
                        repeatText = repeatText + weekdayNames[i];
                    }
                }
                // The map can hold only false entries, so an empty joined string still falls back
                // to the ring-once text.
                if ("".equals(repeatText)) {
                    repeatTextView.setText(getResources().getString(
                            R.string.alarm_only_rang_once));
                } else {
                    repeatTextView.setText(repeatText);
                }

            } else {
                repeatTextView.setText(getResources().getString(
                        R.string.alarm_only_rang_once));
            }

        }
    }

    /**
     * Lists every weekday name and marks a row selected when repeatSelection holds true for its
     * index, so calling notifyDataSetChanged after changing the map is enough to redraw the list.
     */
    public class WeekdayAdapter extends BaseAdapter {

        public String getWeekdayName(int position) {
            return weekdayNames[position];
        }

        @Override
        public int getCount() {
            return weekdayNames.length;
        }

        @Override
        public Object getItem(int position) {
            return getWeekdayName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WeekdayViewHolder holder;

            // Rows are recycled: the holder made at first inflation is stored as the view's tag
            // and fetched again on reuse. The selected state is set on every bind because a reused
            // view may still carry another row's state.
            if (null == convertView) {
                convertView = LayoutInflater.from(AddAlarmActivity.this).inflate(R.layout.item_alarm_recyle_view, parent, false);
                holder = new WeekdayViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WeekdayViewHolder) convertView.getTag();
            }

            if (null != repeatSelection && repeatSelection.containsKey(position)
                    && repeatSelection.get(position)) {

                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }
            holder.label.setText(getWeekdayName(position));

            return convertView;
        }

        public class WeekdayViewHolder {

            @ViewInject(R.id.alarm_recyle_tv)
            TextView label;

            public WeekdayViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    @Event({R.id.back_iv, R.id.add_alarm_iv,R.id.recyle_rlt})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                goBack();
                break;

            case R.id.add_alarm_iv:

                // Saves only for a valid slot. The mask ORs 1 << i into itself for each selected
                // index; for example, indexes 1 and 3 give 0x02 | 0x08 = 10. Hour and minute come
                // straight from the wheel positions.
                if (alarmPosition >= 0 && null != repeatSelection) {

                    int repeats = 0x00;
                    for (int i = 0; i < 7; i++) {
                        if (repeatSelection.containsKey(i)
                                && repeatSelection.get(i)) {
                            repeats = (0x01 << i) | repeats;
                        }
                    }
                    Log.d(getClass().getCanonicalName(), "onClickEvent: repeats="+repeats);
                    bluetoothManager.setAlarm(alarmPosition,
                            hourWheel.getSelection(), minuteWheel.getSelection(), repeats);
                    goBack();

                }

                break;
            case R.id.recyle_rlt:
                // Refreshes the rows from repeatSelection before the popup opens at the bottom of
                // the window that holds the clicked view.
                if( null != weekdayAdapter){
                    weekdayAdapter.notifyDataSetChanged();
                }
                repeatPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;

        }
    }





    /**
     * Builds the labels 00 to 23 with list index equal to the hour, which the loading and save
     * paths rely on.
     */
    private void initHourWheel(CycleWheelView cycleWheel) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                labels.add("0" + i);
            } else {
                labels.add("" + i);
            }
        }
        cycleWheel.setLabels(labels);
        setupWheel(cycleWheel);
    }

    /**
     * Builds the labels 00 to 59 with list index equal to the minute.
     */
    private void initMinuteWheel(CycleWheelView cycleWheel) {
        List<String> labels = new ArrayList<String>();

        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                labels.add("0" + i);

            } else {
                labels.add("" + i);
            }
        }

        cycleWheel.setLabels(labels);

        setupWheel(cycleWheel);
    }

    private void initWheels() {
        hourWheel.setItemLayout(R.layout.item_custom_cyclewheel, R.id.tv_label_item_wheel);
        minuteWheel.setItemLayout(R.layout.item_custom_cyclewheel, R.id.tv_label_item_wheel);
        initHourWheel(hourWheel);
        initMinuteWheel(minuteWheel);
    }

    /**
     * Shared setup for both wheels. It ends by setting the selection to 0, which is why init loads
     * the alarm only after this has run. The selection listener is empty; values are read with
     * getSelection at save time.
     */
    public void setupWheel(CycleWheelView wheel) {

        try {
            wheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        wheel.setSelectTextSize(49);
        wheel.setNorTextSize(23);
        wheel.setCycleEnable(true);
        wheel.setSelection(0);
        wheel.setAlphaGradual(0.6f);

        wheel.setItemColors(getResources().getColor(R.color.akt_white), getResources().getColor(R.color.akt_white));
        wheel
                .setLabelColor(getResources().getColor(R.color.gray_light));
        wheel
                .setLabelSelectColor(getResources().getColor(R.color.blue));
        wheel
                .setOnWheelItemSelectedListener(new CycleWheelView.OnWheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                    }
                });
    }

    @Override
    public void onDismiss() {
        if (null != repeatSelection && repeatSelection.size() > 0) {
            String repeatText = "";
            for (int i = 0; i < 7; i++) {
                if (repeatSelection.containsKey(i)
                        && repeatSelection.get(i)) {
                    repeatText = repeatText + weekdayNames[i];
                }
            }
            if ("".equals(repeatText)) {
                repeatTextView.setText(getResources().getString(
                        R.string.alarm_only_rang_once));
            } else {
                repeatTextView.setText(repeatText);
            }
        } else {
            repeatTextView.setText(getResources().getString(
                    R.string.alarm_only_rang_once));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Toggles the tapped weekday: a missing or false entry becomes true and a true entry
        // becomes false. The list row position is the weekday index.
        if( repeatSelection.containsKey(position)&&repeatSelection.get(position)){
            repeatSelection.put(position,false);
        }else{
            repeatSelection.put(position,true);
        }
        weekdayAdapter.notifyDataSetChanged();
    }
}
