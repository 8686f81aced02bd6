/*
 * Lists the stored alarms, lets the user switch each one on or off, and opens AddAlarmActivity to
 * edit an alarm or add one. Each onResume reloads all alarms from AlarmDao, asks BandManager to
 * sync and refreshes the adapter, so changes saved on the edit screen appear on return. Adapter
 * rows index into alarms, but every call to the band or the edit screen passes the alarm's own
 * stored slot number. New alarms are refused once four rows exist, and otherwise take slot count +
 * 1.
 */
package com.talviren.akt.alarm;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.util.ToastUtil;
import com.talviren.akt.view.IosSwitchView;
import com.talviren.bluetoothlib.bean.AlarmDao;
import com.talviren.bluetoothlib.bean.AlarmDto;
import com.talviren.bluetoothlib.manager.BandManager;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.akt_activity_alarm)
public class AlarmActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.alarm_list_view)
    ListView alarmListView;
    /**
     * Weekday names indexed by repeat bit, used by formatRepeatDays.
     */
    public String[] weekdayNames;


    private AlarmAdapter alarmAdapter = null;
    private BandManager bluetoothManager = null;
    private AlarmDao alarmDao = null;
    /**
     * Replaced as a whole by reloadAlarms; the adapter always reads this field, so it sees the new
     * list after notifyDataSetChanged.
     */
    private List<AlarmDto> alarms = new ArrayList<>();


    @Override
    public void init() {
        super.init();
        weekdayNames = getResources().getStringArray(R.array.Wake);

        alarmAdapter = new AlarmAdapter();
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemClickListener(this);

        bluetoothManager = BandManager.getInstance(this);

    }

    @Event({R.id.back_iv, R.id.add_alarm_iv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                goBack();
                break;

            case R.id.add_alarm_iv:
                // At four or more rows, adding is refused with a toast. Otherwise the new alarm
                // gets slot count + 1; for example, with two alarms listed the edit screen opens
                // for slot 3.
                if (alarmAdapter.getCount() >= 4) {
                    ToastUtil.show(this, getResources().getString(
                            R.string.alarm_clock_too_many_entries));
                } else {
                    openAddAlarm("com.talviren.akt.ALARM_POSITION", alarmAdapter.getCount() + 1);
                }
                break;


        }
    }

    /**
     * Both callers pass the ALARM_POSITION key that AddAlarmActivity reads back.
     */
    private void openAddAlarm(String key, int val) {
        Intent intent = new Intent();
        intent.putExtra(key, val);
        intent.setClass(this, AddAlarmActivity.class);
        startActivity(intent);
    }


    /**
     * Joins the names of the set bits from bit 6 down to bit 0, so the names come out in reverse
     * index order. For example, repeats 5 (bits 0 and 2) gives weekdayNames[2] then
     * weekdayNames[0], and 0 gives the ring-once string. Bits above 6 are ignored.
     */
    private String formatRepeatDays(int repeats) {
        String	repeatText = "";

        int bit6 = repeats >> 6 & 0x01;
        if (bit6 == 1) {
            repeatText += weekdayNames[6];
        }
        int bit5 = repeats >> 5 & 0x01;
        if (bit5 == 1) {
            repeatText += weekdayNames[5];
        }
        int bit4 = repeats >> 4 & 0x01;
        if (bit4 == 1) {
            repeatText += weekdayNames[4];
        }
        int bit3 = repeats >> 3 & 0x01;
        if (bit3 == 1) {
            repeatText += weekdayNames[3];
        }
        int bit2 = repeats >> 2 & 0x01;
        if (bit2 == 1) {
            repeatText += weekdayNames[2];
        }
        int bit1 = repeats >> 1 & 0x01;
        if (bit1 == 1) {
            repeatText += weekdayNames[1];
        }
        int bit0 = repeats >> 0 & 0x01;
        if (bit0 == 1) {
            repeatText += weekdayNames[0];
        }
        if ("".equals(repeatText)) {
            repeatText = getResources().getString(
                    R.string.alarm_only_rang_once);
        }
        return  repeatText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's stored slot, which need not follow the row order.
        openAddAlarm("com.talviren.akt.ALARM_POSITION", (int) alarms.get(position).getPosition());
    }

    public class AlarmAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(AlarmActivity.this);

        public AlarmDto getAlarm(int position) {
            return alarms.get(position);
        }


        @Override
        public int getCount() {
            // A null list counts as empty.
            return null == alarms ? 0 : alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return getAlarm(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlarmItemViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(
                        R.layout.item_alarmclock_list, parent,false);
                holder = new AlarmItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AlarmItemViewHolder) convertView.getTag();

            }
            AlarmDto alarm = getAlarm(position);

            // For example, hour 7 and minute 5 format as 07:05.
            String time = String.format("%02d:%02d", alarm.getHour(),
                    alarm.getMinute());
            holder.timeLabel.setText(time);
            holder.repeatLabel.setText(formatRepeatDays((int) alarm.getRepeat()));

            // A new listener is attached on every bind, so a recycled row reports for the position
            // it now shows.
            holder.switchView.setOnSwitchStateChangeListener(new SwitchStateListener(holder.switchView, position));

            if (alarm.isOpen()) {
                holder.switchView.setOn(true, true);
            } else {
                holder.switchView.setOn(false, true);
            }
            return convertView;
        }

        /**
         * Holds one row's switch and adapter index; on each change it sets the switch to the new
         * state and sends the matching enable flag to the band.
         */
        private class SwitchStateListener implements IosSwitchView.OnSwitchStateChangeListener {

            final IosSwitchView switchView;
            final int position;

            public SwitchStateListener(IosSwitchView switchView, int position) {
                this.switchView = switchView;
                this.position = position;
            }

            @Override
            public void onSwitchStateChange(boolean state) {
                if (state) {
                    switchView.setOn(true, true);
                    // The row's stored slot, as in onItemClick.
                    bluetoothManager.setAlarmEnabled((int) getAlarm(position).getPosition(), true);
                } else {
                    switchView.setOn(false, true);
                    bluetoothManager.setAlarmEnabled((int) getAlarm(position).getPosition(), false);
                }
            }
        }

        public class AlarmItemViewHolder {
            @ViewInject(R.id.alarm_time_tv)
            TextView timeLabel;
            @ViewInject(R.id.alarm_repeat_tv)
            TextView repeatLabel;
            @ViewInject(R.id.alarm_switch_isv)
            IosSwitchView switchView;

            public AlarmItemViewHolder(View convertView) {
                x.view().inject(this, convertView);
            }
        }
    }

    private void reloadAlarms() {
        // Builds a fresh AlarmDao and list on every call. The null checks let it run even when
        // bluetoothManager or the adapter has not been set up yet.
        alarmDao = new AlarmDao(this);
        alarms = alarmDao.findAll();
        if (null != bluetoothManager)
            bluetoothManager.syncAlarms();
        if (null != alarmAdapter)
            alarmAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume, not only in init, is what picks up changes saved by
        // AddAlarmActivity.
        reloadAlarms();
    }



}
