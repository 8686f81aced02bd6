/*
 * Searches for and connects to a Bluetooth device whose name equals the type chosen in
 * DeviceTypeActivity. initView reads the chosen name and image from the intent, requests runtime
 * permissions on Android 6.0 and later, turns on Bluetooth if needed, registers scan and
 * connection callbacks and starts scanning. When a found device's name matches, a connection is
 * attempted; on connect the screen sets RESULT_OK and closes. Each finished scan, or a disconnect,
 * posts a delayed message that restarts scanning while bluetoothDevice is still null, which forms
 * a retry loop. stopSearch ends the loop by unregistering callbacks, stopping the scan and
 * removing any pending message.
 */
package com.talviren.akt.device;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.view.LoadingView;
import com.talviren.bluetoothlib.core.BluetoothCallbacks;
import com.talviren.bluetoothlib.core.BluetoothConnector;
import com.alnevan.aktwear.R;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 搜索设备页面<br/>
 */
@ContentView(R.layout.activity_search_device)
public class SearchDeviceActivity extends BaseActivity {

    @ViewInject(R.id.device_state_tv)
    TextView stateText;//设备状态(搜索中、连接成功提示文本)
    @ViewInject(R.id.device_name_tv)
    TextView nameText;//设备类型民称
    @ViewInject(R.id.device_img_iv)
    ImageView deviceImage;//设备类型图片
    @ViewInject(R.id.loading_view)
    LoadingView loadingView;//动画

    /**
     * Stays null until startSearch fetches the shared manager, which is why stopSearch checks for
     * null.
     */
    private BluetoothCallbacks bluetoothManager = null;

    /**
     * Set only after connect() accepts a device, and cleared again on disconnect. While it is
     * non-null, no new scan is started.
     */
    private BluetoothDevice bluetoothDevice = null;//扫描到选择的设备对象
    private String deviceTypeName = null;//选择的设备类型名称

    private String[] permissions = {"android.permission.READ_SMS", "android.permission.RECEIVE_SMS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG", "android.permission.PROCESS_OUTGOING_CALLS"};

    private void showStatus(int resid) {
        stateText.setText(getResources().getString(resid));
    }

    /**
     * Expects the two keys put by DeviceTypeActivity. A null or empty name, or a missing image
     * (read with the default -1), makes the screen close.
     */
    private void readDeviceTypeExtras(Intent intent) {
        deviceTypeName = intent.getStringExtra("com.talviren.akt.DEVICE_CHOOSE_TYPE_NAME");
        int image_id = intent.getIntExtra("com.talviren.akt.DEVICE_CHOOSE_TYPE_IMG", -1);
        if (deviceTypeName != null && !TextUtils.isEmpty(deviceTypeName) && image_id >= 0) {
            nameText.setText(deviceTypeName);
            deviceImage.setImageResource(image_id);
        } else {
            finish();
        }
    }

    /**
     * 权限申请
     */
    private void requestPermissions() {
        // The result does not gate the search: initView calls startSearch right after this without
        // waiting. A denial only shows a toast.
        Acp.getInstance(this)
                .request(new AcpOptions.Builder().setPermissions(permissions)
                        .setDeniedMessage(getResources().getString(R.string.permission_message))
                        .setDeniedCloseBtn(getResources().getString(R.string.permission_close))
                        .setDeniedSettingBtn(getResources().getString(R.string.permission_setting))
                        .setRationalMessage(getResources().getString(R.string.permissiont_fail_title))
                        .setRationalBtn(getResources().getString(R.string.permission_fail_confirm))
                        .build(), new AcpListener() {
                    @Override
                    public void onGranted() {
                        Log.d(getClass().getCanonicalName(), "onGranted: 权限授权成功");
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        SearchDeviceActivity.this.showToast(getResources().getString(R.string.permission_fails));
                    }
                });
    }

    /**
     * Both the back icon and the "no bind" text stop the search and leave without setting a
     * result.
     */
    @Event({R.id.back_iv, R.id.no_bind_tv})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
            case R.id.no_bind_tv:
                stopAndClose();
                break;
            default:
                break;
        }
    }

    private void startSearch() {
        bluetoothManager = BluetoothConnector.getManager(SearchDeviceActivity.this);
        //打开蓝牙
        if (!bluetoothManager.isEnabled() && !bluetoothManager.isEnabling()) {
            bluetoothManager.enable();
        }

        // Callbacks are registered here and removed in stopSearch, so each start must be paired
        // with a stop.
        bluetoothManager.registerCallback(scanCallback);
        bluetoothManager.registerCallback(connectCallback);
        //只有在还没有扫描到指定的蓝牙设备时才去搜索
        if (bluetoothDevice == null) {
            // A device already held means a connection is under way, so no new scan is started.
            bluetoothManager.startScan();

            showStatus(R.string.bluetooth_scanning_device);
        }

    }

    private void stopSearch() {
        if (bluetoothManager != null) {
            bluetoothManager.unregisterCallback(scanCallback);
            bluetoothManager.unregisterCallback(connectCallback);
            bluetoothManager.stopScan();
        }
        // Removing the pending retry ensures the handler cannot restart a scan after the screen
        // has stopped searching.
        handler.removeMessages(scanTimeoutWhat);

        loadingView.stopLoading();
    }

    private void stopAndClose() {
        stopSearch();

        goBack();
    }

    @Override
    public void initView() {
        super.initView();

        // Runtime permission requests exist only from Android 6.0 (API 23).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions();
        }

        //读入选择的设备类型
        readDeviceTypeExtras(getIntent());
        // Must run after readDeviceTypeExtras, because onDeviceFound compares every found name
        // with deviceTypeName.
        startSearch();

        loadingView.startLoading();
    }

    @Override
    protected void onDestroy() {

        // Covers leaving the screen without going through stopAndClose, so callbacks and the retry
        // message do not outlive the activity.
        stopSearch();

        super.onDestroy();
    }

    /**
     * A final int with a constant initializer counts as a compile-time constant, which is what
     * allows it to be used as a switch case label below.
     */
    private final int scanTimeoutWhat = 100;

    /**
     * Created during field initialisation, so the handler is bound to the thread that builds the
     * activity. Returning false lets Handler's own handleMessage run too.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case scanTimeoutWhat:
                    // A retry scans only if no device has been accepted in the meantime.
                    if (bluetoothDevice == null) {
                        bluetoothManager.startScan();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    private BluetoothCallbacks.ScanCallback scanCallback = new BluetoothCallbacks.ScanCallback() {

        @Override
        public void onScanFinished() {
            Log.e("SearchDeviceActivity", "Bluetooth: 搜索结束" + "mDevice=" + bluetoothDevice);

            // Waits 1000 ms before the retry. For example, a scan that ends at time t starts again
            // at t + 1 s, unless a device is already held.
            handler.sendEmptyMessageDelayed(scanTimeoutWhat, 1000);
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            Log.e("SearchDeviceActivity", "Bluetooth: 找到设备,device=" + device.getName() + "," + device.getAddress());
            // An exact, case-sensitive match. A device with a null name never matches, because
            // equals(null) is false.
            if (deviceTypeName.equals(device.getName())) {
                // bluetoothDevice is recorded only when connect() returns true. Otherwise scanning
                // continues, and later results can trigger another attempt.
                if (bluetoothManager.connect(device)) {
                    bluetoothDevice = device;
                    showStatus(R.string.bluetooth_connecting_device);
                }
            }
        }
    };

    private BluetoothCallbacks.ConnectionCallback connectCallback = new BluetoothCallbacks.ConnectionCallback() {

        @Override
        public void onConnected(BluetoothDevice device) {
            Log.e("SearchDeviceActivity", "Bluetooth: 连接设备成功");

            showStatus(R.string.bluetooth_connected);
            // The result must be set before stopAndClose finishes the screen, so
            // DeviceTypeActivity receives RESULT_OK for request 22 and closes too.
            setResult(RESULT_OK);
            stopAndClose();
        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.e("SearchDeviceActivity", "Bluetooth: 设备断开");

            showStatus(R.string.bluetooth_disconnected);
            // Clearing the device lets the handler's retry start scanning again. The retry is
            // scheduled only while Bluetooth is still enabled.
            bluetoothDevice = null;
            if (bluetoothManager.isEnabled()) {
                bluetoothManager.stopScan();
                handler.sendEmptyMessageDelayed(scanTimeoutWhat, 1000);
            }
        }
    };
}
