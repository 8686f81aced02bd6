/*
 * Sets up shared app state at start: preferences, the DAO objects, the UI locale, bindings to the
 * two BLE services and push registration. It then loads the last 30 days of measurement records on
 * a worker thread. onCreate builds sp and the DAOs before initMeaSureData, since the loader thread
 * reads both. Days with no stored record are collected into nullData and sent to the server as one
 * download request through Service4Ble. Either the loader thread or the Service4Ble bind callback
 * sends it, whichever finds sBle bound and the list ready. Other screens read the cached user,
 * target, device and today's record through the lazy getters here.
 */
package com.alnevan.aktwear;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alnevan.aktwear.ble.Service4Ble;
import com.alnevan.aktwear.db.dao.AlarmInfoDao;
import com.alnevan.aktwear.db.dao.AlarmInfoDaoImp;
import com.alnevan.aktwear.db.dao.DeviceInfoDaoImp;
import com.alnevan.aktwear.db.dao.MeasureDataDao;
import com.alnevan.aktwear.db.dao.MeasureDataDaoImp;
import com.alnevan.aktwear.db.dao.TargetInfoDao;
import com.alnevan.aktwear.db.dao.TargetInfoDaoImp;
import com.alnevan.aktwear.db.dao.UserInfoDaoImp;
import com.alnevan.aktwear.db.vo.CMD;
import com.alnevan.aktwear.db.vo.Command;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.MeaSureData;
import com.alnevan.aktwear.db.vo.Parameter;
import com.alnevan.aktwear.db.vo.TargetInfo;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.util.DateUtil;
import com.alnevan.aktwear.util.Language;
import com.alnevan.aktwear.util.LanguageConfig;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.IBle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MApp extends Application {

	/**
	 * Milliseconds in one day, 86,400,000, which fits in an int; products with a day count are
	 * cast to long before multiplying.
	 */
	public static final int A_DAY = 24 * 60 * 60 * 1000;

	/**
	 * Shared month-day hour:minute formatter used by formatDateTime.
	 */
	public final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public TargetInfoDao targetDao;
	public DeviceInfoDaoImp deviceDao;
	public MeasureDataDao measureDataDao;
	public AlarmInfoDao alarmInfoDao;
	public SharedPreferences sp;
	public SharedPreferences.Editor spEditor;
	public Language language;

	private IBle mBle;
	private BleService mService;
	private volatile Service4Ble sBle;
	private DeviceInfo mDevice;
	private UserInfo userInfo;
	private TargetInfo targetInfo;
	private MeaSureData todayData;
	UserInfoDaoImp userInfodao;
	/**
	 * Set by the first downloadMeasureData call; the loader thread checks it, so rerunning
	 * initMeaSureData does not send the request again, while the bind callback ignores it.
	 */
	private boolean isDownload = false;
	public int agePhase;
	/**
	 * Optional listener, called on the loader thread rather than the main thread once the list and
	 * nullData are filled.
	 */
	private OnDataInitialComplete initialComplete;

	public interface OnDataInitialComplete {
		void initialDone();
	}

	/**
	 * Returns the live list, ordered oldest first with today last; the loader thread clears and
	 * refills it in place, so a caller's reference stays current but may change under it.
	 */
	public List<MeaSureData> getMeaSureDataList() {
		return meaSureDataList;
	}

	private List<MeaSureData> meaSureDataList = new ArrayList<MeaSureData>();

	/**
	 * isDownload is set even when nothing is sent or sBle is not bound yet. The bind callback in
	 * sbConnection does not check isDownload and sends when nullData is non-empty. The loader
	 * thread and the bind may both get here: a sent list is emptied, so the days go out once.
	 */
	private synchronized void downloadMeasureData() {
		isDownload = true;
		if (nullData.size() > 0) {
			Command cmd;
			UserInfo user = new UserInfo();
			user.setRegID(getUserInfo().getRegID());
			user.setMeasureDatas(nullData);
			// The request carries only the user's regID and the placeholder records, which hold
			// just a user ID and a date.
			cmd = new Command(CMD.MEASUREMENT_DATA_DOWNLOAD_REQUEST.getCode(), new Parameter(user));
			// When sBle is unbound the days stay in nullData, and the bind callback sends them
			// later.
			if (sBle != null) {
				sBle.sendHttpPost(cmd.msgToJson());
				nullData = new ArrayList<MeaSureData>();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The same preferences hold the server URL, language, current user and device address read
		// elsewhere in this class.
		sp = getSharedPreferences("ANKATER", Context.MODE_PRIVATE);
		spEditor = sp.edit();
		// A server URL saved in preferences overrides the built-in default before any request is
		// made.
		Const.url = sp.getString(Const.SERVER_URL, Const.url);
		targetDao = new TargetInfoDaoImp(this);
		deviceDao = new DeviceInfoDaoImp(this);
		measureDataDao = new MeasureDataDaoImp(this);
		alarmInfoDao = new AlarmInfoDaoImp(this);
		userInfodao = new UserInfoDaoImp(this);

		initLanguage();
		initService();
		initMeaSureData();
		initJPush();
	}

	private void initJPush() {
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this.getApplicationContext());
	}

	public void initMeaSureData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Clearing first lets a repeated call rebuild the window instead of appending
				// duplicates.
				meaSureDataList.clear();
				// Filled apart and published whole, so a download started by the service binding
				// never reads the list while this thread is still adding to it.
				List<MeaSureData> missing = new ArrayList<MeaSureData>();
				long today = DateUtil.getToadyStartTime();
				UserInfo userInfo = getUserInfo();
				if (userInfo != null) {
					// Records are looked up by regID and by the day's start time in milliseconds,
					// written as a decimal string.
					todayData = measureDataDao.getDailyData(userInfo.getRegID(), Long.valueOf(today).toString());
					// Today's row is created and stored at once with the current targets, so later
					// updates have a row to write to.
					if (todayData == null) {
						todayData = new MeaSureData(userInfo.getRegID(), DateUtil.getToadyStartTime());
						todayData.setStepTarget(getTargetInfo().getStep());
						todayData.setCalorieTarget(getTargetInfo().getCalories());
						todayData.setDistanceTarget(getTargetInfo().getDistance());
						measureDataDao.insert(todayData);
					}
					// Each stored day is inserted at the front, so after the loop the list runs
					// oldest first and ends with today.
					meaSureDataList.add(0, todayData);
					// Days 1 to 29 before today, which with today make a 30-day window.
					for (int i = 1; i < 30; i++) {
						// The cast matters: for i = 29, 29 * 86,400,000 = 2,505,600,000, above the
						// int maximum of 2,147,483,647, so an int product would wrap.
						long tempTime = today - (long) A_DAY * i;
						MeaSureData dailyData = measureDataDao.getDailyData(userInfo.getRegID(), Long.valueOf(tempTime).toString());
						// A day with no record becomes a placeholder to request from the server;
						// it is not shown in the list.
						if (dailyData == null) {
							dailyData = new MeaSureData(getUserInfo().getRegID());
							dailyData.setlDate(tempTime);
							dailyData.updateDateStr();
							missing.add(dailyData);
						} else {
							dailyData.updateDate();
							meaSureDataList.add(0, dailyData);
						}
					}
					nullData = missing;
					if (initialComplete != null) {
						initialComplete.initialDone();
					}
					if (!isDownload) {
						downloadMeasureData();
					}
				}

			}
		}).start();
	}

	public void setInitialComplete(OnDataInitialComplete initialComplete) {
		this.initialComplete = initialComplete;
	}

	/**
	 * Creates a blank record for the current user when none is loaded. A record kept past midnight
	 * stays yesterday's: the new day gets its own row, stored as initMeaSureData stores one.
	 */
	public MeaSureData getTodayData() {
		long today = DateUtil.getToadyStartTime();
		if (todayData != null && todayData.getlDate() != today) {
			String regID = todayData.getUserID();
			todayData = measureDataDao.getDailyData(regID, Long.valueOf(today).toString());
			if (todayData == null) {
				todayData = new MeaSureData(regID, today);
				todayData.setStepTarget(getTargetInfo().getStep());
				todayData.setCalorieTarget(getTargetInfo().getCalories());
				todayData.setDistanceTarget(getTargetInfo().getDistance());
				measureDataDao.insert(todayData);
			}
			// Appended at the end, after yesterday, which keeps the oldest-first order the loader
			// built.
			meaSureDataList.add(todayData);
		}
		if (todayData == null) {
			if (userInfo == null) {
				return null;
			} else {
				// This fallback record exists only in memory; it is neither stored nor added to
				// the list.
				todayData = new MeaSureData(userInfo.getRegID());
			}
		}
		// The date is reset to today's start on every call, so a record created without a date
		// also gets one.
		todayData.setlDate(today);
		return todayData;
	}

	public void setTodayData(MeaSureData todayData) {
		this.todayData = todayData;
	}

	/**
	 * Both binds are asynchronous, so getBle and getsBle return null until the matching
	 * onServiceConnected has run.
	 */
	private void initService() {
		Intent bindIntent = new Intent(this, BleService.class);
		bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		Intent service4Ble = new Intent(this, Service4Ble.class);
		bindService(service4Ble, sbConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Maps the chosen language to a Locale; a language with no case here leaves the current locale
	 * unchanged.
	 */
	private void initLanguage() {
		language = getLanguage();
		switch (language) {
		case en:
			LanguageConfig.setLanguage(this, Locale.ENGLISH);
			break;
		case zh_TW:
			LanguageConfig.setLanguage(this, Locale.TRADITIONAL_CHINESE);
			break;
		case zh:
		case zh_CN:
			LanguageConfig.setLanguage(this, Locale.SIMPLIFIED_CHINESE);
			break;
		case fr:
			LanguageConfig.setLanguage(this, Locale.FRENCH);
			break;
		case de:
			LanguageConfig.setLanguage(this, Locale.GERMAN);
			break;
		case es:
			// Spanish has no Locale constant, so it is built from its language code.
			LanguageConfig.setLanguage(this, new Locale("es"));
			break;
		default:
			break;
		}
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// If the binder is not BleService's local binder, the device cannot run the BLE
			// service: the user sees a notice and the process exits.
			try {
				mService = ((BleService.LocalBinder) rawBinder).getService();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(MApp.this, getString(R.string.device_not_suport), Toast.LENGTH_LONG).show();
				System.exit(0);
			}
			mBle = mService.getBle();
			if (mBle != null) {
				// Turns Bluetooth on without asking when the adapter is off.
				if (!mBle.adapterEnabled()) {
					BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					bm.getAdapter().enable();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	private final ServiceConnection sbConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			try {
				sBle = ((Service4Ble.LocalBinder) rawBinder).getService();
				// Covers the case where the loader thread finished first, found sBle null and left
				// the missing days in nullData.
				if (nullData.size() > 0) {
					downloadMeasureData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(0);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// After a disconnect, downloadMeasureData keeps the days in nullData instead of
			// sending them.
			sBle = null;
		}
	};

	/**
	 * Placeholder records for days with no stored data; volatile because the loader thread
	 * publishes it and the main-thread bind callback reads it.
	 */
	private volatile List<MeaSureData> nullData = new ArrayList<MeaSureData>();

	/**
	 * Loaded from the DAO with the regID saved under "current_user" and then cached; a null result
	 * is tried again on the next call.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = userInfodao.getUser(sp.getString("current_user", null));
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * A stored choice wins. With none, the system locale's language is matched, and when it
	 * matches nothing, simplified Chinese is chosen and saved so later calls take the stored path.
	 */
	public Language getLanguage() {
		Language language;
		String lan = sp.getString(Const.LANGUAGE, null);
		if (lan == null) {
			// 系统语言
			Configuration configuration = Resources.getSystem().getConfiguration();
			language = Language.getSpecificLanguage(configuration.locale.getLanguage());
			// 无匹配语言时设置默认语言
			if (language == null) {
				sp.edit().putString(Const.LANGUAGE, Language.zh_CN.value).commit();
				language = Language.zh_CN;
			}
		} else {
			language = Language.getSpecificLanguage(lan);
		}
		return language;
	}

	public IBle getBle() {
		return mBle;
	}

	public void setBle(IBle mBle) {
		this.mBle = mBle;
	}

	public Service4Ble getsBle() {
		return sBle;
	}

	/**
	 * Looked up by the address that setDevice saved, then cached for later calls.
	 */
	public DeviceInfo getDevice() {
		if (mDevice == null) {
			mDevice = new DeviceInfo();
			String address = sp.getString("device_address", null);
			if (address == null)
				return null;
			mDevice = deviceDao.getDeviceInfoByAddress(address);
		}
		return mDevice;
	}

	/**
	 * The address is saved only for a device with a name, so a nameless device is kept for this
	 * process but is not restored on the next start.
	 */
	public void setDevice(DeviceInfo d) {
		mDevice = d;
		if (d.getDeviceName() != null)
			spEditor.putString("device_address", d.getMacAddress()).commit();
		mDevice = d;
	}

	/**
	 * Relies on userInfo already being loaded by getUserInfo or setUserInfo; it does not load the
	 * user itself and returns null until then.
	 */
	public TargetInfo getTargetInfo() {
		if (userInfo == null) {
			return null;
		}
		if (targetInfo == null) {
			targetInfo = targetDao.getTargetInfo(userInfo.getRegID());
		}
		return targetInfo;
	}

	public void setTargetInfo(TargetInfo targetInfo) {
		this.targetInfo = targetInfo;
	}

	/**
	 * Zero is treated as no time and gives an empty string rather than the epoch.
	 */
	public String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Writes the cached targetInfo, so the caller changes it through getTargetInfo or
	 * setTargetInfo first.
	 */
	public void updateTarget() {
		targetDao.updateTarget(targetInfo);
	}

	/**
	 * Boundaries for getSleepQuality, in the same unit as its sleepTime argument.
	 */
	int good = 360;
	int perfect = 420;
	int tooMuch = 540;

	/**
	 * Traced by value: 300 gives not good, 400 good and 480 perfect; 600 fails the first three
	 * tests and is caught by sleepTime > perfect, so too little and too much sleep share one
	 * message.
	 */
	public String getSleepQuality(int sleepTime) {
		if (sleepTime < good) {
			return getString(R.string.sleep_quality_not_good);
		} else if (sleepTime >= good && sleepTime < perfect) {
			return getString(R.string.sleep_quality_good);
		} else if (sleepTime >= perfect && sleepTime < tooMuch) {
			return getString(R.string.sleep_quality_perfect);
		} else if (sleepTime > perfect) {
			return getString(R.string.sleep_quality_not_good);
		}
		return null;
	}
}
