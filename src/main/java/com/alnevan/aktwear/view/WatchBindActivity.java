/*
 * Searches for a watch of the model chosen on the previous screen and binds to it over BLE.
 * onCreate stores the chosen DeviceInfo in the application object and registers a receiver for the
 * BLE service broadcasts, then onResume starts a ten-second scan. While the scan runs, the
 * receiver keeps the strongest matching device, and when the scan period ends a delayed task asks
 * to connect to it. A gatt_connected broadcast saves the address and the device record and opens
 * the main page. Failure broadcasts or an empty scan show the retry button, and tryAgain scans
 * again.
 */
package com.alnevan.aktwear.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.bottomtabbar.MainActivity;
import com.alnevan.aktwear.db.dao.DeviceInfoDaoImp;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.util.ActivityUtil;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 *ClassName: WatchBindActivity <br/> 
 * <br/> 
 *所有智能手表搜索并绑定界面<br/> 
 */
public class WatchBindActivity extends BaseActivity {
	
	public Logger logger = LoggerFactory.getLogger(WatchBindActivity.class.getName());
	private boolean mScanning = false;
	private Handler mHandler = new Handler();
	/**
	 * Starts below any real RSSI, and goes back there with each new scan, so the first device that
	 * passes the filter always becomes the nearest.
	 */
	private int rssi_temp = -1000;
	private BluetoothDevice nearestDevice;
	private IBle mBle;
	private DeviceInfo device;
	private String deviceModel;
	private TextView tvDeviceName,tvNotBind,tvStatus;
	private Button button;
	private ProgressBar progressBar;
	private ImageView ivDevicePic;
	
	/**
	 * Scan length in milliseconds; once it passes, the delayed task in scanLeDeviceNew stops the
	 * scan and connects to the best device found.
	 */
	private final int SCAN_PERIOD = 10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (MApp) this.getApplication();
		mBle = mApp.getBle();
		setContentView(R.layout.activity_wathch_binde);
		
		findViewById(R.id.iv_left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.backToActivity(WatchBindActivity.this, WatchModelSelectActivity.class);
				WatchBindActivity.this.finish();
			}
		});
		
		// The DeviceInfo built by WatchModelSelectActivity; it is also put in the application
		// object because scanLeDeviceNew and the receiver read and update the device through
		// mApp.getDevice(), not through this field.
		device = getIntent().getParcelableExtra("current_device");
		mApp.setDevice(device);
		
		intUI();
		// Registered here and unregistered in onDestroy, so BLE broadcasts reach this screen only
		// while it exists.
		registerReceiver(mBleCallback, BleService.getIntentFilter());
	}
	
	private void intUI() {
		ivDevicePic = (ImageView) findViewById(R.id.iv_device_pic);
		tvDeviceName = (TextView) findViewById(R.id.tv_device_name);
		tvNotBind = (TextView) findViewById(R.id.tv_do_not_bind);
		tvNotBind.getPaint().setUnderlineText(true);
		tvStatus = (TextView) findViewById(R.id.tv_device_status);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		button = (Button) findViewById(R.id.button);
		// Needs device to have been read from the intent before intUI runs.
		String deviceName = device.getDeviceName();
		tvDeviceName.setText(deviceName);
		
		// Picks the product picture by display name; any other name leaves the layout's default
		// image.
		if(deviceName!=null&& "M1".equals(deviceName)) {
			ivDevicePic.setImageResource(R.mipmap.product_golden_m1);
		}else if(deviceName!=null&&"P3".equals(deviceName)) {
			ivDevicePic.setImageResource(R.mipmap.product_black_p3);
		}else if(deviceName!=null&&"C one".equals(deviceName)) {
			ivDevicePic.setImageResource(R.mipmap.product_g_c_one);
		}
		// The model, not the display name, is what the receiver looks for in scanned device names;
		// for "C one" the model is "C1".
		deviceModel = device.getDeviceModel();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front; if a scan is still running,
		// scanLeDeviceNew does nothing.
		scanLeDeviceNew(true);
	}
	
	/**
	 * A new scan is not started while one is running; stopping ends the running scan and its
	 * pending connect. A state of 2 means a device is connected, so it is dropped before a new
	 * search starts.
	 */
	private void scanLeDeviceNew(boolean enable) {
		if (!mScanning || !enable) {
			if (enable) {
				if (mApp.getDevice().getCurrent_state() == DeviceInfo.BLE_STATE_CONNECTED) {
					mBle.disconnect(mApp.getDevice().getMacAddress());
				}
			}
			// If Bluetooth is off, it is turned on from a worker thread and the scan is retried 4
			// seconds later through mHandler; if the adapter is still off then, this step repeats.
			if (enable && mBle != null && !mBle.adapterEnabled()) {
				tvStatus.setText(getString(R.string.open_ble));
				// 打开蓝牙后稍等再重新扫描
				new Thread(new Runnable() {
					@Override
					public void run() {
						BluetoothManager mBluetoothManager = (BluetoothManager) mApp.getSystemService(Context.BLUETOOTH_SERVICE);
                        BluetoothAdapter bluetoothAdtapter = mBluetoothManager.getAdapter();
                        bluetoothAdtapter.enable();
                        mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								scanLeDeviceNew(true);
							}
						}, 4000);
					}
				}).start();
				
			}else if (mBle == null) {
				connectFailed();
			}else if (enable) {
				if (!mScanning) {
					tvStatus.setText(R.string.ble_scanning);
					// Resets the search so a device from an earlier scan cannot be connected to.
					nearestDevice = null;
					rssi_temp = -1000;
					// 扫描结束后连接信号最强的设备
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Runs SCAN_PERIOD ms after scanning begins; clearing mScanning lets a
							// later call scan again.
							mScanning = false;
							if (mBle != null) {
								mBle.stopScan();
							}
							if (nearestDevice != null) {
								String address = nearestDevice.getAddress();
								// The address is stored before requestConnect so the
								// gatt_connected branch of the receiver can save it.
								mApp.getDevice().setMacAddress(address);
								mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_CONNECTING);
								mBle.requestConnect(address);
								tvStatus.setText(R.string.ble_connectting);
							}else {
								connectFailed();
							}
						}
					}, SCAN_PERIOD);
					if (mBle != null) {
						mBle.startScan();
						mScanning = true;
					}
				}
			}else {
				mScanning = false;
				// Also removes the pending end-of-scan task, so no connect request follows a stop.
				mHandler.removeCallbacksAndMessages(null);
				if (mBle != null) {
					mBle.stopScan();
				}
			}
		}
	}
	
	private final BroadcastReceiver mBleCallback = new BroadcastReceiver() {
		// Devices at or below -80 dBm are ignored even when their name matches the model.
		final int minRssi = -80;
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
				connectFailed();
			} else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
				connectFailed();
			} else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
				Bundle b = intent.getExtras();
				BluetoothDevice device = b.getParcelable("DEVICE");
				int RSSI = b.getInt("RSSI");
				String deviceName = device.getName();
				logger.debug("ble device::name={}|mac address={}|rssi={}", deviceName, device.getAddress(),
								RSSI);
				// Keeps the strongest match: readings of -70, then -60, then -65 from matching
				// names leave the -60 device as nearestDevice, while a -85 reading fails the
				// minRssi test.
				if (deviceName !=null && deviceName.contains(deviceModel) 
						&& RSSI > minRssi) {
					if (RSSI > rssi_temp) {
						nearestDevice = device;
						rssi_temp = RSSI;
					}
				}
			} else if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
				// On connection the state is set, the address is saved to shared preferences, the
				// record is inserted into the database, and the main page opens.
				mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_CONNECTED);
				DeviceInfo cd = mApp.getDevice();
				mApp.spEditor.putString("device_address", cd.getMacAddress()).commit();//保存当前连接设备地址
				new DeviceInfoDaoImp(WatchBindActivity.this).insert(cd);
				ActivityUtil.goToActivity(WatchBindActivity.this, MainActivity.class);
				WatchBindActivity.this.finish();
			} else if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
			} else if ("com.xtremeprog.sdk.ble.status_abnormal".equals(action)) {
				connectFailed();
			} else if ("com.xtremeprog.sdk.ble.request_failed".equals(action)) {
				connectFailed();
			}
		}
	};
	
	/**
	 * Shared by every failure path: shows the button as try again and hides the progress bar.
	 */
	private void connectFailed() {
		tvStatus.setText(R.string.bind_failed_continue);
		button.setText(R.string.try_again);
		button.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the progress bar and starts a fresh scan; the button stays hidden until the next
	 * failure.
	 */
	public void tryAgain(View v) {
		progressBar.setVisibility(View.VISIBLE);
		scanLeDeviceNew(true);
		button.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Leaves without binding: stops any scan and its pending connect, then opens the main page.
	 */
	public void enterMainPage(View v) {
		scanLeDeviceNew(false);
		ActivityUtil.goToActivity(this, MainActivity.class);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan and drops the pending task so it cannot touch the views after the screen
		// is gone.
		scanLeDeviceNew(false);
		unregisterReceiver(mBleCallback);
	}
	
	@Override
	public void onBackPressed() {
		// Goes back to the model choice, as the top-left icon does.
		ActivityUtil.backToActivity(this, WatchModelSelectActivity.class);
		this.finish();
	}
}
