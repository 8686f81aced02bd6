/*
 * Sets the time of one alarm handed over in "setting_alarm". The label and repeat rows send it on
 * to AlarmDetailLabelRepeatSetting. Hour and minute are held in the alarm as strings: they are
 * parsed for the TimePicker and written back with toString before every hand-off, so the picked
 * time is not lost. Each row finishes this screen, and the editor starts a new one with the
 * updated alarm. The database row is written only in updateAlarm, on the title icon or the back
 * key, and then AlarmActivity is started again.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.dao.AlarmInfoDao;
import com.alnevan.aktwear.db.dao.AlarmInfoDaoImp;
import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.ui.SettingItemLL;
import com.alnevan.aktwear.util.ActivityUtil;

public class AlarmDetailSetting extends BaseActivity{
	
	/**
	 * Sent as the Const.AlarmSetType extra and compared in the editor to choose which field it
	 * shows.
	 */
	public static int SETTING_TYPE_LABEL = 0;
	public static int SETTING_TYPE_REPEAT = 1;
	
	private SettingItemLL kvLabel,kvRepeat;
	private TimePicker time_picker;
	
	public AlarmInfoDao alarmDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This screen sets up mApp and its own DAO here, rather than taking them from a parent
		// class.
		mApp = (MApp) getApplication();
		alarmDao = new AlarmInfoDaoImp(this);
		setContentView(R.layout.activity_alarm_detail_setting);
		
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				updateAlarm();
				ActivityUtil.backToActivity(AlarmDetailSetting.this, AlarmActivity.class);
				finish();
			}
		});
		
		currentAlar = getIntent().getParcelableExtra("setting_alarm");
		if(currentAlar  == null) {
			ActivityUtil.backToActivity(AlarmDetailSetting.this, AlarmActivity.class);
			finish();
		}
		kvLabel = (SettingItemLL) findViewById(R.id.kv_label);
		kvRepeat = (SettingItemLL) findViewById(R.id.kv_repeat);
		time_picker = (TimePicker) findViewById(R.id.time_picker);
		
		// In 24-hour mode the stored hour maps straight onto the picker. For example "19" gives
		// 19, and it is written back as "19".
		time_picker.setIs24HourView(true);
		time_picker.setCurrentHour(Integer.valueOf(currentAlar.getHour()));
		time_picker.setCurrentMinute(Integer.valueOf(currentAlar.getMinute()));
		kvLabel.setContent(currentAlar.getLabel());
		kvRepeat.setContent(currentAlar.getRepeatInfo(this));
	}

	public void setRepeat(View view){
		// The picked time goes along with the alarm, so it is still set when the editor returns.
		currentAlar.setHour(time_picker.getCurrentHour().toString());
		currentAlar.setMinute(time_picker.getCurrentMinute().toString());
		Intent intent = new Intent(this, AlarmDetailLabelRepeatSetting.class);
		intent.putExtra("setting_alarm", currentAlar);
		intent.putExtra(Const.AlarmSetType, SETTING_TYPE_REPEAT);
		ActivityUtil.goToActivity(AlarmDetailSetting.this, intent);
		finish();
	}
	
	/**
	 * Same steps as setRepeat, but it sends SETTING_TYPE_LABEL, so the editor shows the text box
	 * instead.
	 */
	public void setLabel(View view){
		currentAlar.setHour(time_picker.getCurrentHour().toString());
		currentAlar.setMinute(time_picker.getCurrentMinute().toString());
		Intent intent = new Intent(this, AlarmDetailLabelRepeatSetting.class);
		intent.putExtra("setting_alarm", currentAlar);
		intent.putExtra(Const.AlarmSetType, SETTING_TYPE_LABEL);
		ActivityUtil.goToActivity(AlarmDetailSetting.this, intent);
		finish();
	}
	
	private void updateAlarm(){
		currentAlar.setHour(time_picker.getCurrentHour().toString());
		currentAlar.setMinute(time_picker.getCurrentMinute().toString());
		// Label and repeat changes made in the editor also reach the database here, since they
		// came back inside this alarm.
		alarmDao.update(currentAlar);
	}
	
	/**
	 * The alarm being edited. It is a parcelled copy from the intent, so changes only persist
	 * through updateAlarm.
	 */
	private Alarm currentAlar;
	
	/**
	 * Saves like the title icon and goes back to the list: AlarmActivity finished when it opened
	 * this screen, so there is nothing below to return to.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		updateAlarm();
		ActivityUtil.backToActivity(this, AlarmActivity.class);
	}
}
