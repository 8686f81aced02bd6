/*
 * Shows today's steps, distance, calories and sleep, the last heart-rate and blood-oxygen
 * readings, and the band's connection state, name and battery level. onCreateView seeds one
 * HomeListItemObject per item from the app's targets, today's data and shared preferences. The BLE
 * service then pushes updates through the listener callbacks, which change those objects and
 * rebind them to their views. onResume registers this fragment as the service's listener and asks
 * it to connect. A pull-down starts a background task that asks the device for fresh data, and
 * tapping an item opens its detail screen in place of the host activity.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alnevan.aktwear.DATA_TYPE;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.ble.BatteryLevel;
import com.alnevan.aktwear.ble.HRBO;
import com.alnevan.aktwear.ble.OnDataChangeListener;
import com.alnevan.aktwear.ble.OnHrBoDataChangeListener;
import com.alnevan.aktwear.ble.Service4Ble;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.ui.HomeListItem;
import com.alnevan.aktwear.ui.HomeListItemObject;
import com.alnevan.aktwear.ui.PullToRefreshBase;
import com.alnevan.aktwear.ui.PullToRefreshBase.OnRefreshListener;
import com.alnevan.aktwear.ui.PullToRefreshScrollView;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.StringUtil;
import com.alnevan.aktwear.view.DataDetailActivity;
import com.alnevan.aktwear.view.WatchModelSelectActivity;

public class HomeFragment extends Fragment implements
		OnClickListener, OnRefreshListener, OnDataChangeListener,
		OnHrBoDataChangeListener {

	private MApp mApp;
	private Service4Ble service4Ble;
	// view
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	/**
	 * The six list items, bound to the matching objSomething fields through refreshUI and
	 * refreshHrBo.
	 */
	private HomeListItem step, distance, calories, sleep;
	private HomeListItem heartRate, bloodOxygen;
	private TextView tvDeviceName, tvBL, bleState;
	private ImageView batteryPic, deviceIc;

	// target
	private int sTarget, dTarget, cTarget;
	// value
	private int stepValue, caloriesValue, distanceValue, sleepTime, hrValue,
			boValue;

	// object
	private HomeListItemObject objStep, objDistance, objCalories, objSleep,
			objHeartRate, objBloodOxygen;
	/**
	 * Both timestamps start from the one "latest_check_time" preference, and onHeartRateChange
	 * stamps both with the same time, because one HRBO reading carries both values.
	 */
	private long hrUpdateTime, boUpdateTime;

	private MeaSureData currentData;

	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		// service4Ble is captured once here and is used by most later calls, while the device icon
		// handlers, onResume and GetDataTask fetch mApp.getsBle() again.
		mApp = (MApp) getActivity().getApplication();
		service4Ble = mApp.getsBle();
		mPullScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollView);
		mPullScrollView.setOnRefreshListener(this);
		mScrollView = mPullScrollView.getRefreshableView();
		View dataView = inflater.inflate(R.layout.home_data_view, null);
		// The scroll view is inflated anew above, so it takes the data view on every creation,
		// a recreation from saved state included.
		mScrollView.addView(dataView);
		// get target
		sTarget = Integer.valueOf(mApp.getTargetInfo().getStep());
		dTarget = Integer.valueOf(mApp.getTargetInfo().getDistance());
		cTarget = Integer.valueOf(mApp.getTargetInfo().getCalories());
		// get value
		stepValue = mApp.getTodayData().getSteps();
		caloriesValue = mApp.getTodayData().getCalorie();
		distanceValue = mApp.getTodayData().getDistance();
		sleepTime = mApp.getTodayData().getSleepTime();
		// The last measured values fall back to 0, and their time to 0, when these preferences
		// have never been written.
		hrValue = mApp.sp.getInt("latest_check_hr", 0);
		boValue = mApp.sp.getInt("latest_check_bo", 0);
		hrUpdateTime = mApp.sp.getLong("latest_check_time", 0);
		boUpdateTime = mApp.sp.getLong("latest_check_time", 0);
		// The step, distance and calorie items take a current value, a daily target and a unit
		// label. Blood oxygen and heart rate take an update time and the last value, and sleep
		// takes only its total time.
		objStep = new HomeListItemObject(R.mipmap.step, 1, R.color.step, 
				stepValue, sTarget, getString(R.string.unit_step));
		objDistance = new HomeListItemObject(R.mipmap.distance, 1, R.color.distance, 
				distanceValue, dTarget, getString(R.string.unit_meter));
		objCalories = new HomeListItemObject(R.mipmap.calorie, 1, R.color.caloires, 
				caloriesValue,  cTarget, getString(R.string.unit_calories));
		objBloodOxygen = new HomeListItemObject(boUpdateTime, R.mipmap.oxygen, R.color.blood_oxygen,
				2, boValue);
		objHeartRate = new HomeListItemObject(hrUpdateTime, R.mipmap.heart_rate, R.color.heart_rate,
				3, hrValue);
		objSleep = new HomeListItemObject(R.mipmap.sleep, 4,
				R.color.sleep, sleepTime);
		// views
		step = (HomeListItem) dataView.findViewById(R.id.hl_step);
		distance = (HomeListItem) dataView.findViewById(R.id.hl_distance);
		calories = (HomeListItem) dataView.findViewById(R.id.hl_calories);
		bloodOxygen = (HomeListItem) dataView.findViewById(R.id.hl_blood_oxygen);
		heartRate = (HomeListItem) dataView.findViewById(R.id.hl_heart_rate);
		sleep = (HomeListItem) dataView.findViewById(R.id.hl_sleep);
		tvDeviceName = (TextView) dataView.findViewById(R.id.device_name);
		tvBL = (TextView) dataView.findViewById(R.id.battery);
		// connection status
		bleState = (TextView) dataView.findViewById(R.id.connection_status);
		// 电池图标
		batteryPic = (ImageView) dataView.findViewById(R.id.device_battery_icon);
		// Tapping the battery icon asks the service to read the battery level and the device name
		// again.
		batteryPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				service4Ble.readBattery();
				service4Ble.readDeviceName();
			}
		});
		// device ic
		deviceIc = (ImageView) dataView.findViewById(R.id.device_icon);
		// A tap asks the service to connect, and a long press calls updateTime and consumes the
		// event, so no click follows it.
		deviceIc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mApp.getsBle().connectDevice();
			}
		});
		deviceIc.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mApp.getsBle().updateTime();
				return true;
			}
		});

		// Until onBatteryLevelChange arrives, the label and icon show the level the service
		// already holds.
		tvBL.setText(service4Ble.getCurrentBattery().getLevel() + "%");
		batteryPic.setImageResource(service4Ble.getCurrentBattery().getPic());

		step.setOnClickListener(this);
		distance.setOnClickListener(this);
		calories.setOnClickListener(this);
		bloodOxygen.setOnClickListener(this);
		heartRate.setOnClickListener(this);
		sleep.setOnClickListener(this);

		updateStatus(mApp.getDevice());
		return view;
	}

	/**
	 * Returns silently while the fragment is detached. Otherwise it posts to the UI thread,
	 * because onConnectStateChange also calls it. A null device or a disconnected state shows
	 * "disconnect", a connecting state shows "connecting", and any other state counts as
	 * connected. When the name is invalid, the name label becomes a link to model selection that
	 * also finishes the host activity. The name "P3" hides the heart-rate and blood-oxygen items,
	 * and nothing here shows them again for this view.
	 */
	private void updateStatus(final DeviceInfo info) {
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (info == null) {
					bleState.setText(R.string.disconnect);
				} else {
					if (info.getCurrent_state() == DeviceInfo.BLE_STATE_DISCONNECTED) {
						bleState.setText(R.string.disconnect);
					} else if (info.getCurrent_state() == DeviceInfo.BLE_STATE_CONNECTING) {
						bleState.setText(R.string.connecting);
					} else {
						bleState.setText(R.string.connected);
					}
					String name = info.getDeviceName();
					if (!StringUtil.stringValid(name)) {
						tvDeviceName.setText(getString(R.string.click_unbind));
						tvDeviceName.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityUtil.goToActivity(getActivity(),
										WatchModelSelectActivity.class);
								getActivity().finish();
							}
						});
					} else {
						tvDeviceName.setText(name);
					}
					// 更换图标
					if ("M1".equals(name)) {
						deviceIc.setImageResource(R.mipmap.product_list_golden_m1);
					} else if ("P3".equals(name)) {
						deviceIc.setImageResource(R.mipmap.product_black_list_p3);
						if (bloodOxygen != null) {
							bloodOxygen.setVisibility(View.GONE);
						}
						if (heartRate != null) {
							heartRate.setVisibility(View.GONE);
						}
					} else if ("C one".equals(name)) {
						deviceIc.setImageResource(R.mipmap.product_g_list_c_one);
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are set again on each resume. The two refresh calls redraw from the objects as
		// they are now, including changes that callbacks made while the fragment was paused.
		service4Ble.setOnDataChangeListener(this);
		service4Ble.setHrBoListener(this);
		refreshUI();
		refreshHrBo();
		mApp.getsBle().connectDevice();
		updateStatus(mApp.getDevice());
	}

	@Override
	public void onHeartRateChange(HRBO hr) {
		// One timestamp is used so both vitals items show the same update time.
		long latestTime = System.currentTimeMillis();
		objHeartRate.setPercentValue(hr.getHeartRate());
		objHeartRate.setUpdateTime(latestTime);
		objBloodOxygen.setPercentValue(hr.getBloodOxygen());
		objBloodOxygen.setUpdateTime(latestTime);
		refreshHrBo();
	}

	@Override
	public void onCheckHBStateChange(boolean isChecking) {
		// Both items enter and leave the checking state together, since a single check measures
		// both values.
		bloodOxygen.isChecking(isChecking);
		heartRate.isChecking(isChecking);
	}

	/**
	 * Rebinds only the four activity items, so a vitals reading does not redraw them.
	 */
	private void refreshUI() {
		step.setItemObject(getActivity(), objStep);
		distance.setItemObject(getActivity(), objDistance);
		calories.setItemObject(getActivity(), objCalories);
		sleep.setItemObject(getActivity(), objSleep);
	}

	/**
	 * Rebinds only the two vitals items.
	 */
	private void refreshHrBo() {
		bloodOxygen.setItemObject(getActivity(), objBloodOxygen);
		heartRate.setItemObject(getActivity(), objHeartRate);
	}

	@Override
	public void onClick(View v) {
		// Only the six item views use this listener, so the switch maps each of their ids to a
		// DATA_TYPE. The type's code is passed as the "data_type" extra, and the host activity is
		// finished so the detail screen replaces it.
		DATA_TYPE type = null;
		switch (v.getId()) {
		case R.id.hl_step:
			type = DATA_TYPE.STEP;
			break;
		case R.id.hl_distance:
			type = DATA_TYPE.DISTANCE;
			break;
		case R.id.hl_calories:
			type = DATA_TYPE.CALORIES;
			break;
		case R.id.hl_blood_oxygen:
			type = DATA_TYPE.BLOOD_OXYGEN;
			break;
		case R.id.hl_heart_rate:
			type = DATA_TYPE.HEART_RATE;
			break;
		case R.id.hl_sleep:
			type = DATA_TYPE.SLEEP;
			break;
		}
		Intent intent = new Intent(getActivity(), DataDetailActivity.class);
		intent.putExtra("data_type", type.getCode());
		ActivityUtil.goToActivity(getActivity(), intent);
		getActivity().finish();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Each pull-down starts a new task that issues three reads to the device.
		new GetDataTask().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
	}

	@Override
	public void sportDataChange(MeaSureData data) {
		// Sleep shows deep plus light sleep, so 120 deep and 200 light give 320. This callback
		// also closes the refresh spinner, which can happen before GetDataTask finishes.
		objStep.setProgress(data.getSteps());
		objDistance.setProgress(data.getDistance());
		objCalories.setProgress(data.getCalorie());
		objSleep.setSleepTime(data.getDeepSleepTime()+data.getLightSleepTime());
		objSleep.setUpdateTime(System.currentTimeMillis());
		refreshUI();
		setLastUpdateTime();
		mPullScrollView.onPullDownRefreshComplete();
	}

	@Override
	public void onBatteryLevelChange(BatteryLevel batteryLevel) {
		tvBL.setText(batteryLevel.getLevel() + "%");
		int pic = batteryLevel.getPic();
		batteryPic.setImageResource(pic);
	}

	@Override
	public void onConnectStateChange(DeviceInfo info) {
		updateStatus(info);
	}

	@Override
	public void onNameUpdate(String deviceName) {
		if (tvDeviceName != null) {
			tvDeviceName.setText(deviceName);
		}
	}

	/**
	 * Shows the time of this update, formatted by the app, as the pull header's last-updated text.
	 */
	private void setLastUpdateTime() {
		String text = mApp.formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	/**
	 * Runs off the UI thread and spaces the measurement, battery and history reads about one
	 * second apart. An interrupt only cuts a pause short. onPostExecute closes the spinner after
	 * roughly two seconds, whether or not any data has come back.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			mApp.getsBle().readRSCMeasurement();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			mApp.getsBle().readBattery();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			mApp.getsBle().readHistory();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullScrollView.onPullDownRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Measurement reading stops when the view is torn down and is not restarted until the view
		// is created again.
		service4Ble.stopReadMeasurement();
	}
}
