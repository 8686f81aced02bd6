/*
 * Edits one target picked by an integer extra from TargetSetting. Step, distance or calories are
 * typed into a text field, while the check-time entry uses two time pickers and two switches that
 * drive daily alarms to HrBoBroadcastReceiver. Edits go into MApp's shared TargetInfo. settingDone
 * then sends all three numeric targets with volleyRequest. A successful
 * ACCOUNT_TARGET_UPDATE_RESPONSE makes MApp update its target and returns to TargetSetting. Switch
 * states persist in mApp.sp, and a newly picked time re-arms its alarm only when that switch is
 * stored as on.
 */
package com.alnevan.aktwear.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.HrBoBroadcastReceiver;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.TargetInfo;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.util.StringUtil;

import java.util.Calendar;

public class TargetInfoSetting extends HttRequestActivity implements TextView.OnEditorActionListener{
	private TextView title;
	private EditText etValue;
	
	/**
	 * One of TargetSetting's CURRENT_SETTING_ codes, or -1 when the extra is missing.
	 */
	private int settingType;
	private View llContainer;
	private TextView tvEndTime;
	private TextView tvStartTime; 
	private Switch ckEndTime;
	private Switch ckStartTime;
	private AlarmManager alarmManager;
	/**
	 * Scratch holder that cancelAlarm fills with piSet or piCancel before cancelling.
	 */
	private PendingIntent pi;
	private PendingIntent piSet;
	/**
	 * Fires the end alarm (extra HR_BO_ALARM_TYPE_END, request code 1), paired with piSet for the
	 * start alarm.
	 */
	private PendingIntent piCancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MApp)this.getApplication();
		
		alarmManager = (AlarmManager)this.getSystemService(ALARM_SERVICE);
		
		// Extra 1 marks the start alarm and 2 the end alarm for HrBoBroadcastReceiver. Extras do not
		// tell PendingIntents apart, so the two alarms take request codes 0 and 1. Android 12 and
		// later refuse a PendingIntent that does not say whether it is mutable.
		Intent intent = new Intent(this, HrBoBroadcastReceiver.class);  
		intent.putExtra(Const.HR_BO_ALARM_TYPE, Const.HR_BO_ALARM_TYPE_START);
        piSet = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
        
        Intent endIntent = new Intent(this, HrBoBroadcastReceiver.class);  
        endIntent.putExtra(Const.HR_BO_ALARM_TYPE, Const.HR_BO_ALARM_TYPE_END);
        piCancel = PendingIntent.getBroadcast(this, 1, endIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);  
        
		setContentView(R.layout.activity_target_info_setting);
		
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settingDone();
            }
        });
		
		title = (TextView) findViewById(R.id.tv_title);
		etValue = (EditText) findViewById(R.id.et_target);
		etValue.setOnEditorActionListener(this);
		llContainer = findViewById(R.id.checking_rate);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		
		ckEndTime = (Switch) findViewById(R.id.ck_end_time);
		ckStartTime = (Switch) findViewById(R.id.ck_start_time);
		
		// With no extra the screen returns to TargetSetting at once, since there is nothing to
		// edit.
		settingType = this.getIntent().getIntExtra(TargetSetting.CURRENT_TARGET_SETTING, -1);
		if(settingType == -1) {
			ActivityUtil.backToActivity(this, TargetSetting.class);
			finish();
		} else {
			// The hint shows the current value. Leaving the field empty keeps it, because
			// settingDone writes only a valid string.
			TargetInfo targetInfo = mApp.getTargetInfo();
			switch(settingType){
			case TargetSetting.CURRENT_SETTING_STEP:
				etValue.setVisibility(View.VISIBLE);
				etValue.setHint(""+targetInfo.getStep());
				title.setText(getString(R.string.step_target));
				break;
			case TargetSetting.CURRENT_SETTING_DISTANCE:
				etValue.setVisibility(View.VISIBLE);
				etValue.setHint(""+targetInfo.getDistance());
				title.setText(getString(R.string.distance_target));
				break;
			case TargetSetting.CURRENT_SETTING_CALORIES:
				etValue.setVisibility(View.VISIBLE);
				etValue.setHint(""+targetInfo.getCalories());
				title.setText(getString(R.string.calories_target));
				break;
			case TargetSetting.CURRENT_SETTING_BO:
				llContainer.setVisibility(View.VISIBLE);
				title.setText(getString(R.string.hr_checking_rate_ajust));
				String startTime = mApp.getTargetInfo().getHrBoCheckStartTime();
				String endTime = mApp.getTargetInfo().getHrBoCheckEndTime();
				// Times are stored as "HH:mm"; for example "07:30" splits into startH 7 and startM
				// 30. A part that is not a number makes Integer.valueOf throw
				// NumberFormatException.
				if(startTime==null||"".equals(startTime)){
					tvStartTime.setText("00:00");
					startH = 0;
					startM = 0;
				}else{
					String[] st = startTime.split(":");
					startH = Integer.valueOf(st[0]);
					startM = Integer.valueOf(st[1]);
					tvStartTime.setText(startTime);
				}
				// Only installs the click listener; the hour and minute passed here seed the
				// picker's initial time.
				setAlarmTime(true, tvStartTime, startH, startM);
				
				if(endTime==null||"".equals(endTime)){
					tvEndTime.setText("00:00");
					endH = 0;
					endM = 0;
				}else{
					String[] et = endTime.split(":");
					endH = Integer.valueOf(et[0]);
					endM = Integer.valueOf(et[1]);
					tvEndTime.setText(endTime);
				}
				setAlarmTime(false, tvEndTime, endH, endM);
				
				// The stored states are applied before the listeners are attached, so restoring
				// them neither arms nor cancels any alarm.
				boolean isStartOpen = mApp.sp.getBoolean("IS_HRBO_START_OPEN", false);
				boolean isEndOpen = mApp.sp.getBoolean("IS_HRBO_END_OPEN", false);
				ckStartTime.setChecked(isStartOpen);
				ckEndTime.setChecked(isEndOpen);
				
				ckStartTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							// Reads the startH and startM fields rather than local values, so
							// turning the switch on uses the time last picked in the dialog.
							setAlarm(true, startH, startM);
						}else{
							cancelAlarm(true);
						}
						mApp.spEditor.putBoolean("IS_HRBO_START_OPEN", isChecked).commit();
					}
				});
				
				ckEndTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							setAlarm(false, endH, endM);
						}else{
							cancelAlarm(false);
						}
						mApp.spEditor.putBoolean("IS_HRBO_END_OPEN", isChecked).commit();
					}
					
				});
				break;
			}
		}

	}
	/**
	 * Hours and minutes last loaded or picked, shared by the picker callback and both switch
	 * listeners.
	 */
	int startH = 0;
	int startM = 0;
	int endH = 0;
	int endM = 0;
	
	@Override
	void onServerResponse(String responseMsg) {
		Command command = new Gson().fromJson(responseMsg, Command.class);
		CMD cmd  = CMD.getInstance(command.getCommand());
		command.getParameter();
		Status status = command.getStatus();
		Status.Code statusC = Status.Code.getInstance(status.getCode());
		// Only ACCOUNT_TARGET_UPDATE_RESPONSE with SUCCESS acts; any other command or status code
		// leaves this screen open.
		switch(cmd){
		
		case ACCOUNT_TARGET_UPDATE_RESPONSE:
			switch(statusC){
			case SUCCESS:
				mApp.updateTarget();
				ActivityUtil.backToActivity(this, TargetSetting.class);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	void onServerErrorResponse(VolleyError volleyError) {
		
	}

	@Override
	public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
		boolean handled = false;
        // Only the Done action is consumed. Empty text is swallowed without sending, so the
        // keyboard's default Done handling does not run.
        if (id == EditorInfo.IME_ACTION_DONE) {
        	String s = textView.getText().toString();
        	if(!"".equals(s)){
        		settingDone();
        	}
            handled = true;
        }
        return handled;
	}

	/**
	 * Also runs from the top-left icon with an empty field; the request then carries the current
	 * targets unchanged.
	 */
	private void settingDone() {
		String value = etValue.getText().toString();
		if(StringUtil.stringValid(value)){
			switch (settingType) {
			case TargetSetting.CURRENT_SETTING_CALORIES:
				mApp.getTargetInfo().setCalories(value);
				break;
			case TargetSetting.CURRENT_SETTING_DISTANCE:
				mApp.getTargetInfo().setDistance(value);
				// Distance and steps are converted through the user's step length, truncated by
				// intValue. For example, 700 with a step length of 70 gives 700*100/70 = 1000
				// steps. A step length of 0 gives Infinity, which intValue turns into
				// Integer.MAX_VALUE. Non-numeric input makes Double.valueOf throw.
				Double step = Double.valueOf(value) * 100 / mApp.getUserInfo().getStepLen();
				mApp.getTargetInfo().setStep(step.intValue()+"");
				break;
			case TargetSetting.CURRENT_SETTING_STEP:
				mApp.getTargetInfo().setStep(value);
				// The reverse of the distance case: 1000 steps with a step length of 70 gives
				// 1000*70/100 = 700.
				Double distance = Double.valueOf(value) *  mApp.getUserInfo().getStepLen()/100;
				mApp.getTargetInfo().setDistance(distance.intValue()+"");
				break;
			}
		}
		// A new UserInfo carries only the registration id and the three targets, so every request
		// sends all three even when only one changed.
		UserInfo user = new UserInfo();
		user.setRegID( mApp.getUserInfo().getRegID());
		user.setStepTarget(mApp.getTargetInfo().getStep());
		user.setDistanceTarget(mApp.getTargetInfo().getDistance());
		user.setCalorieTarget(mApp.getTargetInfo().getCalories());
		Command command = new Command(CMD.ACCOUNT_TARGET_UPDATE_REQUEST.getCode(),
				new Parameter(user));
		volleyRequest(command.msgToJson(), true);
	
	}

	private void setAlarmTime(final boolean isStartTime, final TextView tvTime, int hourOfDay,
			int minute) {
		tvTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Theme 0 uses the default dialog theme, and the last argument true shows a
				// 24-hour picker.
				new android.app.TimePickerDialog(TargetInfoSetting.this,
						0,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								// The Calendar serves only to format the picked time; hour 7,
								// minute 5 becomes "07:05".
								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(System.currentTimeMillis());
								c.set(Calendar.HOUR_OF_DAY, hourOfDay);
								c.set(Calendar.MINUTE, minute);
								// When a switch is off, the new time is only stored. It takes
								// effect later through the switch listener, which reads
								// startH/startM or endH/endM.
								boolean isStartOpen = mApp.sp.getBoolean("IS_HRBO_START_OPEN", false);
								boolean isEndOpen = mApp.sp.getBoolean("IS_HRBO_END_OPEN", false);
								String time = DateUtil.getSpecifyDateStr(c.getTimeInMillis(), "HH:mm");
								tvTime.setText(time);
								if(isStartTime){
									mApp.getTargetInfo().setHrBoCheckStartTime(time);
									startH = hourOfDay;
									startM = minute;
									if(isStartOpen){
										setAlarm(true, hourOfDay, minute);
									}
								}else{
									mApp.getTargetInfo().setHrBoCheckEndTime(time);
									endH = hourOfDay;
									endM = minute;
									if(isEndOpen){
										setAlarm(false, hourOfDay, minute);
									}
								}
								
							}
						}, hourOfDay, minute, true).show();
			}
		});
	}

	/**
	 * Targets today's date at the given time. AlarmManager fires a past trigger time at once, then
	 * repeats once a day.
	 */
	private void setAlarm(boolean isStartAlarm, int hourOfDay, int minute) {
		
		// Seconds and milliseconds are kept from the current time. Picking 09:00 at 10:20:45
		// therefore targets 09:00:45 today.
		Calendar c = Calendar.getInstance();  
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);// 小时
        c.set(Calendar.MINUTE, minute);// 分钟
        
		if(isStartAlarm){
			// The PendingIntents are fixed per alarm, so calling setRepeating again with the same
			// one replaces the earlier schedule rather than adding a second.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, piSet);
		}else{
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, piCancel);
		}
		
		
	}

	/**
	 * AlarmManager.cancel matches on the stored PendingIntent, so only the chosen alarm stops and
	 * the other keeps repeating.
	 */
	public void cancelAlarm(boolean isStartAlarm) {
		if(isStartAlarm){
			pi = piSet;
		}else{
			pi = piCancel;
		}
		alarmManager.cancel(pi);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtil.backToActivity(this, TargetSetting.class);
		finish();
	}
	
}
