/*
 * Settings tab: a list of rows, each opening another screen, with the account row showing the
 * signed-in user's avatar, nickname and mobile number. onCreateView binds the rows and routes
 * their clicks to onClick. onResume refreshes the account row every time, taking the avatar from
 * the external cache or downloading it into that cache. Most clicks start an activity and then
 * finish the host activity. The update button instead runs a Baidu auto-update check behind a
 * progress dialog, and one of the two callbacks dismisses that dialog. Logging out clears the
 * stored login flags and the app's cached user and target data before opening the login screen.
 */
package com.alnevan.aktwear.bottomtabbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;
import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.alnevan.aktwear.ui.SettingItemLL;
import com.alnevan.aktwear.util.ActivityUtil;
import com.alnevan.aktwear.util.FileUtil;
import com.alnevan.aktwear.view.AlarmActivity;
import com.alnevan.aktwear.view.AntiLost;
import com.alnevan.aktwear.view.CameraActivity;
import com.alnevan.aktwear.view.LanguageSetting;
import com.alnevan.aktwear.view.LoginActivity;
import com.alnevan.aktwear.view.TargetSetting;
import com.alnevan.aktwear.view.UpdateUserInfoActivity;
import com.alnevan.aktwear.view.WatchModelSelectActivity;

import java.io.File;

@SuppressLint("ValidFragment")
public class SettingFragment extends Fragment implements View.OnClickListener{

	private SettingItemLL setAccount;
	private SettingItemLL setTarget;
	private SettingItemLL setAlarm;
	private SettingItemLL setAntiLost;
	private SettingItemLL setLanguage;
	private SettingItemLL setCamera;
	private SettingItemLL phoneAlert;
	private SettingItemLL smsAlert;
	private SettingItemLL calendar;
	private SettingItemLL otherAlert;
	private SettingItemLL newDeviceBtn;
	private Button exitBtn;
	private Button updateBtn;
	
	/**
	 * A new dialog is made on each update check; it is closed by the no-update branch below or by
	 * MyUICheckUpdateCallback once the SDK's update UI finishes.
	 */
	private ProgressDialog dialog;

	private MApp mApp;
	private String profilePath;
	private Handler mHandler = new Handler();
	/**
	 * If the SDK reports update information of either kind, control passes to its update UI and
	 * the dialog stays open until onCheckComplete; otherwise a toast is shown and the dialog is
	 * closed here.
	 */
	private CPCheckUpdateCallback updateCheckCallBack = new CPCheckUpdateCallback() {
		
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo,AppUpdateInfoForInstall appUpdateInfoForInstall) {
			if(appUpdateInfo != null || appUpdateInfoForInstall != null) {
				BDAutoUpdateSDK.asUpdateAction(getActivity(), new MyUICheckUpdateCallback());					
			}else {
				Toast.makeText(getActivity(), getString(R.string.no_update), Toast.LENGTH_SHORT).show();				
				dialog.dismiss();
			}
		}
	};
	
	String nickName;
	// fragment的构造函数（必须）
	public SettingFragment(){
	}
	//创建并返回fragment
	public static SettingFragment newInstance(){
		return new SettingFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across recreation of the activity, so fields such as `mApp` and
		// `nickName` survive; the views are still rebuilt in onCreateView.
		setRetainInstance(true); 
		// Traces lifecycle steps to standard output, as onInflate, onSaveInstanceState and
		// onCreateView do.
		System.out.println("onCreate");
	};
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		System.out.println("onInflate");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		System.out.println("onSaveInstanceState");
		
	}
	//创建Fragement视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		System.out.println("onCreateView");
		// onResume and onClick both use `mApp`, so they rely on the view having been created
		// first.
		mApp = (MApp) this.getActivity().getApplication();
		
		View view =  inflater.inflate(R.layout.fragment_setting, container, false);

		setAccount = (SettingItemLL)view.findViewById(R.id.kv_set_account);
		setTarget = (SettingItemLL)view.findViewById(R.id.kv_set_target);
		setAlarm = (SettingItemLL)view.findViewById(R.id.kv_set_alarm);
		setAntiLost = (SettingItemLL)view.findViewById(R.id.kv_lost);
		setLanguage = (SettingItemLL)view.findViewById(R.id.kv_language);
		setCamera = (SettingItemLL)view.findViewById(R.id.kv_camera);
		newDeviceBtn = (SettingItemLL)view.findViewById(R.id.btn_bind_new_device);
		exitBtn = (Button)view.findViewById(R.id.btn_exit);
		updateBtn = (Button)view.findViewById(R.id.btn_update);
		
		phoneAlert = (SettingItemLL)view.findViewById(R.id.kv_phone_alert);
		// Each alert row carries a string tag as a key; this fragment registers no click listener
		// for these four rows.
		phoneAlert.setTag("IS_PHONE_ALERT");
		smsAlert = (SettingItemLL)view.findViewById(R.id.kv_sms_alert);
		smsAlert.setTag("IS_SMS_ALERT");
		calendar = (SettingItemLL)view.findViewById(R.id.kv_calendar_alert);
		calendar.setTag("IS_CALENDER_ALERT");
		otherAlert = (SettingItemLL)view.findViewById(R.id.kv_other_alert);
		otherAlert.setTag("IS_OTHER_MSG_ALERT");
	
		setAccount.setOnClickListener(this);
		setTarget.setOnClickListener(this);
		setAlarm.setOnClickListener(this);
		setAntiLost.setOnClickListener(this);
		setLanguage.setOnClickListener(this);
		setCamera.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		newDeviceBtn.setOnClickListener(this);
		
		return view;
	}

	public void onResume() {
		super.onResume();
		final UserInfo userInfo = mApp.getUserInfo();
		// Per-user cache path, e.g. regID 42 gives <external cache>/profile/42_head.png; once that
		// file exists, later resumes read it instead of downloading.
		profilePath = mApp.getExternalCacheDir().getAbsolutePath() + "/profile/"
				+ userInfo.getRegID() + "_head.png";

		nickName = userInfo.getNickName();
		// A missing nickname shows the localized placeholder string instead.
		if (nickName == null) {
			nickName = getString(R.string.no_define);
		}
		File profile = new File(profilePath);

		// The avatar is downloaded only when the cached file does not exist. The download runs off
		// the UI thread, and the icon is set back on the UI thread through the row's view, which
		// stays at hand when the user has left the screen meanwhile.
		if (!profile.exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileUtil.httpDownload(userInfo.getProfile(), profilePath, new FileUtil.OnDownloadComplete() {
						@Override
						public void onDownloadComplete(boolean isSuccess) {
							if (isSuccess) {
								setAccount.post(new Runnable() {
									@Override
									public void run() {
										Drawable dPic = Drawable.createFromPath(profilePath);
										if (dPic != null) {
											setAccount.getIvIcon().setImageDrawable(dPic);
										}
									}
								});// end of post
							}
						}
					});
				}
			}).start();
		} else {
			Drawable dPic = Drawable.createFromPath(profilePath);
			if (dPic != null) {
				setAccount.getIvIcon().setImageDrawable(dPic);
			}
		}

		if (userInfo != null) {
			// The account title is two lines: the nickname, then the mobile number.
			setAccount.setTvTitle(nickName + "\n" + userInfo.getMobileNo());
		}
	}
	
	@Override
	public void onClick(View v) {
		// After a break, every case reaches getActivity().finish(); only the alarm row without a
		// connection and the update button return and keep this screen. Exit also reaches finish
		// by falling through into default.
		switch (v.getId()) {
		case R.id.kv_set_account:
			ActivityUtil.goToActivity(getActivity(), UpdateUserInfoActivity.class);
			break;
		case R.id.kv_set_target:
			ActivityUtil.goToActivity(getActivity(), TargetSetting.class);
			break;
		case R.id.kv_set_alarm:
			// The alarm screen opens only while the device state reports connected; otherwise a
			// toast is shown and the screen stays.
			if(mApp.getDevice().getCurrent_state() == BluetoothProfile.STATE_CONNECTED) {
				ActivityUtil.goToActivity(getActivity(), AlarmActivity.class);
			} else {
				Toast.makeText(getActivity(), getString(R.string.ble_disconnect), Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.kv_lost:
			ActivityUtil.goToActivity(getActivity(), AntiLost.class);
			break;
		case R.id.kv_language:
			ActivityUtil.goToActivity(getActivity(), LanguageSetting.class);
			break;
		case R.id.kv_camera:
			ActivityUtil.goToActivity(getActivity(), CameraActivity.class);
			break;
		case R.id.btn_bind_new_device:
			DeviceInfo device = mApp.getDevice();
			// A connected watch is disconnected and its stored MAC address cleared before the
			// model selection screen opens to bind a new one.
			if((device != null) && (device.getCurrent_state() == BluetoothGatt.STATE_CONNECTED)) {
				mApp.getBle().disconnect(device.getMacAddress());
				mApp.getDevice().setMacAddress(null);
			}
			ActivityUtil.goToActivity(getActivity(), WatchModelSelectActivity.class);
			break;
		case R.id.btn_update:
			checkUpdate();
			return;
		case R.id.btn_exit:
			// Each preference change is committed on its own before the user data is cleared.
			mApp.spEditor.putString("current_user", null).commit();
			mApp.spEditor.putBoolean("is_login", false).commit();
			// The next login must not inherit this user's cached profile and targets.
			mApp.setUserInfo(null);
			mApp.setTargetInfo(null);
			ActivityUtil.goToActivity(getActivity(), LoginActivity.class);
			mApp.getsBle().mStopForeground();
		default:
			break;
		}
		getActivity().finish();
	}
	
	/**
	 * Shows the dialog first, then starts the SDK check; the result arrives later in
	 * updateCheckCallBack.
	 */
	private void checkUpdate() {
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getString(R.string.software_update));
		dialog.setMessage(getString(R.string.checking_for_updates));
		dialog.show();
		BDAutoUpdateSDK.cpUpdateCheck(getActivity(), updateCheckCallBack);
	}
	
	/**
	 * Completion callback for the SDK's update UI; its only job is to close the checking dialog.
	 */
	private class MyUICheckUpdateCallback implements UICheckUpdateCallback {

		@Override
		public void onCheckComplete() {
			dialog.dismiss();
		}
	}
}
