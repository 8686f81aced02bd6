/*
 * Runs the main dashboard for a paired bracelet. At init it requests permissions, registers
 * broadcast receivers and builds the DAOs and band manager, then starts Bluetooth and scans for a
 * device whose name equals the user's stored device type. The scan and connection callbacks set
 * connectedDevice, which gates two Handler loops: one asks the band for sport or health data every
 * five seconds, the other reads signal strength every second. Band data arrives as broadcasts, is
 * saved through the bracelet DAO and redrawn by refreshUi from today's stored record. Averaged
 * signal strength, an hourly step check and the find-phone broadcast each start alerts.
 */
package com.talviren.akt;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.akt.alarm.AlarmActivity;
import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.datepick.DeviceTypeUtil;
import com.talviren.akt.detection.BloodOxyActivity;
import com.talviren.akt.detection.HeartRateActivity;
import com.talviren.akt.device.DeviceTypeActivity;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.histroy.CaloriesHistroyActivity;
import com.talviren.akt.histroy.DistanceHistroyActivity;
import com.talviren.akt.histroy.SleepHistroyActivity;
import com.talviren.akt.histroy.StepHistroyActivity;
import com.talviren.akt.histroy.TimeHistroyActivity;
import com.talviren.akt.keep_live.KeepLiveActivity;
import com.talviren.akt.keep_live.KeepLiveService;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.mine.PersonalMsgActivity;
import com.talviren.akt.remind.NotificationService;
import com.talviren.akt.remind.RemindActivity;
import com.talviren.akt.remind.RemindManager;
import com.talviren.akt.set.SettingActivity;
import com.talviren.akt.set.TargetSetActivity;
import com.talviren.akt.util.DateFormatUtil;
import com.talviren.akt.util.ShareHelper;
import com.talviren.akt.util.ToastUtil;
import com.talviren.akt.view.ShowPercentView;
import com.talviren.bluetoothlib.manager.BandManager;
import com.talviren.bluetoothlib.bean.BraceletDao;
import com.talviren.bluetoothlib.bean.BraceletDto;
import com.talviren.bluetoothlib.bean.HeartRateBloodDao;
import com.talviren.bluetoothlib.bean.HeartRateBloodDto;
import com.talviren.bluetoothlib.core.BluetoothCallbacks;
import com.talviren.bluetoothlib.core.BluetoothConnector;
import com.alnevan.aktwear.R;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.akt_activity_main)
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, BandManager.RssiListener {
    /**
     * Static, so the last reported level outlives this activity instance. -1 means nothing has
     * been reported yet, and updateBattery then hides the battery row.
     */
    private static int batteryLevel = -1;

    //////////////////////////侧滑部分///////////////////////////////////
    @ViewInject(R.id.nav_view)
    NavigationView navView;
    @ViewInject(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    /**
     * These two views are found in the NavigationView header by refreshUser instead of being
     * injected, because they belong to the header view.
     */
    private TextView userNameTv;
    private ImageView headImageView;

    /**
     * Shows today's step count and a progress value from 0 to 50, both set by refreshUi.
     */
    @ViewInject(R.id.myShowPercentView)
    ShowPercentView stepPercentView;

    @ViewInject(R.id.device_state_tv)
    TextView deviceStateTv;

    @ViewInject(R.id.lyt)
    LinearLayout dataLayout;

    @ViewInject(R.id.time_lyt)
    View timeLayout;

    @ViewInject(R.id.battery_rlt)
    RelativeLayout batteryLayout;
    @ViewInject(R.id.battery_tv)
    TextView batteryTv;
    @ViewInject(R.id.battery_iv)
    ImageView batteryIv;

    @ViewInject(R.id.all_distance_tv)
    TextView allDistanceTv;
    @ViewInject(R.id.all_cal_tv)
    TextView allCalTv;
    @ViewInject(R.id.all_time_tv)
    TextView allTimeTv;
    @ViewInject(R.id.heart_rate_tv)
    TextView heartRateTv;
    @ViewInject(R.id.blood_oxy_tv)
    TextView bloodOxyTv;
    @ViewInject(R.id.sleep_time_tv)
    TextView sleepTimeTv;
    @ViewInject(R.id.date_tv)
    TextView dateTv;
    @ViewInject(R.id.result_tv)
    TextView resultTv;

    @ViewInject(R.id.heart_rate_title_tv)
    TextView heartRateTitleTv;

    @ViewInject(R.id.blood_oxy_title_tv)
    TextView bloodOxyTitleTv;


    /**
     * Obtained in initBluetooth. The scan and connection callbacks below are attached to it, and
     * onResume asks it for the currently connected device.
     */
    private BluetoothCallbacks connector = null;
    //连接的设备
    private BluetoothDevice connectedDevice = null;
    //绑定的蓝牙设备名称
    private String deviceType;

    private UserManager userManager = null;
    private UserDto user = null;

    private BraceletDao braceletDao = null;
    private HeartRateBloodDao heartRateDao = null;

    /**
     * Singleton from BandManager.getInstance, set in init before any connection. Handler message
     * 30 calls it without a null check, so that loop must not start before init.
     */
    private BandManager braceletManager;

    //目标步数
    private int targetStep = 8000;

    /**
     * Two decimals with at least one integer digit, e.g. 2500 m / 1000 gives "2.50".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    /**
     * Requested through Acp in requestPermissions. A denial only shows a toast, and the screen
     * keeps running.
     */
    private String[] permissions = {
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Returned by BaseActivity.register() in init and handed back to unregister in onDestroy.
     */
    private BaseActivity.Registration resourceCallback;

    private RemindManager remindManager = null;

    private ShareHelper shareHelper = null;

    /**
     * Odd values request sport data and even values request health data. It starts at 1, so the
     * first request after connecting is for sport data.
     */
    private int dataToggle = 1;

    /**
     * Created without a Looper during construction, so messages run on the main thread. Codes work
     * in pairs: 33 runs the sync loop and 34 stops it, 30 runs the RSSI loop and 31 stops it, 37
     * retries a scan, and 32 and 36 start alerts.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                //每5秒交替请求手环数据
                case 33:
                    // While disconnected the loop still reschedules itself but sends no requests.
                    // It ends only when a 34 arrives or 33 is removed directly.
                    if (braceletManager != null && connectedDevice != null) {
                        if (dataToggle % 2 != 0) {
                            braceletManager.syncSportData();
                        } else {
                            braceletManager.syncHealthData();
                        }
                    }
                    // Removing before re-posting keeps at most one 33 pending. Without it, the
                    // repeated starts from onConnected and onResume would stack into parallel
                    // loops.
                    handler.removeMessages(33);
                    // With the alternation, each kind of data is requested every 10 seconds.
                    handler.sendEmptyMessageDelayed(33, 5 * 1000);
                    dataToggle++;
                    if (dataToggle >= Integer.MAX_VALUE) {
                        dataToggle = 0;
                    }
                    break;

                // Sent from onPause and on disconnect. It drops the pending 33, and because
                // messages run one at a time on this thread, the loop does not continue.
                case 34:
                    handler.removeMessages(33);
                    break;

                //每秒读取信号强度
                case 30:
                    // The result comes back through onReadRemoteRssi, because onConnected
                    // registers this activity as the RSSI listener.
                    braceletManager.readRemoteRssi();
                    handler.removeMessages(30);
                    // One-second period, so the five samples that onReadRemoteRssi averages span
                    // about five seconds.
                    handler.sendEmptyMessageDelayed(30, 1000);
                    break;

                // Sent from onDestroy to stop the RSSI polling.
                case 31:
                    handler.removeMessages(30);
                    break;

                //重连
                case 37:
                    // Scans again only while nothing is connected and a device type is bound.
                    // onScanFinished and onDisconnected post this one second later, which keeps
                    // scanning in a cycle until a matching device connects.
                    if (connectedDevice == null) {
                        if (deviceType != null) {
                            connector.startScan();
                        }
                    }
                    break;

                case 32:
                    // 32 comes from onReadRemoteRssi when the averaged signal falls past the lost
                    // threshold, and 36 comes from the sedentary timer. The find-phone broadcast
                    // uses mode 1, and onConnected stops every mode.
                    getAlertHelper().start(0);
                    break;

                case 36:
                    getAlertHelper().start(2);
                    break;
            }
            // Returning false lets Handler's own handleMessage run as well. It is not overridden
            // here, so it does nothing.
            return false;
        }
    });

    /**
     * Latch that makes a weak-signal episode send message 32 only once. It is cleared when an
     * average rises back above the threshold.
     */
    private boolean rssiLost = false;
    /**
     * Running sum and sample count of RSSI readings, reset once an average is taken.
     */
    private int rssiSampleCount = 0;
    private int rssiSum = 0;
    /**
     * Also registered for ACTION_USER_PRESENT, but only screen-off starts KeepLiveActivity.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //熄屏时启动保活Activity
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                startActivity(new Intent().setClass(context, KeepLiveActivity.class));
            }
        }
    };
    /**
     * When true, init and onDestroy skip the one-time setup and teardown. init clears it after
     * each run.
     */
    private boolean recreating = false;

    private BluetoothCallbacks.ScanCallback scanCallback = new BluetoothCallbacks.ScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            // Re-read on every found device, so a binding changed during a scan takes effect at
            // once. An empty stored type counts as unbound.
            deviceType = TextUtils.isEmpty(user.getDeviceType()) ? null : user.getDeviceType();
            Log.e("MainActivity", "Bluetooth: 找到设备,device=" + device.getName() + "," + device.getAddress() + ",历史设备=" + deviceType);
            // The else pairs with the inner connect check, so devices whose name does not match do
            // nothing. connectedDevice is set as soon as connect() returns true, before
            // onConnected, which also stops message 37 from starting another scan.
            if (deviceType != null && deviceType.equals(device.getName())) if (!connector.connect(device)) {
                Log.e("MainActivity", "Bluetooth: onFound: 连接失败");
            } else {
                connectedDevice = device;
                // The status reads as the device type plus the connecting text until onConnected
                // replaces it.
                deviceStateTv.setText(getResources().getString(R.string.main_device_state, deviceType, getResources().getString(R.string.bluetooth_connecting_device)));
            }
        }

        @Override
        public void onScanFinished() {
            Log.e("MainActivity", "Bluetooth: 搜索结束 mDevice=" + connectedDevice + ",mBindDeviceName=" + deviceType);
            // Posts the retry one second after the scan ends. Message 37 does nothing if a device
            // was found and connected in the meantime.
            handler.sendEmptyMessageDelayed(37, 1000);
        }
    };

    /**
     * One-shot Timer, null when no hourly check is pending. updateSedentaryReminder will not start
     * a second one while this is set.
     */
    private Timer sedentaryTimer = null;
    //上一次的步数
    private int lastStepCount = 0;

    /**
     * onConnected order matters. connectedDevice must be set before updateSedentaryReminder, which
     * returns early when it is null. The RSSI loop starts at once, and data sync starts one second
     * later.
     */
    private BluetoothCallbacks.ConnectionCallback connectionCallback = new BluetoothCallbacks.ConnectionCallback() {
        @Override
        public void onConnected(BluetoothDevice device) {
            Log.e("MainActivity", "Bluetooth: 连接设备成功" + " main");
            deviceStateTv.setText(getResources().getString(R.string.main_device_state, deviceType, getResources().getString(R.string.bluetooth_connected)));

            connectedDevice = device;
            braceletManager.onConnected();
            braceletManager.setEnabled(true);

            // Reloads the user from storage so the band gets the latest sex, birth, height and
            // weight.
            user = userManager.getUser();
            braceletManager.setUserInfo(user.getSex(), user.getBirth(), user.getHeight(), user.getWeight());

            braceletManager.setRssiListener(MainActivity.this);

            handler.sendEmptyMessage(30);
            // Clears any alerts still running from before this connection, such as a signal-loss
            // alert.
            getAlertHelper().stopAll();

            handler.sendEmptyMessageDelayed(33, 1000);

            updateSedentaryReminder();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.e("MainActivity", "Bluetooth: 设备断开");
            // Removing 33 directly stops the loop at once. The queued 34 repeats the removal when
            // it is handled.
            handler.sendEmptyMessage(34);
            handler.removeMessages(33);
            // Clearing this makes message 33 skip its requests and lets message 37 scan again.
            connectedDevice = null;
            braceletManager.onDisconnected();
            // Only the row is hidden. The static batteryLevel keeps its value, and the next init
            // restores the row from it.
            batteryLayout.setVisibility(View.GONE);
            deviceStateTv.setText(
                    getResources().getString(R.string.main_device_state,
                            deviceType,
                            getResources().getString(R.string.bluetooth_disconnect))
            );
            cancelSedentaryTimer();
            // Retries only while the Bluetooth adapter is enabled. Otherwise no new scan is
            // started.
            if (connector.isEnabled()) {
                handler.sendEmptyMessageDelayed(37, 1000);
            }
        }
    };

    /**
     * Handles four app-defined actions. In each, the extra key is the same string as the action.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talviren.akt.DATA_FIND_PHONE".equals(action)) {
                // A value of 1 starts find-phone alert mode 1. Any other value, including -1 when
                // the extra is missing, stops it.
                int operation = intent.getIntExtra("com.talviren.akt.DATA_FIND_PHONE", -1);
                if (operation == 1) {
                    getAlertHelper().start(1);
                } else {
                    getAlertHelper().stop(1);
                }
            } else if ("com.talviren.akt.DATA_BRACELET_DTO".equals(action)) {
                // The record is stamped with the account and the connected device's name, the same
                // name the scan matched against deviceType, so findTodayBracelet can query it
                // back. Records that arrive while nothing is connected are not saved.
                BraceletDto dto = (BraceletDto) intent.getSerializableExtra("com.talviren.akt.DATA_BRACELET_DTO");
                dto.setAccount(user.getAccount());
                if (connectedDevice != null) {
                    dto.setDeviceName(connectedDevice.getName());
                    braceletDao.saveOrUpdate(dto);
                    refreshUi();
                    Log.d("MainActivity", "onReceive: braceletDto=" + dto);
                }
            } else if ("com.talviren.akt.DATA_BATTERY".equals(action)) {
                // Defaults to 100 when the extra is missing. It is stored in the static field so a
                // later init can redraw the row.
                batteryLevel = intent.getIntExtra("com.talviren.akt.DATA_BATTERY", 100);
                updateBattery(batteryLevel);
            } else if ("com.talviren.akt.BROAD_CAST_EDIT_DEVICE_TYPE".equals(action)) {
                // Only the user is reloaded here. deviceType itself is re-read in onResume and
                // onDeviceFound.
                user = userManager.getUser();
            }
        }
    };

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Resets every field to zero and the bad-sleep text first, so a day with no stored record
     * shows zeros instead of stale values. Then it fills the fields from today's record.
     */
    private void refreshUi() {
        allDistanceTv.setText(buildValueSpan("0", getResources().getString(R.string.main_km)));
        allCalTv.setText(buildValueSpan("0", getResources().getString(R.string.main_kcal)));
        allTimeTv.setText(buildValueSpan("0", getResources().getString(R.string.main_minutes)));
        resultTv.setText(getResources().getString(R.string.main_sleep_bad));
        dateTv.setText(DateFormatUtil.format(System.currentTimeMillis(), "yyyy.MM.dd"));
        stepPercentView.setStepCount(0);
        stepPercentView.setPercent(0);
        final BraceletDto braceletDto = findTodayBracelet();
        if (braceletDto != null) {
            Log.d("MainActivity", "refreshUi: braceletDto=" + braceletDto);
            int allStep = braceletDto.getAllStep();
            stepPercentView.setStepCount(allStep);
            // The ring value is counted up from 0 in a loop on a separate thread, so it animates
            // instead of jumping.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Steps are scaled to 0–50 and capped at 50, e.g. 6000 steps with an 8000
                    // target gives 6000/8000*50 = 37.5, truncated to 37.
                    int percent = (int) (((float) braceletDto.getAllStep() / (float) targetStep) * 50);
                    if (percent >= 50) {
                        percent = 50;
                    }
                    Log.d("MainActivity", "refreshUi: pecent=" + percent + ",braceletDto=" + braceletDto);
                    for (int i = 0; i <= percent; i++) {
                        stepPercentView.setPercent(i);
                    }
                }
            }).start();
            int allDistance = braceletDto.getAllDistance();
            Log.d("MainActivity", "refreshUi: allDistance=" + allDistance);
            // Under 1000 the distance is shown as whole meters. Otherwise it is kilometers with
            // two decimals, e.g. 2500 becomes "2.50".
            if (allDistance < 1000) {
                allDistanceTv.setText(buildValueSpan("" + allDistance, getResources().getString(R.string.main_m)));
            } else {
                allDistanceTv.setText(buildValueSpan(decimalFormat.format(braceletDto.getAllDistance() / 1000f), getResources().getString(R.string.main_km)));
            }
            allCalTv.setText(buildValueSpan("" + braceletDto.getAllCal(), getResources().getString(R.string.main_kcal)));
            allTimeTv.setText(buildValueSpan("" + braceletDto.getRunTime(), getResources().getString(R.string.main_minutes)));
            // The two sleep values are added and treated as minutes, and are divided by 60 below
            // to get hours.
            sleepTimeTv.setText(DateFormatUtil.formatDuration(braceletDto.getDeepSleepTime() + braceletDto.getShaSleepTime()));
            float deepHour = braceletDto.getDeepSleepTime() / 60f;
            float totalHour = deepHour + braceletDto.getShaSleepTime() / 60f;
            // A total of 9 h or more, or 5 h or less, is rated bad. Example: 150 deep minutes and
            // 300 other minutes give deepHour 2.5 and totalHour 7.5, which takes the middle
            // branch's good result. Anything else gets the middle rating.
            if (totalHour >= 9 || totalHour <= 5) {
                resultTv.setText(getResources().getString(R.string.main_sleep_bad));
                resultTv.setTextColor(Color.parseColor("#f617c9"));
            } else if ((deepHour >= 2 && deepHour <= 2.5) && (totalHour > 7 && deepHour < 9)) {
                resultTv.setText(getResources().getString(R.string.main_sleep_goods));
                resultTv.setTextColor(Color.parseColor("#2cf0b2"));
            } else {
                resultTv.setText(getResources().getString(R.string.main_sleep_middle));
                resultTv.setTextColor(Color.parseColor("#e46543"));
            }
            // The date shown comes from the record, replacing the current date set above.
            dateTv.setText(DateFormatUtil.format(braceletDto.getDate(), "yyyy.MM.dd"));

            // Uses the most recent heart-rate and blood record up to now. These two fields are not
            // reset at the top, so with no record they keep their earlier text.
            HeartRateBloodDto heartRateBloodDto = heartRateDao.findByRecentDate(System.currentTimeMillis());
            if (heartRateBloodDto != null) {
                heartRateTv.setText(heartRateBloodDto.getHeartRate() + "bpm");
                bloodOxyTv.setText(heartRateBloodDto.getBloodOx() + "%");
            }
        }
    }

    /**
     * Hourly inactivity check. It is cancelled when disconnected or when the user turned the
     * reminder off. A null user does not cancel it. The baseline is today's step total, and with
     * no record for today no timer starts.
     */
    private void updateSedentaryReminder() {
        if (connectedDevice == null || (user != null && !user.isSedentary())) {
            cancelSedentaryTimer();
        } else {
            // A pending check is left alone, so repeated calls from onResume and onConnected do
            // not reset the hour.
            if (sedentaryTimer != null) {
                Log.d("MainActivity", "startSedentaryTime: 开启久坐提醒失败");
            } else {
                BraceletDto braceletDto = findTodayBracelet();
                if (braceletDto != null) {
                    lastStepCount = braceletDto.getAllStep();
                    Log.d("MainActivity", "startSedentaryTime: allSteps=" + lastStepCount);
                    if (sedentaryTimer == null) {
                        sedentaryTimer = new Timer();
                    }
                    // The task runs once after 3,600,000 ms on the Timer's own thread. It posts
                    // message 36 so the alert starts on the main thread.
                    sedentaryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            BraceletDto braceletDto = findTodayBracelet();
                            // If today's record is missing when the hour ends, the timer is
                            // neither re-armed nor cleared. No new check starts until
                            // cancelSedentaryTimer runs on disconnect, on destroy or when the
                            // reminder is turned off.
                            if (braceletDto != null) {
                                if (lastStepCount == braceletDto.getAllStep()) {
                                    handler.sendEmptyMessage(36);
                                }
                                // Cancelling the Timer from inside its own task ends that Timer
                                // after this run. Nulling the field lets the call below build a
                                // fresh one, so the check repeats hourly with the current steps as
                                // the new baseline.
                                cancelSedentaryTimer();
                                updateSedentaryReminder();
                            }
                        }
                    }, 60 * 60 * 1000);
                }
            }
        }
    }

    /**
     * Does nothing when no timer is pending, so callers may call it freely.
     */
    private void cancelSedentaryTimer() {
        if (sedentaryTimer != null) {
            sedentaryTimer.cancel();
            sedentaryTimer = null;
        }
    }

    /**
     * Returns null with no user, no bound type, or a type that DeviceTypeUtil rejects. Otherwise
     * the DAO looks up the record nearest to now for this device type and account.
     */
    private BraceletDto findTodayBracelet() {
        return user != null && deviceType != null && !DeviceTypeUtil.isInvalid(deviceType) ? braceletDao.findByRecentData(System.currentTimeMillis(), deviceType, user.getAccount()) : null;
    }

    /**
     * The unit is wrapped in three nested small tags so it renders smaller than the value, e.g. a
     * large "2.50" followed by a small "km".
     */
    private Spanned buildValueSpan(String value, String unit) {
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        builder.append("<font ><small><small><small>" + unit + "</small></small></small></font>");
        return Html.fromHtml(builder.toString());
    }

    /**
     * With a negative request code, such as the -1 used for the history screens, Android starts
     * the screen without delivering a result. The slide transition is applied to every screen
     * opened here.
     */
    private void launchActivityForResult(int requestCode, Class<?> activity) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Built lazily once by initImageOptions and reused for every head-image load.
     */
    private ImageOptions imageOptions = null;

    private void loadHeadImage(ImageView imageView, String headImgUrl) {
        initImageOptions();
        x.image().bind(imageView, headImgUrl, imageOptions);
    }

    /**
     * The user field is reloaded from storage, but the header is filled from the object passed in.
     * A null argument skips the header entirely.
     */
    private void refreshUser(UserDto userDto) {
        user = userManager.getUser();
        if (userDto != null) {
            View headerView = navView.getHeaderView(0);
            headImageView = (ImageView) headerView.findViewById(R.id.head_img_iv);
            userNameTv = (TextView) headerView.findViewById(R.id.user_name_tv);
            loadHeadImage(headImageView, userDto.getHeadImg());
            // Falls back to "admin" when the name is null or empty.
            userNameTv.setText(userDto.getName() != null && !TextUtils.isEmpty(userDto.getName()) ? userDto.getName() : "admin");

            // The listeners are set on every call, replacing the earlier ones instead of adding to
            // them.
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivityForResult(0, PersonalMsgActivity.class);
                }
            });
            userNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchActivityForResult(0, PersonalMsgActivity.class);
                }
            });
        }
    }

    /**
     * Drawer items open screens with request codes 101–105. Alarms open only while a device is
     * connected. The drawer closes for every item, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //////////////////////设置部////////////////////////////////
            case R.id.nav_set:
                launchActivityForResult(101, SettingActivity.class);
                break;

            //分享
            case R.id.nav_share:
                // Shares the fixed share text together with the launcher icon loaded as an image.
                shareHelper.share(getResources().getString(R.string.share_content), shareHelper.loadImage(R.mipmap.launcher));
                break;

            case R.id.nav_bind:
                launchActivityForResult(102, DeviceTypeActivity.class);
                break;

            case R.id.nav_alarm:
                if (connectedDevice == null) {
                    ToastUtil.show(this, getResources().getString(R.string.bluetooth_device_not_connected));
                } else {
                    launchActivityForResult(105, AlarmActivity.class);
                }
                break;

            case R.id.nav_remind:
                launchActivityForResult(104, RemindActivity.class);
                break;

            case R.id.nav_target:
                launchActivityForResult(103, TargetSetActivity.class);
                break;

            default:
                break;
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Picks an icon by threshold, e.g. 65 is over 50 but at most 80, so it gets the 80 icon. Over
     * 80 gets the full icon, and -1 hides the row.
     */
    private void updateBattery(int batteryLevel) {
        if (batteryLevel == -1) {
            batteryLayout.setVisibility(View.GONE);
        } else {
            int iconResId = R.mipmap.battery_100;
            if (batteryLevel <= 20) {
                iconResId = R.mipmap.battery_20;
            } else if (batteryLevel <= 50) {
                iconResId = R.mipmap.battery_50;
            } else if (batteryLevel <= 80) {
                iconResId = R.mipmap.battery_80;
            }
            Log.d("MainActivity", "onReceive: battery=" + batteryLevel);
            if (batteryLayout.getVisibility() == View.GONE) {
                batteryLayout.setVisibility(View.VISIBLE);
            }
            batteryIv.setImageResource(iconResId);
            batteryTv.setText("" + batteryLevel);
        }
    }


    /**
     * xUtils binds clicks on these ids to this private method. History screens open with -1 for no
     * result, and the device-state text opens the bind screen with the same code 102 as the drawer
     * item.
     */
    @Event({R.id.user_center_iv, R.id.heart_rate_rlt, R.id.blood_oxy_rlt, R.id.sleep_rlt, R.id.myShowPercentView, R.id.time_lyt, R.id.cal_lyt, R.id.distance_lyt, R.id.device_state_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            //个人中心
            case R.id.user_center_iv:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;

            //步数
            case R.id.myShowPercentView:
                launchActivityForResult(-1, StepHistroyActivity.class);
                break;

            //距离
            case R.id.distance_lyt:
                launchActivityForResult(-1, DistanceHistroyActivity.class);
                break;

            //卡路里
            case R.id.cal_lyt:
                launchActivityForResult(-1, CaloriesHistroyActivity.class);
                break;

            //运动时间
            case R.id.time_lyt:
                launchActivityForResult(-1, TimeHistroyActivity.class);
                break;

            case R.id.heart_rate_rlt:
                launchActivityForResult(-1, HeartRateActivity.class);
                break;
            case R.id.blood_oxy_rlt:
                launchActivityForResult(-1, BloodOxyActivity.class);
                break;

            case R.id.device_state_tv:
                launchActivityForResult(102, DeviceTypeActivity.class);
                break;

            case R.id.sleep_rlt:
                launchActivityForResult(-1, SleepHistroyActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * Circular center-crop with a default head image on failure. It is built only on the first
     * call.
     */
    private void initImageOptions() {
        if (imageOptions == null) {
            imageOptions = new ImageOptions.Builder()
                    .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setFailureDrawableId(R.mipmap.head_img_nor).setCrop(true).setCircular(true).build();
        }
    }

    /**
     * Disables and then re-enables the NotificationService component, so its enabled state is
     * cycled each time init runs. DONT_KILL_APP keeps the app process running through both
     * changes.
     */
    private void toggleNotificationService() {
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Registered on every init run and unregistered once in onDestroy.
     */
    private void registerScreenOffReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenOffReceiver, intentFilter);
    }

    private void unregisterScreenOffReceiver() {
        unregisterReceiver(screenOffReceiver);
    }

    private void startKeepLiveService() {
        startService(new Intent(this, KeepLiveService.class));
    }

    /**
     * Acp shows the rationale and denial dialogs with these texts. Grant only logs, and denial
     * shows a toast.
     */
    private void requestPermissions() {
        Acp.getInstance(this).request(new AcpOptions.Builder()
                        .setPermissions(permissions)
                        .setDeniedMessage(getResources().getString(R.string.permission_message)) // dialog提示消息
                        .setDeniedCloseBtn(getResources().getString(R.string.permission_close)) // 关闭按钮文字
                        .setDeniedSettingBtn(getResources().getString(R.string.permission_setting))
                        .setRationalMessage(getResources().getString(R.string.permissiont_fail_title))
                        .setRationalBtn(getResources().getString(R.string.permission_fail_confirm))
                        .build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                        Log.d("MainActivity", "onGranted: 权限授权成功");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        showToast(getResources().getString(R.string.permission_fails));
                    }
                });
    }

    /**
     * Must run before initBluetooth, which reads the user that refreshUser loads here, and before
     * refreshUi, which needs both DAOs.
     */
    private void initDaos() {
        navView.setNavigationItemSelectedListener(this);
        heartRateDao = new HeartRateBloodDao(this);
        braceletDao = new BraceletDao(this);
        userManager = new UserManager(this);
        refreshUser(user);
    }

    private void initBraceletManager() {
        braceletManager = BandManager.getInstance(this);
    }

    /**
     * Enables the adapter unless it is already on or turning on. With no bound type it opens the
     * bind screen, and scanning still starts, but onDeviceFound then ignores every device. The
     * callbacks are set before startScan so no result is missed.
     */
    private void initBluetooth() {
        connector = BluetoothConnector.getManager(this);
        connector.attach(this);

        if (!connector.isEnabled() && !connector.isEnabling()) {
            connector.enable();
        }
        deviceType = TextUtils.isEmpty(user.getDeviceType()) ? null : user.getDeviceType();
        if (deviceType == null) {
            launchActivityForResult(102, DeviceTypeActivity.class);
        }
        connector.setConnectionCallback(connectionCallback);
        connector.setScanCallback(scanCallback);
        if (connectedDevice == null) {
            connector.startScan();
        }
    }

    /**
     * A stored target of -1 keeps the current value, 8000 by default. The ring's caption always
     * shows the target in effect.
     */
    private void updateTargetStep() {
        if (user != null) {
            int targetStep = user.getTarStep();
            if (targetStep != -1) {
                this.targetStep = targetStep;
            }
            stepPercentView.setDescribe(getResources().getString(R.string.main_target, "" + this.targetStep));
        }
    }

    /**
     * These action strings must match the ones checked in dataReceiver.
     */
    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talviren.akt.DATA_BRACELET_DTO");
        intentFilter.addAction("com.talviren.akt.DATA_BATTERY");
        intentFilter.addAction("com.talviren.akt.DATA_FIND_PHONE");
        intentFilter.addAction("com.talviren.akt.BROAD_CAST_EDIT_DEVICE_TYPE");
        registerReceiver(dataReceiver, intentFilter);
    }

    /**
     * Averages five samples. Level 0 or -1 needs more than -105 dBm, level 1 more than -90, level
     * 2 more than -75, and any other level always alerts. Example: -80, -85, -90, -95 and -100
     * average -90, so at level 1 this alerts once.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        rssiSum += rssi;
        rssiSampleCount++;
        if (rssiSampleCount >= 5) {
            // The user is reloaded on each evaluation, so changing the lost setting or level takes
            // effect without reconnecting.
            user = userManager.getUser();
            if (user != null && user.isLost()) {
                rssi = rssiSum / rssiSampleCount;
                Log.d("MainActivity", "onReadRemoteRssi: rssi=" + rssi);
                rssiSum = 0;
                rssiSampleCount = 0;
                int lostLevel = user.getLostLevel();
                if ((lostLevel == 0 || lostLevel == -1) && rssi > -105) {
                    rssiLost = false;
                } else if (lostLevel == 1 && rssi > -90) {
                    rssiLost = false;
                } else if (lostLevel == 2 && rssi > -75) {
                    rssiLost = false;
                } else if (!rssiLost) {
                    rssiLost = true;
                    handler.sendEmptyMessage(32);
                }
            }
        }
    }


    /**
     * The one-time block runs in dependency order: receivers, then DAOs and user, then the band
     * manager, then Bluetooth, which needs both. The steps after it run on every call.
     */
    @Override
    public void init() {
        super.init();
        if (!recreating) {
            requestPermissions();
            resourceCallback = register();
            registerDataReceiver();
            initDaos();
            initBraceletManager();
            initBluetooth();
            remindManager = new RemindManager(this);
            remindManager.start();
            shareHelper = new ShareHelper(this);
        }
        recreating = false;
        // Restores the battery row from the static level kept across instances.
        updateBattery(batteryLevel);
        registerScreenOffReceiver();
        startKeepLiveService();
        toggleNotificationService();
    }

    /**
     * Back goes to the home screen instead of finishing, so this activity and its connection stay
     * alive. It only closes the drawer when the drawer is open.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    /**
     * Skips teardown of shared resources while recreating. Otherwise it releases the band manager,
     * detaches and closes the connector, stops reminders, stops RSSI polling and cancels the
     * sedentary timer.
     */
    @Override
    protected void onDestroy() {
        unregisterScreenOffReceiver();
        unregister(resourceCallback);
        if (!recreating) {
            if (braceletManager != null) {
                braceletManager.release();
            }
            if (connector != null) {
                connector.detach(this);
                connector.close();
            }
            if (dataReceiver != null) {
                unregisterReceiver(dataReceiver);
            }
            if (remindManager != null) {
                remindManager.stop();
            }
            // Posts 31 to stop the RSSI loop. It is handled after this method returns.
            handler.sendEmptyMessage(31);
            cancelSedentaryTimer();
        }
        super.onDestroy();
        Log.d("MainActivity", "onDestroy: ");
    }

    /**
     * Stops only the data-sync loop. RSSI polling keeps running while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handler.sendEmptyMessage(34);
    }

    /**
     * Re-reads the user, bound type and live connection, since other screens may have changed
     * them. It then redraws the status, layout, target and data, and restarts syncing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (heartRateTitleTv != null) {
            heartRateTitleTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            heartRateTitleTv.setSingleLine(true);
            heartRateTitleTv.setFocusable(true);
            heartRateTitleTv.setFocusableInTouchMode(true);
        }
        if (bloodOxyTitleTv != null) {
            bloodOxyTitleTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            bloodOxyTitleTv.setSingleLine(true);
            bloodOxyTitleTv.setFocusable(true);
            bloodOxyTitleTv.setFocusableInTouchMode(true);
        }
        refreshUser(user);
        deviceType = TextUtils.isEmpty(user.getDeviceType()) ? null : user.getDeviceType();
        // Taken from the connector, so the connection state is correct after returning from other
        // screens.
        connectedDevice = connector.getConnectedDevice();
        Log.d("MainActivity", "onResume: bluetooth: Device=" + connectedDevice);
        if (deviceType != null) {
            deviceStateTv.setVisibility(View.VISIBLE);
            if (connectedDevice != null) {
                deviceStateTv.setText(getResources().getString(R.string.main_device_state, deviceType, getResources().getString(R.string.bluetooth_connected)));
            } else {
                batteryLayout.setVisibility(View.GONE);
                deviceStateTv.setText(getResources().getString(R.string.main_device_state, deviceType, getResources().getString(R.string.bluetooth_disconnect)));
            }
        } else {
            deviceStateTv.setText(getResources().getString(R.string.bluetooth_unbind));
            batteryLayout.setVisibility(View.GONE);
        }

        // For the "P3" device type the data and time layouts are hidden.
        if ("P3".equals(deviceType)) {
            dataLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
        }
        updateTargetStep();
        refreshUi();
        updateSedentaryReminder();
        if (connectedDevice != null) {
            // Resumes the sync loop after five seconds when connected. Otherwise it makes sure the
            // loop is stopped.
            handler.sendEmptyMessageDelayed(33, 5 * 1000);
        } else {
            handler.sendEmptyMessage(34);
        }
        shareHelper.reset();
    }

    /**
     * Only delegates to the framework and does not touch the recreating flag.
     */
    @Override
    public void recreate() {
        super.recreate();
    }
}
