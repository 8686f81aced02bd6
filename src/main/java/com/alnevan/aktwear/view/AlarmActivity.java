/*
 * Shows the signed-in user's four alarms, read from the local database by registration ID and
 * bound one to each AlarmItem view. Toggling a switch writes that alarm's status to the database
 * at once. On each resume the whole list goes to the server as a user-alarm update command and to
 * the band through the app's BLE object, and it is pushed to the band again on stop. Tapping an
 * alarm passes it to AlarmDetailSetting and finishes this screen, so the detail screen returns by
 * starting a fresh instance. onCreate must bind views before loading data, and load data before
 * attaching listeners.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.AlarmItem;
import com.alnevan.aktwear.util.ActivityUtil;

import java.util.List;

public class AlarmActivity extends HttRequestActivity implements View.OnClickListener{

	/**
	 * Filled by initView and bound by initData, in the list's order.
	 */
	private AlarmItem alarm1,alarm2,alarm3,alarm4;
	/**
	 * One Alarm per view, at indexes 0 to 3. The switch listeners and onClick read these same
	 * objects.
	 */
	private List<Alarm> alarms;
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlarmActivity.this, MainActivity.class);
				intent.putExtra("CURRENT_PAGE", 3);
				ActivityUtil.backToActivity(AlarmActivity.this, intent);
				finish();
			}
		});
		
		// initData calls setAlarm on alarm1 to alarm4, so without this call first those fields are
		// still null.
		initView();
		initData();
		setListener();
	}
	
	private void initData(){	
		userInfo = mApp.getUserInfo();		
		// With no stored user there is no registration ID to load alarms by, so the user is sent
		// to login.
		if(userInfo == null){		
			Intent intent = new Intent(this,LoginActivity.class);
			ActivityUtil.backToActivity(this, intent);
			finish();
		}else{
			alarms = alarmDao.getAlarms(userInfo.getRegID());
			// A user who registered on this phone has no alarm rows until a login brings them, so
			// the four default alarms are stored first.
			if (alarms.isEmpty()) {
				for (int n = Alarm.ALARM1; n <= Alarm.ALARM4; n++) {
					alarms.add(new Alarm(userInfo.getRegID(), String.valueOf(n)));
				}
				alarmDao.insertAlarms(alarms);
			}
			// The list's order, as the DAO returns it or as the defaults were added, decides which
			// alarm each view shows.
			alarm1.setAlarm(alarms.get(0));
			alarm2.setAlarm(alarms.get(1));
			alarm3.setAlarm(alarms.get(2));
			alarm4.setAlarm(alarms.get(3));
		}
	}
	
	private void initView(){
		alarm1 = (AlarmItem) findViewById(R.id.alarm1);
		alarm2 = (AlarmItem) findViewById(R.id.alarm2);
		alarm3 = (AlarmItem) findViewById(R.id.alarm3);
		alarm4 = (AlarmItem) findViewById(R.id.alarm4);
	}
	
	private void setListener(){
		alarm1.setOnClickListener(this);
		alarm2.setOnClickListener(this);
		alarm3.setOnClickListener(this);
		alarm4.setOnClickListener(this);
		
		alarm1.setOnAlarmCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				// Status is kept as the string "true" or "false", not a boolean, and each flip is
				// saved right away.
				alarm1.getAlarm().setStatus(isChecked? "true" :"false");
				alarmDao.update(alarm1.getAlarm());
			}
		});
		alarm2.setOnAlarmCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				alarm2.getAlarm().setStatus(isChecked? "true" :"false");
				alarmDao.update(alarm2.getAlarm());
			}
		});
		alarm3.setOnAlarmCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				alarm3.getAlarm().setStatus(isChecked? "true" :"false");
				alarmDao.update(alarm3.getAlarm());
			}
		});
		alarm4.setOnAlarmCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				alarm4.getAlarm().setStatus(isChecked? "true" :"false");
				alarmDao.update(alarm4.getAlarm());
			}
		});
	}
	
	/**
	 * The whole list rides on the user object inside a Command that carries the
	 * ACCOUNT_UPDATE_USER_ALARM_REQUEST code.
	 */
	private void uploadAlarm(){
		userInfo.setAlarms(alarms);//更新用户所有的用户信息到服务器端
		Command cmd = new Command(CMD.ACCOUNT_UPDATE_USER_ALARM_REQUEST.getCode(), new Parameter(userInfo));
		volleyRequest(cmd.msgToJson(),false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This screen finishes whenever the detail screen opens, so returning from an edit is a
		// new start that passes through here and sends the edited list.
		uploadAlarm();//activity onResume 时把闹钟数据发送到手环
		mApp.getsBle().setAlarms(alarms);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Toggles made while the screen was visible reach the band here, even when the user leaves
		// without a new resume.
		mApp.getsBle().setAlarms(alarms);
	}
	
	/**
	 * Both server callbacks are empty, so an upload's result never changes the screen or the
	 * stored alarms.
	 */
	@Override
	void onServerResponse(String responseMsg) {}

	@Override
	void onServerErrorResponse(VolleyError volleyError) {}

	@Override
	public void onClick(View v) {
		// The view ID picks the index. For example, tapping R.id.alarm3 sends alarms.get(2).
		switch (v.getId()) {
		case R.id.alarm1:
			settingAlarm = alarms.get(0);
			break;
		case R.id.alarm2:
			settingAlarm = alarms.get(1);
			break;
		case R.id.alarm3:
			settingAlarm = alarms.get(2);
			break;
		case R.id.alarm4:
			settingAlarm = alarms.get(3);
			break;
		default:
			break;
		}
		Intent intent = new Intent(this, AlarmDetailSetting.class);
		intent.putExtra("setting_alarm", settingAlarm);
		ActivityUtil.goToActivity(this, intent);
		// Finishing here means this screen is rebuilt from the database when the detail screen
		// comes back.
		finish();
	}
	
	private Alarm settingAlarm;
	
	@Override
	public void onBackPressed() {
		// Same target as the title icon: the main screen with CURRENT_PAGE set to 3.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_PAGE", 3);
		ActivityUtil.backToActivity(this, intent);
		finish();
	}
}
