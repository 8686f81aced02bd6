/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble.BleService), which is not published
 * in any registry. Written from the app's calls: a bound service that hands out an IBle working
 * over Android's Bluetooth LE API and reports what happens as broadcasts.
 */
package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Bluetooth LE service. Bind to it, take {@link LocalBinder#getService()}, then {@link #getBle()}.
 * <p>
 * Every event is a broadcast inside this app whose action is "com.xtremeprog.sdk.ble." plus a name.
 * Every one carries an extras Bundle; the keys are:
 * <ul>
 * <li>gatt_connected: DEVICE (BluetoothDevice), ADDRESS</li>
 * <li>gatt_disconnected, service_discovered: ADDRESS</li>
 * <li>device_found: DEVICE, RSSI (int), SCAN_RECORD (byte[])</li>
 * <li>no_bt_adapter, not_supported: none</li>
 * <li>status_abnormal: ADDRESS, VALUE (String)</li>
 * <li>request_failed: ADDRESS, UUID when a characteristic was involved</li>
 * <li>device_rssi_read: ADDRESS, RSSI (int)</li>
 * <li>characteristic_read, characteristic_changed: ADDRESS, UUID (String), VALUE (byte[])</li>
 * <li>characteristic_notification: ADDRESS, UUID, VALUE (Boolean, true when switched on)</li>
 * <li>characteristic_write: ADDRESS, UUID</li>
 * </ul>
 */
public class BleService extends Service {

    public static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
    public static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
    public static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String BLE_NO_BT_ADAPTER = "com.xtremeprog.sdk.ble.no_bt_adapter";
    public static final String BLE_NOT_SUPPORTED = "com.xtremeprog.sdk.ble.not_supported";
    public static final String BLE_STATUS_ABNORMAL = "com.xtremeprog.sdk.ble.status_abnormal";
    public static final String BLE_REQUEST_FAILED = "com.xtremeprog.sdk.ble.request_failed";
    public static final String BLE_DEVICE_RSSI_READ = "com.xtremeprog.sdk.ble.device_rssi_read";
    public static final String BLE_CHARACTERISTIC_READ = "com.xtremeprog.sdk.ble.characteristic_read";
    public static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";
    public static final String BLE_CHARACTERISTIC_NOTIFICATION = "com.xtremeprog.sdk.ble.characteristic_notification";
    public static final String BLE_CHARACTERISTIC_WRITE = "com.xtremeprog.sdk.ble.characteristic_write";

    public static final String EXTRA_DEVICE = "DEVICE";
    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_RSSI = "RSSI";
    public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_VALUE = "VALUE";

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private AndroidBle ble;

    @Override
    public void onCreate() {
        super.onCreate();
        ble = new AndroidBle(this);
        // Sent once at start; requests made later without an adapter send no_bt_adapter again.
        if (!ble.hasAdapter()) {
            broadcast(BLE_NO_BT_ADAPTER, new Bundle());
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            broadcast(BLE_NOT_SUPPORTED, new Bundle());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        ble.close();
        super.onDestroy();
    }

    /** Never null; without an adapter its requests fail and send no_bt_adapter. */
    public IBle getBle() {
        return ble;
    }

    /** Every action this service broadcasts. */
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_STATUS_ABNORMAL);
        filter.addAction(BLE_REQUEST_FAILED);
        filter.addAction(BLE_DEVICE_RSSI_READ);
        filter.addAction(BLE_CHARACTERISTIC_READ);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
        filter.addAction(BLE_CHARACTERISTIC_WRITE);
        return filter;
    }

    /** Sends the event to this app's receivers only. */
    void broadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtras(extras);
        sendBroadcast(intent);
    }
}
