/*
 * Lets the user pick one of three watch models and hands the choice to the binding screen. Each
 * product method builds a DeviceInfo with a fixed name, model, color and status, sends it in the
 * intent under "current_device" to WatchBindActivity, and finishes this screen.
 */
package com.alnevan.aktwear.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.util.ActivityUtil;

/** 
 *ClassName: WatchModelSelectActivity <br/>
 * <br/> 
 *选择手表型号界面<br/>
 */
public class WatchModelSelectActivity extends BaseActivity {
	
	private DeviceInfo deviceInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wathch_select);
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.backToActivity(WatchModelSelectActivity.this, MainActivity.class);
				WatchModelSelectActivity.this.finish();
			}
		});
	}

	public void productM(View v) {
		DeviceInfo aw_rsc = new DeviceInfo();
		aw_rsc.setDeviceName("M1");
		// The binding scan accepts a watch only if its advertised name contains this model string.
		aw_rsc.setDeviceModel("M1");
		aw_rsc.setDeviceColor("土豪金");
		aw_rsc.setDeviceStatus("1");
		Intent intent=new Intent(this, WatchBindActivity.class);
		// The key must match the one WatchBindActivity reads in onCreate.
		intent.putExtra("current_device", aw_rsc);
		ActivityUtil.goToActivity(this, intent);
		this.finish();
	}
	
	public void productCOne(View v) {
		DeviceInfo aw_rsc = new DeviceInfo();
		aw_rsc.setDeviceName("C one");
		// Here the model differs from the display name: the scan looks for "C1", while "C one"
		// picks the picture on the binding screen.
		aw_rsc.setDeviceModel("C1");
		aw_rsc.setDeviceColor("绿色");
		aw_rsc.setDeviceStatus("1");
		Intent intent=new Intent(this, WatchBindActivity.class);
		intent.putExtra("current_device", aw_rsc);
		ActivityUtil.goToActivity(this, intent);
		this.finish();
	}
	
	public void productP(View v) {
		DeviceInfo aw_rsc = new DeviceInfo();
		aw_rsc.setDeviceName("P3");
		aw_rsc.setDeviceModel("P3");
		aw_rsc.setDeviceColor("黑色");
		aw_rsc.setDeviceStatus("1");
		Intent intent=new Intent(this, WatchBindActivity.class);
		intent.putExtra("current_device", aw_rsc);
		ActivityUtil.goToActivity(this, intent);
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back from here leads to the main page, not to the binding screen.
		ActivityUtil.backToActivity(this, MainActivity.class);
		this.finish();
	}
}
