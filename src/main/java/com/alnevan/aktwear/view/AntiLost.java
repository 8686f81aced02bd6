/*
 * Settings screen for the anti-lost feature: an on/off switch and a signal-strength threshold.
 * Both are kept in shared preferences under ANTI_LOST_STATUS and ANTI_LOST_RSSI. Turning the
 * switch on or off starts or stops monitoring on the app's BLE object at once, and turning it off
 * also stops any alert. The seek bar works on the positive size of the RSSI: its label follows the
 * drag live, and the negative value is saved only when the touch ends.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.ui.SettingItemLL;
import com.alnevan.aktwear.util.ActivityUtil;

public class AntiLost extends BaseActivity {

	private SettingItemLL antiLost;
	private SeekBar seekBar;
	private TextView value;
	/**
	 * Magnitude of the saved RSSI threshold, used only to set the seek bar's start position.
	 */
	private int progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anti_lost);
		mApp = (MApp) getApplication();
		value = (TextView) findViewById(R.id.value);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AntiLost.this, MainActivity.class);
				intent.putExtra("CURRENT_PAGE", 3);
				ActivityUtil.backToActivity(AntiLost.this, intent);
				finish();
			}
		});
		
		// RSSI is stored negative, but the seek bar holds its magnitude. The default is the one
		// Service4Ble checks against: -70 gives progress 70 and the label "-70".
		progress = -(mApp.sp.getInt("ANTI_LOST_RSSI", -70));
		value.setText((-progress)+"");
		
		antiLost = (SettingItemLL) findViewById(R.id.kv_anti_lost);
		antiLost.setIsCheckItem(mApp.sp.getBoolean("ANTI_LOST_STATUS", false));
		antiLost.setOnCheckedListener(new CompoundButton.OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes the preference before the BLE call, so the stored state already
				// matches it.
				mApp.spEditor.putBoolean("ANTI_LOST_STATUS", isChecked).commit();
				if(isChecked){
					mApp.getsBle().startAntiLost();
				}else{
					mApp.getsBle().stopAntiLost();
					// Stopping monitoring alone could leave an alert running, so it is stopped
					// too.
					mApp.getsBle().stopAlert();
				}
			}
		});
		
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The sign is restored before saving. For example, a bar left at 85 stores -85.
				int progress = -(seekBar.getProgress());
				mApp.spEditor.putInt("ANTI_LOST_RSSI", progress).commit();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only the label changes while dragging. The stored threshold stays the same until
				// the finger lifts.
				value.setText((-progress)+"");
			}
		});;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("CURRENT_PAGE", 3);
		ActivityUtil.backToActivity(this, intent);
		finish();
	}
}
