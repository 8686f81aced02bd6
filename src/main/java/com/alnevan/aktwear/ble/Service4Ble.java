/*
 * Keeps a BLE wearable connected and in step with the app. After discovery it maps the device's
 * GATT characteristics, then turns broadcasts from the BLE SDK into updates of the app's device
 * state, today's measurement row and listener callbacks. It writes time, user profile, alarms,
 * call and message alerts and anti-lost commands to the device. One Handler runs self-reposting
 * runnables for auto-reconnect (20 s), heart-rate and oxygen processing (5 s), anti-lost RSSI
 * polling (2 s) and the hourly upload of unsent measurement rows. Server calls go through one
 * Volley queue as POSTs carrying a JSON command, and a shared response listener dispatches replies
 * by command code and status. Most read and write methods return false until displayService has
 * filled their characteristic field after discovery.
 */
package com.alnevan.aktwear.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.alnevan.aktwear.Const;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.dao.DiagnoseAdviceDaoImp;
import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.Diagnose;
import com.alnevan.aktwear.db.vo.DiagnoseAdvice;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.Status;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.util.IntegerUtil;
import com.alnevan.aktwear.util.ServiceUtil;
import com.xtremeprog.sdk.ble.BleGattCharacteristic;
import com.xtremeprog.sdk.ble.BleGattService;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Service4Ble extends Service implements BleCommunicationHandler {


	private MApp mApp;
	public Logger logger = LoggerFactory.getLogger(Service4Ble.class.getSimpleName());

	/**
	 * Delay between uploads of unsent measurement rows: 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 * The first upload also waits this long after onCreate.
	 */
	private static final long UPLOAD_TIME = 60 * 60 * 1000;

	public static final long READ_MEASUREMENT_TIME = 10 * 1000;
	/**
	 * Period of the picHrBoData cycle, 5,000 ms; each run posts the next one with this delay.
	 */
	public static final long HR_CHECK_TIME = 5 * 1000;
	/**
	 * Period of the auto-connect cycle, 20,000 ms.
	 */
	public static final long AUTO_CONNECT_CHECK_TIME = 20 * 1000;

	/**
	 * Minimum gap between two diagnose requests of the same kind, 3,600,000 ms. Heart rate and
	 * blood oxygen each keep their own last-sent time.
	 */
	private static final int HrBoDiagnoseAdviceGetTime = 60 * 60 * 1000;

	/**
	 * Raw payload of the latest broadcast that carried a byte array; each such callback overwrites
	 * it and reads it only inside that callback.
	 */
	private byte[] cbValue;

	/**
	 * Created with the service, so it posts to the main looper. Every runnable of this class
	 * therefore runs on the main thread, one after another, alongside the broadcast callbacks.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 服务对象
	 */
	private IBle mBle;
	/**
	 * Cached GATT object for the current device address, refreshed from mBle by the disconnect
	 * handler, the anti-lost poll and connectDevice.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * Extras and UUID of the most recent broadcast, rewritten for every action.
	 */
	private Bundle extras;
	private String uuid;

	private OnDataChangeListener dataChangeListener;

	private OnHrBoDataChangeListener hrBoListener;

	private OnRemoteControlTakePicListener remoteControlTakePicListener;

	/**
	 * Last battery level reported; onCreate sets it to level -1 until the first 2a19 value
	 * arrives.
	 */
	private BatteryLevel currentBattery;
	/**
	 * Set only when startCheckHeartRate has turned RSC notifications on, and cleared when
	 * stopCheckHeartRate turns them off.
	 */
	private boolean isHeartRateChecking;

	private BleGattCharacteristic deviceNameCC;
	/** 时间同步通道 */
	private BleGattCharacteristic timeSyncCC;
	/** 用户信息 */
	private BleGattCharacteristic userdataCC;
	/** 实时 RSC 测量值，包含运动参数 */
	private BleGattCharacteristic rscMeasurementCC;
	/** 历史记录发送通道 */
	private BleGattCharacteristic historyCC;
	
	
	/** 来电信息通道 */
	private BleGattCharacteristic callInCC;
	/** 闹钟同步通道 */
	private BleGattCharacteristic clockAlarmCC;
	/** 信息通道(短信/应用) */
	private BleGattCharacteristic msgInCC;
	/** 查找手机通道 */
	private BleGattCharacteristic findPhoneCC;
	/** 防丢器控制命令 */
	private BleGattCharacteristic antilostCC;
	/** 电池通道 */
	private BleGattCharacteristic batteryCC;
	/** 心率通道 */
	private BleGattCharacteristic heartRateCC;
	/** 功率通道 */
	private BleGattCharacteristic txPowerCC;

	/** 铃音播放 */
	private MediaPlayer mMediaPlayer;
	/** 振动器 */
	private Vibrator vibrator;
	private PendingIntent pintent;
	private static final int ONGOING_NOTIFICATION_ID = 1;
	/** NOTIFICATION */
	private static final int NOTIFICATION_BLE_DISCONNECT = 100;

	/**
	 * When true, picHrBoData and yesterdayTargetChecking use random or incremented values instead
	 * of device data; all three flags start false.
	 */
	private boolean isHrBoTest = false;
	
	private boolean isMeasureTest = false;

	private boolean isTestTargetComplete = false;
	
	private Map<Long,HRBO> hrboException = new HashMap<Long,HRBO>();
	
	
	/**
	 * Handed to clients that bind; its getService returns this instance directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	private HRBO cHrBo = new HRBO();
	/**
	 * Latest kept heart-rate and oxygen pair from RSC packets, null until the first one. It is
	 * never cleared, so picHrBoData processes the same pair again on each run until a new one
	 * replaces it.
	 */
	private HRBO hrBo = null;

	public DiagnoseAdviceDaoImp diagnoseDao;

	private OnDiagnoseDataChangeListener diagnoseDataChangeListener;

	/**
	 * 蓝牙数据广播接收
	 */
	private final BroadcastReceiver mBleCallback = new BroadcastReceiver() {
		/** 上次收到 RSC 数据的时间 */
		private long t;
		// Runs on the main thread for every action in BleService's filter. The action branch runs
		// first. Then every broadcast, whatever its action, goes through the UUID payload part
		// below, which expects the intent to carry extras.
		@Override
		public void onReceive(Context context, Intent intent) {

			// mBle may still be null if the app had no BLE object at onCreate, so it is fetched
			// again here.
			if (mBle == null)
				mBle = mApp.getBle();

			String action = intent.getAction();
			if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
				logger.debug("device connected");
				mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_CONNECTED);

				if (dataChangeListener != null)
					dataChangeListener.onConnectStateChange(mApp.getDevice());
				
				// Only the mobile number and the device go into the bind request, in a fresh
				// UserInfo.
				UserInfo user = new UserInfo();
				user.setMobileNo(mApp.getUserInfo().getMobileNo());
				user.setDeviceInfo(mApp.getDevice());
				// 绑定设备
			
				sendHttpPost(new Command(CMD.DEVICE_BIND_REQUEST.getCode(), new Parameter(
						user)).msgToJson());
			} else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
			
				logger.debug("device disconnected");

				// A notification is raised only while the SDK still holds a GATT object for the
				// address; the state becomes disconnected either way.
				bluetoothGatt = mBle.getBluetoothGatt(mApp.getDevice()
						.getMacAddress());
				// 存在 GATT 时提示断开
				if (bluetoothGatt != null) {
					Notification.Builder builder = new Notification.Builder(mApp);

					builder.setPriority(Notification.PRIORITY_HIGH);
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setContentText(getString(R.string.ble_disconnect));
					notifyNotification(NOTIFICATION_BLE_DISCONNECT, builder);
				}
				mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_DISCONNECTED);

				if (dataChangeListener != null)
					dataChangeListener.onConnectStateChange(mApp.getDevice());

			} else if ("com.xtremeprog.sdk.ble.service_discovered"
					.equals(action)) {
				logger.debug("device service discovered");
				// The SDK supplies the services for the current address. displayService maps them
				// to characteristic fields and starts the first battery, time and user writes.
				ArrayList<BleGattService> serList = mBle.getServices(mApp
						.getDevice().getMacAddress());
				// 服务与特征
				displayService(serList);
				
			} else if ("com.xtremeprog.sdk.ble.device_rssi_read".equals(action)) {
				Bundle extras = intent.getExtras();
				int rssi = extras.getInt("RSSI");
				DeviceInfo device = mApp.getDevice();
				logger.debug("ble device::rssi={}", rssi);
				
				/** 信号低于阈值时触发防丢提醒 */
				int MIN_RSSI=mApp.sp.getInt("ANTI_LOST_RSSI", -70);
				// The threshold defaults to -70 when the preference is unset. Example: an RSSI of
				// -80 is below it and writes 0x01 to start the device alert; -60 writes 0x00 to
				// stop it. Each RSSI poll therefore resends one of the two values.
				if(rssi<MIN_RSSI){
					findDevice(FindDevice.START);
				}else{
					findDevice(FindDevice.STOP);
				}
			}

			// Extras and the UUID are read again for every action, including the connection
			// actions handled above.
			extras = intent.getExtras();
			uuid = extras.getString("UUID");
			if (uuid != null) {
				logger.debug("call back broadcast uuid:{}", uuid.split("-")[0]);

				Object val = extras.get("VALUE");
				
				if(val!=null){
					// A Boolean value is only logged.
					if(val instanceof Boolean){
						logger.debug("call back data ->uuid={}",uuid.split("-")[0], val.toString());
					}else{
						// Any value that is not a Boolean is taken to be a byte array.
						cbValue = (byte[]) val;
						if (cbValue != null) {
							if ("00002a29-0000-1000-8000-00805f9b34fb".equals(uuid)) {
								// The name bytes are decoded with the platform's default charset.
								// The name is stored on the device object, saved to the device
								// table by MAC address and passed to the listener.
								String deviceName = new String(cbValue);
								mApp.getDevice().setDeviceName(deviceName);
								mApp.deviceDao.updateDeviceName(deviceName, mApp.getDevice().getMacAddress());
								logger.debug("call back  device name:{}",
										deviceName);
								if (dataChangeListener != null)
									dataChangeListener.onNameUpdate(deviceName);
							} else if ("00002a19-0000-1000-8000-00805f9b34fb".equals(uuid)) {

								// The first byte is the level: a reading of 85 becomes
								// BatteryLevel(85).
								logger.debug("call back data ->battery={}[{}]",
										IntegerUtil.bytesToHexString(cbValue), cbValue[0]);
								currentBattery = new BatteryLevel(cbValue[0]);
								// OnDataChangeListener
								if (dataChangeListener != null)
									dataChangeListener
											.onBatteryLevelChange(currentBattery);
							} else if (GattAttributes.HEART_RATE_MEASUREMENT
									.equals(uuid)) {
								// 心率测量数据不在此处理
							} else if ("00002a53-0000-1000-8000-00805f9b34fb".equals(uuid)) {
								
								
								// Packets on 2a53 are told apart by timing, with t holding when
								// the previous one arrived. A packet within 3,000 ms of the
								// previous one is read as heart rate (byte 16) and oxygen (byte
								// 17), so it needs at least 18 bytes. A packet after a longer gap
								// is today's sport data. Example: packets at 0 ms and 1,200 ms
								// give sport data, then a heart-rate pair; a next packet at 5,000
								// ms (3,800 ms later) is sport data again.
								if (System.currentTimeMillis() - t < 3000) {
									// Read unsigned, as HRBO reads them. A pair is kept when
									// either value is above 40.
									if ((cbValue[16] & 0xFF) > 40 || (cbValue[17] & 0xFF) > 40) {
										logger.debug(
												"call back  heart rate:{},bloodOxygen:{}",
												cbValue[16], cbValue[17]);
										byte hr = cbValue[16];
										byte bo = cbValue[17];
										hrBo = new HRBO(hr, bo);
									}
								} else {
									updateMeasureData(cbValue);
								}
								// t moves on for both kinds of packet, so the gap is always
								// measured from the last 2a53 packet.
								t=System.currentTimeMillis();
							} else if ("00001525-0000-1000-8000-00805f9b34fb".equals(uuid)) {
								
								// History packets are only logged; nothing is stored.
								logger.debug("call back  history data:{}", IntegerUtil.bytesToHexString(cbValue));


							} else if ("00001529-0000-1000-8000-00805f9b34fb".equals(uuid)) {
								
								
								// Remote-control packet: byte 0 of 0 stops the ringtone and
								// vibration, and 1 starts them. Byte 1 equal to 1 asks the
								// listener to take a picture. Both bytes are read, so the payload
								// needs two.
								if (cbValue[0] == 0) {
									stopAlert();
								} else if (cbValue[0] == 1) {
									startAlert();
								}
								if (cbValue[1] == 1) {

									if (remoteControlTakePicListener != null)
										remoteControlTakePicListener.onRemoteControlTakePic(cbValue[1]);

								}
							}
						}
					}
					
				}

			}
		}

	};

	/**
	 * 上次发送心率、血氧诊断请求的时间
	 */
	private long hrLatestTime = 0;
	/**
	 * Both times start at 0, so the first abnormal reading after start is sent at once.
	 */
	private long  boLatestTime = 0;
	/**
	 * 心率、血氧数据处理
	 **/
	private Runnable picHrBoData = new Runnable() {
		// Reposts itself before the work, so the 5 s cycle goes on whichever branch follows. Each
		// call of startPickDataPerMinute adds a further chain: onCreate starts one and each
		// successful startCheckHeartRate another. The removeCallbacks in stopCheckHeartRate drops
		// every pending run.
		@Override
		public void run() {

			startPickDataPerMinute();

			if(isHrBoTest){
				testHrBoData();
			}
			if(isMeasureTest){
				testMeasureData();
			}
			if (hrBo != null) {
				// The listener hears of the pair even when there is no row for today; saving and
				// diagnosis need that row.
				if (hrBoListener != null)
					hrBoListener.onHeartRateChange(hrBo);
				MeaSureData m = mApp.getTodayData();
				if (m != null ) {
					m.refreshHrBo((byte) hrBo.getHeartRate(), (byte) hrBo.getBloodOxygen());
					// The pair's time, heart rate and oxygen are kept in preferences, each with
					// its own commit.
					mApp.spEditor.putLong("latest_check_time",
									hrBo.getTime()).commit();
					// 更新当前最新一次数据
					mApp.spEditor
							.putInt("latest_check_hr",
									hrBo.getHeartRate()).commit();
					mApp.spEditor
							.putInt("latest_check_bo",
									hrBo.getBloodOxygen()).commit();
					// Rows are keyed by user ID and the start of the day in milliseconds, written
					// as text; updateMeasureData uses the same key.
					String whereClause = "userID=? and date=?";
					String[] whereValues = { mApp.getUserInfo().getRegID(),
							Long.valueOf(DateUtil.getToadyStartTime()).toString() };
					mApp.measureDataDao.update(m, whereClause, whereValues);

					String birthday = mApp.getUserInfo().getBirthday();
					// Adult is assumed when no birthday is stored.
					Diagnose.AGE_PHASE ap = Diagnose.AGE_PHASE.ADULT;
					if (birthday != null) {
						ap = Diagnose.AGE_PHASE.age2agePhase(DateUtil.getAge(birthday));
					}
					Diagnose.EXCEPTION_TYPE hrException = hrBo.isHrException(ap);
					Diagnose.EXCEPTION_TYPE boException = hrBo.isBloodOxygenException();

					// One advice object serves both kinds of request. msgToJson serialises each
					// request before the oxygen branch overwrites the fields.
					DiagnoseAdvice advice = new DiagnoseAdvice();
					/** 用户信息 */
					UserInfo userInfo = new UserInfo();
					userInfo.setRegID(mApp.getUserInfo().getRegID());
					userInfo.setBirthday(birthday);
					advice.setUserId(userInfo.getRegID());
					advice.setTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
					// 距上次心率诊断请求超过一小时才再次发送
					if (System.currentTimeMillis() - hrLatestTime > HrBoDiagnoseAdviceGetTime) {
						// Only LOWER and HIGHER send a request, and the two cases differ only in
						// the exception type.
						switch (hrException) {
						case LOWER:
							advice.setExceptionType(""
									+ Diagnose.EXCEPTION_TYPE.LOWER.getType());
							advice.setDiagnoseType(""
									+ Diagnose.DIAGNOSE_TYPE.HEART_RATE.getType());
							advice.setValue(hrBo.getHeartRate()
									+ getString(R.string.unit_bmp));
							userInfo.setDiagnose(advice);
							Command command = new Command(
									CMD.DIAGNOSE_MSG_REQUEST.getCode(),
									new Parameter(userInfo));
							sendHttpPost(command.msgToJson(), responseListener,
									errorListener);
							hrLatestTime = System.currentTimeMillis();
							break;
						case HIGHER:
							advice.setExceptionType(""
									+ Diagnose.EXCEPTION_TYPE.HIGHER.getType());
							advice.setDiagnoseType(""
									+ Diagnose.DIAGNOSE_TYPE.HEART_RATE.getType());
							advice.setValue(hrBo.getHeartRate()
									+ getString(R.string.unit_bmp));
							userInfo.setDiagnose(advice);
							Command command2 = new Command(
									CMD.DIAGNOSE_MSG_REQUEST.getCode(),
									new Parameter(userInfo));
							sendHttpPost(command2.msgToJson(),
									responseListener, errorListener);
							hrLatestTime = System.currentTimeMillis();
							break;
						default:
							break;
						}
					}
					// 距上次血氧诊断请求超过一小时才再次发送
					if (System.currentTimeMillis() - boLatestTime > HrBoDiagnoseAdviceGetTime) {
						// Only a low oxygen value sends a request, with the value as text such as
						// "93%".
						if (boException.equals(Diagnose.EXCEPTION_TYPE.LOWER)) {
							advice.setExceptionType(""
									+ Diagnose.EXCEPTION_TYPE.LOWER.getType());
							advice.setDiagnoseType(""
									+ Diagnose.DIAGNOSE_TYPE.BLOOD_OXYGEN.getType());
							advice.setValue(hrBo.getBloodOxygen() + "%");
							userInfo.setDiagnose(advice);
							Command boCommand = new Command(
									CMD.DIAGNOSE_MSG_REQUEST.getCode(),
									new Parameter(userInfo));
							sendHttpPost(boCommand.msgToJson(), responseListener,
									errorListener);
							boLatestTime = System.currentTimeMillis();
						}
					}
				}
			}
		}
	};

	/** 发起自动连接 */
	private Runnable autoConnectEngine = new Runnable() {
		// Tries to connect, then posts itself again after 20 s, so attempts go on until
		// stopAutoConnect removes them. connectDevice does nothing unless the user is logged in
		// and the device is disconnected.
		@Override
		public void run() {
			connectDevice();
			startAutoConnect();
		}

	};

	/** 读取 RSC 测量（运动数据） */
	private Runnable autoReadSportMeasurement = new Runnable() {

		@Override
		public void run() {
			// Skipped while isHeartRateChecking is set, when the heart-rate check has the RSC
			// characteristic in notification mode.
			if (!isHeartRateChecking) {
				readRSCMeasurement();
				startUpdateMeasurement();
			}
		}
	};

	private Runnable antiLostEngine = new Runnable() {

		@Override
		public void run() {
			// Reads the RSSI through the current device's GATT; the value comes back as the
			// device_rssi_read broadcast handled in mBleCallback. The 2 s chain goes on only while
			// a GATT object exists. Once it is null the chain ends, and startAntiLost must be
			// called again.
			if (mBle != null && mApp != null) {
				bluetoothGatt = mBle.getBluetoothGatt(mApp
						.getDevice().getMacAddress());
			}
			if (bluetoothGatt != null) {
				bluetoothGatt.readRemoteRssi();
				startAntiLost();
			}
		}
	};

	public void setHrBoListener(OnHrBoDataChangeListener hrBoListener) {
		this.hrBoListener = hrBoListener;
	}

	public OnHrBoDataChangeListener getHrBoListener() {
		return hrBoListener;
	}

	public boolean isHrBoChecking(){
		
		return isHeartRateChecking;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first, with the SDK's filter; onDestroy unregisters it.
		registerReceiver(mBleCallback, BleService.getIntentFilter());

		mApp = (MApp) this.getApplication();
		mBle = mApp.getBle();

		// -1 marks that no battery reading has arrived yet.
		currentBattery = new BatteryLevel(-1);
		diagnoseDao = new DiagnoseAdviceDaoImp(this);

		// The queue must exist before sendHttpPost, since both forms add their request to it.
		requestQueue = Volley.newRequestQueue(this);

		// Anti-lost polling resumes only if its saved switch is on.
		if (mApp.sp.getBoolean("ANTI_LOST_STATUS", false))
			startAntiLost();


		// Starts the hourly upload, the 20 s auto-connect cycle and the 5 s heart-rate and oxygen
		// cycle, and makes sure the step timer service runs.
		startUploadHeathData();

		startAutoConnect();

		startPickDataPerMinute();
		stepAutoCheck();
		
	}
	/**
	 * Keeps the service in the foreground with ongoing notification 1; mStopForeground removes
	 * both.
	 */
	public void mStartForeground(){
		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.app_runing));
		Notification notification = builder.build();
		startForeground(ONGOING_NOTIFICATION_ID, notification);

	}
	/** 确保计步定时服务在运行 */
	public void stepAutoCheck(){
		// Looks the step service up by its class name and starts it through ServiceUtil only when
		// it is not found running.
		if (!ServiceUtil.isServiceRunning(this,
				"com.coder80.timer.service.UploadPOIService")) {
			ServiceUtil.invokeTimerPOIService(this);
		}
	}
	public void mStopForeground(){
		stopForeground(true);
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system is not asked to recreate the service after killing it; onDestroy starts it
		// again itself.
		return Service.START_NOT_STICKY;
	}

	private void updateMeasureData(byte[] cbValue) {
		// Refreshes today's row from the raw packet, saves it under user ID and today's start, and
		// hands it to the listener. getTodayData must not return null here.
		mApp.getTodayData().refreshTodayData(cbValue);
		String whereClause = "userID=? and date=?";
		String[] whereValues = { mApp.getUserInfo().getRegID(),
				Long.valueOf(DateUtil.getToadyStartTime()).toString() };
		mApp.measureDataDao.update(mApp.getTodayData(), whereClause,
				whereValues);
		
		if (dataChangeListener != null)
			dataChangeListener.sportDataChange(mApp.getTodayData());
		
	}
	
	private void updateMeasureData(MeaSureData data) {
		// Same as the byte-array form but merges a MeaSureData; testMeasureData uses it.
		mApp.getTodayData().refreshTodayData(data);
		String whereClause = "userID=? and date=?";
		String[] whereValues = { mApp.getUserInfo().getRegID(),
				Long.valueOf(DateUtil.getToadyStartTime()).toString() };
		mApp.measureDataDao.update(mApp.getTodayData(), whereClause,
				whereValues);
		
		if (dataChangeListener != null)
			dataChangeListener.sportDataChange(mApp.getTodayData());
		
	}
	
	
	public void setRemoteControlTakePicListener(OnRemoteControlTakePicListener remoteControlTakePicListener) {
		this.remoteControlTakePicListener = remoteControlTakePicListener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// What onCreate registered and posted ends with this instance.
		unregisterReceiver(mBleCallback);
		// Removes every pending runnable of this Handler, which ends all the cycles.
		mHandler.removeCallbacksAndMessages(null);
		mBle.disconnect(mApp.getDevice().getMacAddress());
		// After disconnecting, the service starts itself again, so a new instance runs onCreate
		// and sets up the receiver and cycles anew.
		Intent self=new Intent(this, Service4Ble.class);
		startService(self);
	}

	/**
	 * 初始化需要使用的服务，包括更新一次电量、时间
	 * 
	 * @return 总是 false
	 */
	@Override
	public boolean displayService(ArrayList<BleGattService> services) {

		// Loops through available GATT Services.
		if(services!=null){
			// Maps each known service UUID to its characteristic fields. Fields are never cleared,
			// so a service missing from this list leaves whatever an earlier discovery stored. The
			// method returns false whatever it finds.
			for (BleGattService service : services) {

				String uuid = service.getUuid().toString();
	
				if (uuid.equals("0000180f-0000-1000-8000-00805f9b34fb")) {// 电池服务
	
					// Battery service 180f: level characteristic 2a19.
					batteryCC = service.getCharacteristic(UUID
							.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
			
					} else if (uuid.equals("00001814-0000-1000-8000-00805f9b34fb")) {
					// 同步时间
						timeSyncCC = service.getCharacteristic(UUID
								.fromString("00001524-0000-1000-8000-00805f9b34fb"));
					//UserInfo
						userdataCC = service.getCharacteristic(UUID
								.fromString("00001523-0000-1000-8000-00805f9b34fb"));
						// 2a53 carries both sport data and heart-rate pairs, which mBleCallback
						// tells apart by timing.
						rscMeasurementCC = service
								.getCharacteristic(UUID
										.fromString("00002a53-0000-1000-8000-00805f9b34fb"));
						//记忆数据
						historyCC = service.getCharacteristic(UUID
								.fromString("00001525-0000-1000-8000-00805f9b34fb"));
						//来电信息通知
						callInCC = service.getCharacteristic(UUID
								.fromString("00001526-0000-1000-8000-00805f9b34fb"));
						//闹钟设置
						clockAlarmCC = service.getCharacteristic(UUID
								.fromString("00001527-0000-1000-8000-00805f9b34fb"));
						//推送信息通知
						msgInCC = service.getCharacteristic(UUID
								.fromString("00001528-0000-1000-8000-00805f9b34fb"));
						//远程控制
						findPhoneCC = service.getCharacteristic(UUID
								.fromString("00001529-0000-1000-8000-00805f9b34fb"));
	
	
				} else if (uuid.equals("0000180d-0000-1000-8000-00805f9b34fb")) {
					// 心
					heartRateCC = service.getCharacteristic(UUID
							.fromString(GattAttributes.HEART_RATE_MEASUREMENT));
				} else if (uuid.equals("0000180a-0000-1000-8000-00805f9b34fb")) {
					// 设备信息
					deviceNameCC = service.getCharacteristic(UUID
							.fromString("00002a29-0000-1000-8000-00805f9b34fb"));
				}else if (uuid.equals("00001804-0000-1000-8000-00805f9b34fb")) {//功率
					
					// The TX power and anti-lost characteristic UUIDs come from GattAttributes.
					txPowerCC = service.getCharacteristic(UUID
							.fromString(GattAttributes.TX_POWER_LEVEL));
				}else if (uuid.equals("00001802-0000-1000-8000-00805f9b34fb")) {//防丢器
					
					antilostCC = service.getCharacteristic(UUID
							.fromString(GattAttributes.ANTILOST));
				}
	
			
			}
			// Run on a thread of its own, so the 500, 500 and 1000 ms sleeps (about 2 s in total)
			// do not hold up the main thread. The pauses space out the battery read, the two writes
			// and the notification request. findPhoneCC is still null here if the device did not
			// offer that service.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Battery read first; its value arrives later as a 2a19 broadcast.
					readBattery();
					threadSleep(500);
					// step：2 更新时间
					updateTime();
					threadSleep(500);
					// step：3 更新用户信息
					updateUserData(mApp.getUserInfo());
					threadSleep(1000);
					//打开找手机特征通知
					mBle.requestCharacteristicNotification(mApp.getDevice().getMacAddress(), findPhoneCC);
				}
			}).start();
		}
	
		return false;
	}

	@Override
	public boolean readDeviceName() {
		// No read is issued; the method always returns false.
		return false;
	}

	@Override
	public boolean readHistory() {
		// The history value arrives as a 1525 broadcast, which is only logged.
		return historyCC == null ? false : mBle.requestReadCharacteristic(mApp.getDevice().getMacAddress(),historyCC);
	}

	/**发送来电提醒*/
	@Override
	public boolean sendCallMsg(byte[] callMsg) {
		// Sends at most once every 2,000 ms, and lastSendTime starts at 0, so the first call
		// always goes out. Example: calls at t and t + 1,500 ms send only the first; a call at t +
		// 2,000 ms sends again. A held-back call returns false. The time is taken whether or not
		// the write succeeded.
		boolean result = false;
		if (callInCC != null && (System.currentTimeMillis() - lastSendTime) >= 2000) {
			callInCC.setValue(callMsg);
			result = mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(),
					callInCC, IntegerUtil.bytesToHexString(callMsg));
			lastSendTime = System.currentTimeMillis();
		}
		return result;
		
		
	}
	/**
	 * Time of the last call-alert write, in milliseconds; 0 before the first.
	 */
	long lastSendTime;
	@Override
	public boolean sendSMSmsg(int total) {
		boolean result = false;
		if (msgInCC != null) {
			// Two bytes: 0x01, then the count cast to a byte, so counts above 255 wrap (300
			// becomes 44). No rate limit applies here.
			byte[] msg = { 0x01, (byte)total};
			msgInCC.setValue(msg);
			result = mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(),
					msgInCC, "ble write:" + IntegerUtil.bytesToHexString(msg));
		}
		return result;
	}

	

	
	@Override
	public boolean findDevice(FindDevice fd) {
		boolean result = false;
		// One byte, 0x01 to start the device alert and 0x00 to stop it. The default case returns
		// false.
		if (antilostCC != null) {
			byte[] msg = new byte[1];
			switch (fd) {
			case START:
				msg[0] = 0x01;
				break;
			case STOP:
				msg[0] = 0x00;
				break;
			default:
				return result;
			}
			antilostCC.setValue(msg);
			result = mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(),
					antilostCC, "ble write:" + IntegerUtil.bytesToHexString(msg));
		}
		return result;
	}


	/**
	 * Packs each alarm into 40 characters of '0' and '1', appends them in list order and writes
	 * them as 5 bytes per alarm. A null or empty list still writes a zero-length value. Returns
	 * false when the alarm characteristic is not mapped.
	 */
	@Override
	public boolean setAlarms(List<Alarm> alarms) {
		
		char[] bRetBuffer = new char[0];
		if (alarms != null) {
			for (Alarm alarm : alarms) {
				
				boolean alarmStatus;
				
				// Only the exact text "true" counts as enabled.
				if("true".equals(alarm.getStatus())){
					alarmStatus = true;
				}else{
					alarmStatus = false;
				}
		        // The year is stored as its offset from 2000 in 6 bits; formatString keeps only
		        // the low 6 bits of a larger offset.
		        int year = alarm.getAlarmCalendar().get(Calendar.YEAR)-2000;  
		        String hex =Integer.toBinaryString(year);           //最大值63.占6位
		        
		        String strYear;
		        if(alarmStatus){
		        	strYear = formatString(hex, 6);
		        }else{
		        	// A disabled alarm has every date, time and repeat field set to all ones; only
		        	// its number keeps its value.
		        	strYear = "111111";
		        }
		        int month =alarm.getAlarmCalendar().get(Calendar.MONTH)+1;
		        String hexMouth =Integer.toBinaryString(month);    //最大值15.占4位
		        String strMouth;
		        if(alarmStatus){
		        	strMouth = formatString(hexMouth, 4);
		        }else{
		        	strMouth = "1111";
		        }
		        
		        int day = alarm.getAlarmCalendar().get(Calendar.DAY_OF_MONTH);
		        String hexDay =Integer.toBinaryString(day);      //最大值31.占5位
		        String strDay;
		        if(alarmStatus){
		        	strDay = formatString(hexDay, 5);
		        }else{
		        	strDay = "11111";
		        }
		        
		        // Example: hour 7 becomes "00111", and minute 30 in the next field becomes
		        // "011110".
		        int hour = alarm.getAlarmCalendar().get(Calendar.HOUR_OF_DAY);
		        String  hexHours =Integer.toBinaryString(hour);      //最大值31.占5位
		        String strHours;
		        if(alarmStatus){
		        	strHours = formatString(hexHours, 5);
		        }else{
		        	strHours = "11111";
		        }
		        
		        int minute  =alarm.getAlarmCalendar().get(Calendar.MINUTE);
		        String hexMinunte =Integer.toBinaryString(minute);   //最大值63.占6位
		        String strMinunte;
		        if(alarmStatus){
		        	strMinunte = formatString(hexMinunte, 6);
		        }else{
		        	strMinunte = "111111";
		        }
		        
		        // The number takes 3 bits (0 to 7) and is followed by four zero bits.
		        String hexNo =Integer.toBinaryString(Integer.valueOf(alarm.getNumber()));     //最大值7.占3位
		        String strNo = formatString(hexNo, 3);
		        
		        String Kong = "0000";       //4位
		        
		        // Repeat mask in 7 bits, up to 127.
		        int repeat = Integer.valueOf(alarm.getWeek());
		        String hexRepeats =Integer.toBinaryString(repeat);   //最大值127.占7位
		        String strRepeats;
		        if(alarmStatus){
		        	strRepeats = formatString(hexRepeats, 7);
		        }else{
		        	strRepeats = "1111111";
		        }
		        
		        // 年6位、月4位、日5位、时5位、分6位、序号3位、保留4位、重复7位，共40位
		        String strClent = "" + strYear + strMouth + strDay + strHours + strMinunte +  strNo + Kong + strRepeats;
		        char[] oneAlarm = strClent.toCharArray();  
		        // getMergeBytes builds a new array each time, so the buffer grows by 40 characters
		        // per alarm.
		        bRetBuffer = getMergeBytes(bRetBuffer, oneAlarm);
			}
		}
		
		logger.debug("set alarm:{}|||byte:{}",IntegerUtil.bytesToHexString(getBytes(bRetBuffer)),new String(bRetBuffer));
		
		boolean result;
		if (clockAlarmCC == null) {
			result = false;
		} else if (bRetBuffer.length >= 0) {
			clockAlarmCC.setValue(getBytes(bRetBuffer));
			result = mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(), clockAlarmCC,
					IntegerUtil.bytesToHexString(getBytes(bRetBuffer)));
		} else {
			result = false;
		}
		return result;
		
	}
	
	
	/**
	 * Same packing as the list form, for a single alarm; a null alarm writes a zero-length value.
	 */
	@Override
	public boolean setAlarms(Alarm alarm) {
		
		char[] bRetBuffer = new char[0];
		if (alarm != null) {
				
				boolean alarmStatus;
				
				if("true".equals(alarm.getStatus())){
					alarmStatus = true;
				}else{
					alarmStatus = false;
				}
		        int year = alarm.getAlarmCalendar().get(Calendar.YEAR)-2000;  
		        String hex =Integer.toBinaryString(year);           //最大值63.占6位
		        
		        String strYear;
		        if(alarmStatus){
		        	strYear = formatString(hex, 6);
		        }else{
		        	strYear = "111111";
		        }
		        int month =alarm.getAlarmCalendar().get(Calendar.MONTH)+1;
		        String hexMouth =Integer.toBinaryString(month);    //最大值15.占4位
		        String strMouth;
		        if(alarmStatus){
		        	strMouth = formatString(hexMouth, 4);
		        }else{
		        	strMouth = "1111";
		        }
		        
		        int day = alarm.getAlarmCalendar().get(Calendar.DAY_OF_MONTH);
		        String hexDay =Integer.toBinaryString(day);      //最大值31.占5位
		        String strDay;
		        if(alarmStatus){
		        	strDay = formatString(hexDay, 5);
		        }else{
		        	strDay = "11111";
		        }
		        
		        int hour = alarm.getAlarmCalendar().get(Calendar.HOUR_OF_DAY);
		        String  hexHours =Integer.toBinaryString(hour);      //最大值31.占5位
		        String strHours;
		        if(alarmStatus){
		        	strHours = formatString(hexHours, 5);
		        }else{
		        	strHours = "11111";
		        }
		        
		        int minute  =alarm.getAlarmCalendar().get(Calendar.MINUTE);
		        String hexMinunte =Integer.toBinaryString(minute);   //最大值63.占6位
		        String strMinunte;
		        if(alarmStatus){
		        	strMinunte = formatString(hexMinunte, 6);
		        }else{
		        	strMinunte = "111111";
		        }
		        
		        String hexNo =Integer.toBinaryString(Integer.valueOf(alarm.getNumber()));     //最大值7.占3位
		        String strNo = formatString(hexNo, 3);
		        
		        String Kong = "0000";       //4位
		        
		        int repeat = Integer.valueOf(alarm.getWeek());
		        String hexRepeats =Integer.toBinaryString(repeat);   //最大值127.占7位
		        String strRepeats;
		        if(alarmStatus){
		        	strRepeats = formatString(hexRepeats, 7);
		        }else{
		        	strRepeats = "1111111";
		        }
		        
		        // 年6位、月4位、日5位、时5位、分6位、序号3位、保留4位、重复7位，共40位
		        String strClent = "" + strYear + strMouth + strDay + strHours + strMinunte +  strNo + Kong + strRepeats;
		        char[] oneAlarm = strClent.toCharArray();  
		        bRetBuffer = getMergeBytes(bRetBuffer, oneAlarm);
			
		}
		
		logger.debug("set alarm:{}|||byte:{}",IntegerUtil.bytesToHexString(getBytes(bRetBuffer)),new String(bRetBuffer));
		
		boolean result;
		if (clockAlarmCC == null) {
			result = false;
		} else if (bRetBuffer.length >= 0) {
			clockAlarmCC.setValue(getBytes(bRetBuffer));
			result = mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(), clockAlarmCC,
					IntegerUtil.bytesToHexString(getBytes(bRetBuffer)));
		} else {
			result = false;
		}
		return result;
		
	}
	
	/**
	 * Reads the characters in groups of 8, with the first character as the top bit, so "00000101"
	 * becomes 5. Characters past the last full group are dropped, and 40 characters give 5 bytes.
	 */
	private byte[] getBytes(char[] chars) {
	    int len = chars.length/8;
	    byte[] buffer = new byte[len];
	    
        for (int i = 0; i < len; i++) {
        	for (int j = 7; j >= 0; j--) {
        		byte sum = 0;
        		// j = 0 maps to bit 7 and j = 7 to bit 0.
        		sum = (byte) (chars[i*8+j]=='1'?1:0);
        		if(sum==1){
        			byte bit = (byte) (1<<(7-j));
        			buffer[i] = (byte) (buffer[i]|bit);
        			
        		}
                
			}
        }
        return buffer;
	}
	
	/**
	 * Returns a new array holding A's characters followed by B's; neither input changes.
	 */
	public static char[] getMergeBytes(char[] pByteA, char[] pByteB) {
		int aCount = pByteA.length;
		int bCount = pByteB.length;
		char[] b = new char[aCount + bCount];
		for (int i = 0; i < aCount; ++i)
			b[i] = pByteA[i];
		for (int i = 0; i < bCount; ++i)
			b[aCount + i] = pByteB[i];
		return b;
	}
	
	/**
	 * Left-pads with '0' up to len, or keeps only the last len characters of a longer string.
	 * Examples: ("101", 5) gives "00101"; ("1000110", 6) gives "000110".
	 */
	private String formatString(String format,int len){
		StringBuffer  strRet = new StringBuffer (format);  
        int  formatlen = format.length();  
        if(formatlen <= len)  
        {  
            // Runs len - formatlen times, adding one leading zero each time.
            for(int i = len-1; i >= formatlen; i--)  
            {  
                strRet.insert(0, '0');  
            }  
        }  
        else if(formatlen > len)  
        {  
            strRet.delete(0, formatlen);  
            for (int  i= formatlen-len; i < formatlen; i++)  
                strRet.append(format.charAt(i));  
        }  
        return strRet.toString();  
	}
	
	/**
	 * Writes the bytes from DateUtil.getTodayBytes to the time characteristic; returns false when
	 * it is not mapped.
	 */
	@Override
	public boolean updateTime() {
		
		if(timeSyncCC == null){
			return false;
		}else{
			byte[] todayBytes = DateUtil.getTodayBytes();
			timeSyncCC.setValue(todayBytes);
			return mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(),timeSyncCC, IntegerUtil.bytesToHexString(todayBytes));
		}
	}

	/**
	 * Issues a read only; the level reaches currentBattery and the listener through the 2a19
	 * broadcast.
	 */
	@Override
	public boolean readBattery() {
		return batteryCC == null?false:mBle.requestReadCharacteristic(mApp.getDevice().getMacAddress(),
				batteryCC);
	}

	/**
	 * Turns on notifications, so later level changes arrive as the same broadcasts.
	 */
	@Override
	public boolean updateBattery() {
		return batteryCC == null?false:mBle.requestCharacteristicNotification(mApp.getDevice().getMacAddress(),
				batteryCC);
	}

	/**
	 * Writes 7 bytes: gender flag, age, step length, then height and weight as two bytes each from
	 * IntegerUtil.intTo2Bytes. Nothing is written without a birthday or a mapped characteristic.
	 * The method returns false even after a write.
	 */
	@Override
	public boolean updateUserData(UserInfo userInfo) {
		
		if(userdataCC != null && userInfo!=null){
			/** 用户信息 */
			String gender=userInfo.getGender();
			String b=userInfo.getBirthday();
			if(b!=null){
				// The part of the birthday before the first '-' is read as the birth year for the
				// age. Height and weight must parse as integers.
				String birthday=b.split("-")[0];
				String height=userInfo.getHeight();
				String weight=userInfo.getWeight();
				int stepLen=userInfo.getStepLen().intValue();
				int age=DateUtil.getAge(Integer.valueOf(birthday));
				
				byte[] values=new byte[7];
				
				// The screens store "1" for male and "0" for female; female is sent as 1, anything
				// else, including null, as 0.
				if("0".equals(gender)){//女性
					values[0]=0x01;
				}else{
					values[0]=0x00;
				}
				// Age and step length are cast to single bytes, so values above 127 go out
				// negative.
				values[1]=(byte)age;
				values[2]=(byte)stepLen;
				
				byte[] hBytes=IntegerUtil.intTo2Bytes(Integer.valueOf(height));
				byte[] wBytes=IntegerUtil.intTo2Bytes(Integer.valueOf(weight));
				
				values[3]=hBytes[0];
				values[4]=hBytes[1];
				
				values[5]=wBytes[0];
				values[6]=wBytes[1];
					
				userdataCC.setValue(values);
				
				mBle.requestWriteCharacteristic(mApp.getDevice().getMacAddress(),
						userdataCC, IntegerUtil.bytesToHexString(values));
			}
		}
		
		return false;
	}

	/**
	 * Turns on RSC notifications. On success it sets the flag, tells the listener and starts
	 * another picHrBoData chain. mBleCallback reads heart rate and oxygen from 2a53 packets that
	 * arrive within 3 s of the previous one.
	 */
	@Override
	public boolean startCheckHeartRate() {
		boolean result;
		if (rscMeasurementCC == null) {
			result = false;
		} else {
			result = mBle.requestCharacteristicNotification(mApp.getDevice().getMacAddress(), rscMeasurementCC);
			if (result) {
				isHeartRateChecking = true;
				if (hrBoListener != null)
					hrBoListener.onCheckHBStateChange(true);
				startPickDataPerMinute();
			}
		}
		return result;
	}

	/**
	 * Turns notifications off. The flag and the listener change only on success, but pending
	 * picHrBoData runs are removed whenever the characteristic is mapped. That also stops the 5 s
	 * processing onCreate started, until the next startCheckHeartRate.
	 */
	@Override
	public boolean stopCheckHeartRate() {
		boolean result;
		if (rscMeasurementCC == null) {
			result = false;
		} else {
			result = mBle.requestStopNotification(mApp.getDevice().getMacAddress(), rscMeasurementCC);
			logger.debug("stop notification->heart rate:{}",result);
			if (result) {
				isHeartRateChecking = false;
				if (hrBoListener != null)
					hrBoListener.onCheckHBStateChange(false);
			}
			mHandler.removeCallbacks(picHrBoData);
		}
		return result;
	}

	/**
	 * Posts one picHrBoData run 5 s from now.
	 */
	private void startPickDataPerMinute() {
		mHandler.postDelayed(picHrBoData, HR_CHECK_TIME);
	}
	private void testHrBoData(){
		// Random heart rate 0 to 149 and oxygen 0 to 99. A rate above 127 wraps to a negative
		// byte; 140 becomes -116.
		hrBo = new HRBO((byte) Math.abs(Math.random()*150d),(byte) Math.abs(Math.random()*100d));
	}
	private void testMeasureData(){
		// Each run adds 3 steps, 1 calorie and 2 distance units, sets fixed wake, deep and light
		// sleep values (1,080, 205 and 225) and saves through updateMeasureData.
		MeaSureData data = mApp.getTodayData();
		data.setSteps((data.getSteps()+3));
		data.setCalorie(data.getCalorie()+1);
		data.setDistance(data.getDistance()+2);
		data.setWakeTime(18*60);
		data.setDeepSleepTime(3*65+10);
		data.setLightSleepTime(3*65+30);		
		updateMeasureData(data);
	}
	@Override
	public boolean startCheckBloodOxygen() {
		// Oxygen comes in the same packets as heart rate, so both checks share one notification.
		return startCheckHeartRate();
	}

	@Override
	public boolean stopCheckBloodOxygen() {
		return stopCheckHeartRate();
	}

	@Override
	public boolean startNotifyRSCMeasurement() {
		// Neither RSC notify method issues anything; both return false.
		return false;
	}

	@Override
	public boolean stopNotifyRSCMeasurement() {
		return false;
	}

	@Override
	public boolean readRSCMeasurement() {
		boolean result;
		if (rscMeasurementCC == null) {
			result = false;
		} else {
			result = mBle.requestReadCharacteristic(mApp.getDevice().getMacAddress(), rscMeasurementCC);
			logger.debug("read->rsc measurement:{}",result);
			updateDeviceStatus(result);
		}
		return result;
	}

	public class LocalBinder extends Binder {
		/**
		 * Lets a bound client call this service's methods directly.
		 */
		public Service4Ble getService() {
			return Service4Ble.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return mBinder;
	}

	public void setOnDataChangeListener(OnDataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	public BatteryLevel getCurrentBattery() {

		return currentBattery;
	}

	/**
	 * An interruption is printed and ignored, so the discovery thread keeps going.
	 */
	private void threadSleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解除配对
	 * 
	 * @param device
	 * 
	 *            蓝牙设备
	 */
	private void unpairDevice(BluetoothDevice device) {
		// Calls BluetoothDevice.removeBond by reflection; any failure is printed and ignored.
		Method m;
		try {
			m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when the user is logged in and the device state equals
	 * BluetoothProfile.STATE_DISCONNECTED. It first removes any system bond with the device's
	 * address. Then an existing GATT object reconnects, or else the SDK opens a new connection.
	 * The state stays connecting until the gatt_connected broadcast marks it connected.
	 */
	public void connectDevice() {
		DeviceInfo device = mApp.getDevice();
		if (null == device) {
			return;
		}
		String address = device.getMacAddress();
		boolean isLogin = mApp.sp.getBoolean("is_login", false);
		if (isLogin
				&& device.getCurrent_state() == BluetoothProfile.STATE_DISCONNECTED) {
			if (address == null) {
				return;
			}
			BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter btAdapter = bm.getAdapter();
			Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
			for (BluetoothDevice bd : bondedDevices) {
				if (bd.getAddress().equals(address)) {
					unpairDevice(bd);
					logger.info("解除绑定成功！");
				}
			}

			// mBle is fetched again if still null; without it there is nothing to connect through.
			if (mBle == null) {
				mBle = mApp.getBle();
				if (mBle == null) {
					return;
				}
			}
			bluetoothGatt = mBle.getBluetoothGatt(mApp.getDevice()
					.getMacAddress());
			// 判断是否已有 GATT 连接对象
			if (bluetoothGatt == null) {
				mApp.getBle().requestConnect(address);
			} else {
				bluetoothGatt.connect();
			}
			mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_CONNECTING);
			if (dataChangeListener != null)
				dataChangeListener.onConnectStateChange(mApp.getDevice());
		}
	}

	private void startAutoConnect() {
		// One attempt 20 s from now; autoConnectEngine keeps posting further ones.
		mHandler.postDelayed(autoConnectEngine, AUTO_CONNECT_CHECK_TIME);
	}

	public void stopAutoConnect() {
		mHandler.removeCallbacks(autoConnectEngine);
	}

	public void startUpdateMeasurement() {
	}

	public void stopReadMeasurement() {
		mHandler.removeCallbacks(autoReadSportMeasurement);
	}

	/***
	 * 检测设备状态，如果连接在线，则更新当前状态为在线状态
	 * 
	 * @param isConnect true == 在线 false == 离线
	 */
	private void updateDeviceStatus(boolean isConnect) {
		// readRSCMeasurement calls this, so a failed read counts as a lost connection.
		if (!isConnect) {
			mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_DISCONNECTED);
			if (dataChangeListener != null)
				dataChangeListener.onConnectStateChange(mApp.getDevice());
		} else {
			mApp.getDevice().setCurrent_state(DeviceInfo.BLE_STATE_CONNECTED);
		}
	}

	/***
	 * 开启防丢器检测
	 */
	public void startAntiLost() {

		// The first RSSI read comes after 2,000 ms, and antiLostEngine posts the later ones. A
		// call while a chain is pending adds a second chain; stopAntiLost removes all.
		mHandler.postDelayed(antiLostEngine, 2000);
	}

	/***
	 * 停止防丢器检测
	 */
	public void stopAntiLost() {
		mHandler.removeCallbacks(antiLostEngine);
	}

	/***
	 * 播放声音
	 */
	public void startAlert() {
		// Does nothing while a player is already playing. Otherwise it loops the default ringtone
		// on the ring stream and starts vibration, each in its own try, so a failed player still
		// vibrates. With pattern {800, 150, 400, 130} and repeat index 2, the phone waits 800 ms
		// and vibrates 150 ms, then repeats 400 ms off and 130 ms on until cancelled.
		if (null == mMediaPlayer || !mMediaPlayer.isPlaying()) {
			try {
				Uri alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(mApp, alert);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 开启振动模式
			try {
				vibrator = (Vibrator) mApp
						.getSystemService(Service.VIBRATOR_SERVICE);

				long[] pattern = { 800, 150, 400, 130 }; // OFF/ON/OFF/ON...
				vibrator.vibrate(pattern, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/***
	 * 关闭声音
	 */
	public void stopAlert() {
		// Stops the player and cancels vibration in separate tries, so one failure does not skip
		// the other; the vibrator reference is then cleared.
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (null != vibrator) {
				vibrator.cancel();
				vibrator = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示通知栏
	 * 
	 * @param id
	 *            消息id
	 * @param notificationBuilder
	 *            通知构建器
	 */
	public void notifyNotification(int id, Notification.Builder notificationBuilder) {
		// Sets all defaults, the vibration pattern and the current time, then posts under id. A
		// later call with the same id replaces the earlier notification, so repeated disconnects
		// show one entry.
		NotificationManager manger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
		notificationBuilder.setVibrate(new long[] { 800, 150, 400, 130 });
		notificationBuilder.setWhen(System.currentTimeMillis());
		
		manger.notify(id, notificationBuilder.build());
	}

	private RequestQueue requestQueue;

	/**
	 * Posts to Const.url with the message as the form parameter "data". Volley calls getParams
	 * when it builds the body and delivers the reply to the given listeners.
	 */
	public void sendHttpPost(final String msg,
			Response.Listener<String> responseListener,
			Response.ErrorListener errorListener) {

		Request<String> request = new StringRequest(Request.Method.POST,
				Const.url, responseListener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("data", msg);
				logger.debug("http request msg:{}", msg);
				return params;
			}
		};
		requestQueue.add(request);

	}

	/**
	 * Same request as the form above, with the shared listeners.
	 */
	public void sendHttpPost(final String msg) {

		Request<String> request = new StringRequest(Request.Method.POST,
				Const.url, responseListener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();

				params.put("data", msg);
				logger.debug("http request msg:{}", msg);
				return params;
			}
		};
		requestQueue.add(request);

	}

	/**
	 * 请求体错误监听器
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		// Failures are only logged at trace level; nothing here retries.
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			logger.trace("http data-->request err!!volleyError:{}",
					volleyError);
		}
	};
	/**
	 * 数据处理回调函数
	 */
	Response.Listener<String> responseListener = new Response.Listener<String>() {

		// Parses the reply into a Command, then switches on its command code and on its status;
		// only SUCCESS replies change anything. This one listener serves the bind, diagnose and
		// upload requests.
		@Override
		public void onResponse(String msg) {// 响应信息

			logger.trace("http data-->response:{}", msg);

			Command command = new Gson().fromJson(msg, Command.class);
			CMD cmd = CMD.getInstance(command.getCommand());
			Parameter parameter = command.getParameter();
			Status status = command.getStatus();
			Status.Code statusC = Status.Code.getInstance(status.getCode());
			

			switch (cmd) {

			case DIAGNOSE_MSG_RESPONSE:
				switch (statusC) {
				case SUCCESS:
					UserInfo user = parameter.getUser();
					DiagnoseAdvice advice = user.getDiagnose();
					// The advice the server returns is stored locally, and the listener is told.
					diagnoseDao.insert(advice);
					if (diagnoseDataChangeListener != null)
						diagnoseDataChangeListener.onDiagnoseDataChange();
					break;
				default:
					break;
				}

				break;
			case MEASUREMENT_DATA_UPLOAD_RESPONSE:
				switch (statusC) {
				case SUCCESS:
					// Marks the list captured by the latest uploadHeathData call. If a newer
					// upload replaced uploadData before this response arrived, the newer list is
					// the one marked. The rows went out with their day as text; it turns back
					// into the day's millis that finds each row.
					for (MeaSureData data : uploadData) {
						data.updateDate();
					}
					mApp.measureDataDao.setIsDataUploaded(uploadData, true);
					break;
				default:
					break;
				}

				break;
			case MEASUREMENT_DATA_DOWNLOAD_RESPONSE:
				switch (statusC) {
				case SUCCESS:
					logger.trace(
							"http data-->measure data download success!!response:{}",
							msg);

					UserInfo user = parameter.getUser();
					if (user != null) {
						List<MeaSureData> measureDatas = user.getMeasureDatas();
						// Each downloaded record's date is recomputed before it is used, together
						// with the user's registration ID, as the key. Only days without a row are
						// asked for, so a day is stored as a new row unless it has one by now.
						for (MeaSureData data : measureDatas) {
							data.setUserID(user.getRegID());
							data.updateDate();
							String whereClause = "userID=? and date=?";
							String[] whereValues = { user.getRegID(),
									Long.valueOf(data.getlDate()).toString() };
							if (mApp.measureDataDao.isExist(whereClause, whereValues)) {
								mApp.measureDataDao.update(data, whereClause,
										whereValues);
							} else {
								mApp.measureDataDao.insert(data);
							}
						}
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}

		}
	};

	public void startUploadHeathData() {
		// The first upload happens one hour after this call.
		mHandler.postDelayed(uploadHeathData, UPLOAD_TIME);
	}

	private Runnable uploadHeathData = new Runnable() {

		@Override
		public void run() {

			// Uploads, then schedules the next upload one hour later.
			uploadHeathData();

			startUploadHeathData();
		}
	};
	
	/**
	 * The list sent by the latest upload, kept so the success reply can mark those rows. upload
	 * holds the same objects, so the changes below also apply to this list.
	 */
	private List<MeaSureData> uploadData = null;
	/**
	 * Sends every row of the user not yet marked uploaded; an empty result still sends a request
	 * with an empty list.
	 */
	@Override
	public void uploadHeathData() {

		List<MeaSureData> upload = new ArrayList<MeaSureData>();
		UserInfo userInfo = mApp.getUserInfo();
		// Nobody is logged in to the main app: there is no one to upload for.
		if (userInfo == null) {
			return;
		}
		uploadData = mApp.measureDataDao.getData(userInfo.getRegID(), false);
		for (int i = 0; i < uploadData.size(); i++) {
			MeaSureData data = uploadData.get(i);
			data.updateDateStr();
			// 上传时清空
			data.setCreationTime(null);
			data.setUpdateTime(null);
			upload.add(data);
		}
		UserInfo user = new UserInfo();
		user.setRegID(userInfo.getRegID());
		user.setMobileNo(userInfo.getMobileNo());
		user.setMeasureDatas(upload);
		String msg = new Command(
				CMD.MEASUREMENT_DATA_UPLOAD_REQUEST.getCode(), new Parameter(
						user)).msgToJson();
		sendHttpPost(msg, responseListener, errorListener);
	}
	public void setDiagnoseDataChangeListener(
			OnDiagnoseDataChangeListener diagnoseDataChangeListener) {
		this.diagnoseDataChangeListener = diagnoseDataChangeListener;
	}

	/**
	 * Writes advice on yesterday's steps and distance to the local table. Yesterday's row is found
	 * by today's start minus Const.dayMs, written as text. Steps count as met when they reach the
	 * target: 5,200 steps against 5,000 is met, 4,999 is not.
	 */
	public void yesterdayTargetChecking() {
		// 用户是否达到目标

		UserInfo userInfo = mApp.getUserInfo();

		if (userInfo == null) {
			return;
		}
		
		Long yesterday = (DateUtil.getToadyStartTime() - Const.dayMs);
		MeaSureData yData = mApp.measureDataDao.getDailyData(
				userInfo.getRegID(), yesterday.toString());

		// test
		if (isTestTargetComplete) {
			if (yData == null) {
				yData = new MeaSureData();
			}
			yData.setSteps((int) (Math.random()*1000));
			yData.setStepTarget(5000);
			yData.setDistance(100);
		}
		// 数据存在
		if (yData != null) {
			String birthday = mApp.getUserInfo().getBirthday();
			Diagnose.AGE_PHASE ap = Diagnose.AGE_PHASE.ADULT;
			if (birthday != null) {
				ap = Diagnose.AGE_PHASE.age2agePhase(DateUtil.getAge(birthday));
			}
			DiagnoseAdvice diagnoseAdvice = new DiagnoseAdvice();
			diagnoseAdvice.setUserId(userInfo.getRegID());
			diagnoseAdvice.setTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
			// 步数目标
			boolean isComplete = yData.getSteps() >= yData.getStepTarget() ? true
					: false;
			if (isComplete) {
				diagnoseAdvice.setGeneral("步数达标");
				diagnoseAdvice.setDiagnoseType(""
						+ Diagnose.DIAGNOSE_TYPE.STEP.getType());
				diagnoseAdvice.setValue(yData.getSteps() + "");
				diagnoseAdvice.setDetail("昨天您设置的目标步数为"
						+ yData.getStepTarget() + "，当前已完成目标。生命在于运动请再接再厉！");
			} else {
				diagnoseAdvice.setGeneral("步数未达标");
				diagnoseAdvice.setDiagnoseType(""
						+ Diagnose.DIAGNOSE_TYPE.STEP.getType());
				diagnoseAdvice.setValue(yData.getSteps() + "");
				diagnoseAdvice.setDetail("昨天您设置的目标步数为"
						+ yData.getStepTarget() + "，当前未完成目标。"
						+ "生命在于运动，坚持就是胜利！");
			}

			diagnoseDao.insert(diagnoseAdvice);
			// 走路距离
			boolean isDistanceC = false;
			int distance = yData.getDistance();
			// Gender must be numeric text, and 1 picks the first threshold in each case.
			int gender = Integer.valueOf(userInfo.getGender());
			int value = 0;
			// Distance thresholds: aged 2,000 for either gender; adult 5,000 for gender 1,
			// otherwise 4,000; under age 2,500 for gender 1, otherwise 2,000. Example: an adult
			// with gender 0 and distance 3,500 gets a distance advice naming 4,000.
			switch (ap) {
			case AGED_PEOPLE:
				if (1 == gender) {
					isDistanceC = distance >= 2000 ? true : false;
					value = 2000;
				} else {
					isDistanceC = distance >= 2000 ? true : false;
					value = 2000;
				}
				break;
			case ADULT:
				if (1 == gender) {
					isDistanceC = distance >= 5000 ? true : false;
					value = 5000;
				} else {
					isDistanceC = distance >= 4000 ? true : false;
					value = 4000;
				}
				break;
			case UNDER_AGE:
				if (1 == gender) {
					isDistanceC = distance >= 2500 ? true : false;
					value = 2500;
				} else {
					isDistanceC = distance >= 2000 ? true : false;
					value = 2000;
				}
				break;
			default:
				break;
			}

			// The step advice object is reused, with its type, summary, value and detail replaced.
			if (!isDistanceC) {
				diagnoseAdvice.setGeneral("距离未达标");
				diagnoseAdvice.setDiagnoseType(""
						+ Diagnose.DIAGNOSE_TYPE.DISTANCE.getType());
				diagnoseAdvice.setValue(yData.getDistance() + "");
				diagnoseAdvice.setDetail("医学建议您每日最佳行走距离为" + value);
				// Inserted as a row of its own; the step advice's row stays as it is.
				diagnoseDao.insert(diagnoseAdvice);
			}
			// The listener is told once, after the inserts.
			if (diagnoseDataChangeListener != null)
				diagnoseDataChangeListener.onDiagnoseDataChange();

		}
	}
	/**
	 * Values for findDevice: START writes 0x01 and STOP writes 0x00 to the anti-lost
	 * characteristic.
	 */
	enum FindDevice {
		START, STOP
	};
}
