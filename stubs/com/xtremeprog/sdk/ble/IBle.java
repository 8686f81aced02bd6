/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble.IBle), which is not published in any
 * registry. Only the members the app calls, done over Android's own Bluetooth LE API (AndroidBle).
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;

/**
 * Requests to Bluetooth LE devices, by MAC address. Results come back as broadcasts whose actions
 * are listed in {@link BleService#getIntentFilter()}; the boolean answers only say whether Android
 * took the request.
 */
public interface IBle {

    /** Whether the phone has a Bluetooth adapter and it is switched on. */
    boolean adapterEnabled();

    /** Starts looking for devices; each one seen is broadcast as device_found (DEVICE, RSSI). */
    void startScan();

    void stopScan();

    /** Connects to the device; gatt_connected, then service_discovered, follow. */
    boolean requestConnect(String address);

    /** Drops and forgets the connection. No gatt_disconnected is sent for it. */
    void disconnect(String address);

    /** The services found on the device, or null when it is not connected. */
    ArrayList<BleGattService> getServices(String address);

    /** The connection held for the device, or null. It is kept after the device drops the link. */
    BluetoothGatt getBluetoothGatt(String address);

    /** The value arrives as characteristic_read. */
    boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);

    /** Writes the value last given to setValue. remark is only logged. */
    boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);

    /** Later values arrive as characteristic_changed; the switch-on as characteristic_notification. */
    boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    boolean requestStopNotification(String address, BleGattCharacteristic characteristic);
}
