/*
 * Edits one field of an alarm taken from the intent: its label as text, or its repeat days in a
 * WeekDayLayout, chosen by the Const.AlarmSetType extra. Leaving by the title icon, the keyboard's
 * Done key or the back key writes the edited field into that alarm and starts AlarmDetailSetting
 * with it in "setting_alarm". Nothing is saved to the database here; the change only reaches the
 * database if the detail screen later saves it.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.ui.WeekDayLayout;
import com.alnevan.aktwear.util.ActivityUtil;

public class AlarmDetailLabelRepeatSetting extends BaseActivity{

	/**
	 * Holds -1 when the extra is missing. Any other value besides SETTING_TYPE_LABEL is handled as
	 * a repeat edit.
	 */
	int settingType;
	private Alarm currentAlarm;
	private EditText et;
	private WeekDayLayout wdl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_detail_lable_repeat_setting);
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field written back matches the one shown: the label from the text box, or
				// else the repeat value from the day picker.
				if(settingType == AlarmDetailSetting.SETTING_TYPE_LABEL){
					currentAlarm.setLabel(et.getText().toString());
				}else{
					// The repeat value is an int from WeekDayLayout, stored as its decimal string.
					// For example 31 becomes "31", which the repeat branch below parses again with
					// Integer.valueOf.
					currentAlarm.setWeek(wdl.getRepeat()+"");
				}
				Intent intent = new Intent(AlarmDetailLabelRepeatSetting.this,AlarmDetailSetting.class);
				intent.putExtra("setting_alarm", currentAlarm);
				ActivityUtil.backToActivity(AlarmDetailLabelRepeatSetting.this, intent);
				finish();
			}
		});

		wdl = (WeekDayLayout) findViewById(R.id.day_repeat);
		et = (EditText) findViewById(R.id.et);
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action leaves the screen. Returning false leaves the editor's
				// default handling of the key in place.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					currentAlarm.setLabel(et.getText().toString());
					Intent intent = new Intent(AlarmDetailLabelRepeatSetting.this,AlarmDetailSetting.class);
					intent.putExtra("setting_alarm", currentAlarm);
					ActivityUtil.backToActivity(AlarmDetailLabelRepeatSetting.this, intent);
					finish();
				}
				return false;
			}
		});
		Intent intent = getIntent();
		settingType = intent.getIntExtra(Const.AlarmSetType, -1);
		currentAlarm = intent.getParcelableExtra("setting_alarm");
		if(currentAlarm == null) finish();
		if(settingType == -1) finish();
		// Only one of the two editors is visible, so each exit reads the one that was actually
		// edited.
		if(settingType == AlarmDetailSetting.SETTING_TYPE_LABEL){
			wdl.setVisibility(View.GONE);
			et.setVisibility(View.VISIBLE);
			et.setText(currentAlarm.getLabel());
		}else{
			wdl.setVisibility(View.VISIBLE);
			et.setVisibility(View.GONE);
			wdl.setRepeat(Integer.valueOf(currentAlarm.getWeek()));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Does the same as the title icon, so the back key also keeps the edit.
		if(settingType == AlarmDetailSetting.SETTING_TYPE_LABEL){
			currentAlarm.setLabel(et.getText().toString());
		}else{
			currentAlarm.setWeek(wdl.getRepeat()+"");
		}
		Intent intent = new Intent(this,AlarmDetailSetting.class);
		intent.putExtra("setting_alarm", currentAlarm);
		ActivityUtil.backToActivity(this, intent);
		finish();
	}
}
