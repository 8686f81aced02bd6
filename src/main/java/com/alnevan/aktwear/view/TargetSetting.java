/*
 * Lists the step, distance and calorie targets plus an entry for the check times. A tap opens
 * TargetInfoSetting with that item's CURRENT_SETTING_ code under CURRENT_TARGET_SETTING. The
 * screen finishes whenever it navigates, so TargetInfoSetting brings it back through
 * ActivityUtil.backToActivity, and onResume reloads the shown values from MApp's TargetInfo each
 * time. Back, by key or the top-left icon, returns to MainActivity with CURRENT_PAGE 3.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.ui.SettingItemLL;
import com.alnevan.aktwear.util.ActivityUtil;

public class TargetSetting extends BaseActivity implements View.OnClickListener{
	/**
	 * Extra key read by TargetInfoSetting's switch, whose cases use these codes; 3 is not attached
	 * to any item here.
	 */
	public static final String CURRENT_TARGET_SETTING = "current_target_setting";
	public static final int CURRENT_SETTING_STEP = 0;
	public static final int CURRENT_SETTING_DISTANCE = 1;
	public static final int CURRENT_SETTING_CALORIES = 2;
	public static final int CURRENT_SETTING_HR = 3;
	public static final int CURRENT_SETTING_BO = 4;
	private SettingItemLL bo;
	private SettingItemLL step;
	private SettingItemLL distance;
	private SettingItemLL calories;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MApp)this.getApplication();
		setContentView(R.layout.activity_target_setting);
		
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TargetSetting.this, MainActivity.class);
				// Same extra as onBackPressed, so both ways back land on the same MainActivity
				// page.
				intent.putExtra("CURRENT_PAGE", 3);
				ActivityUtil.backToActivity(TargetSetting.this, intent);
				finish();
            }
        });
		step = (SettingItemLL) findViewById( R.id.kv_step);
		distance = (SettingItemLL) findViewById(R.id.kv_distance);
		calories = (SettingItemLL) findViewById( R.id.kv_calorie);
		bo = (SettingItemLL) findViewById( R.id.kv_blood_oxygen_ac);
		
		step.setOnClickListener(this);
		distance.setOnClickListener(this);
		calories.setOnClickListener(this);
		bo.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Values are concatenated with unit strings. Reloading on every resume shows an edit saved
		// in TargetInfoSetting as soon as this screen returns.
		step.setContent( mApp.getTargetInfo().getStep() +  getString(R.string.unit_step));
		distance.setContent( mApp.getTargetInfo().getDistance()  +  getString(R.string.unit_meter));
		calories.setContent( mApp.getTargetInfo().getCalories()  +  getString(R.string.unit_calories));
		
	}


	@Override
	public void onClick(View v) {
		// Starts as CURRENT_SETTING_STEP, so a view id without a case opens the step editor.
		int settingItem = 0;
		switch(v.getId()){
		case R.id.kv_step:
			settingItem = CURRENT_SETTING_STEP;
			break;
		case R.id.kv_distance:
			settingItem = CURRENT_SETTING_DISTANCE;
			break;	
		case R.id.kv_calorie:
			settingItem = CURRENT_SETTING_CALORIES;
			break;
		case R.id.kv_blood_oxygen_ac:
			settingItem = CURRENT_SETTING_BO;
			break;
		}
		Intent intent = new Intent(this, TargetInfoSetting.class);
		intent.putExtra(CURRENT_TARGET_SETTING, settingItem);
		ActivityUtil.goToActivity(this, intent);
		// Finishing here pairs with TargetInfoSetting recreating this screen when it goes back.
		finish();
	}
	
	 @Override  
    public void onBackPressed() { 
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_PAGE", 3);
		ActivityUtil.backToActivity(this, intent);
		finish();
    }  
}
