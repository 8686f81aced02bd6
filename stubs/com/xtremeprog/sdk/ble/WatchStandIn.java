/*
 * Stand-in for the watch itself (the Bluetooth LE device at the other end of the xtremeprog BLE
 * SDK stand-in). It is no part of the SDK: a run or a test without a watch uses it to play the
 * watch's side of a connection.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**
 * Feeds the bytes a watch sends for a characteristic into a connection, as Android would hand
 * them over: {@link #notifyValue} as onCharacteristicChanged (a notification), {@link #readValue}
 * as a successful onCharacteristicRead (the answer to a read request). They take the same path as
 * bytes from a real watch, so the same broadcasts go out (characteristic_changed or
 * characteristic_read, with UUID, VALUE and ADDRESS).
 * <p>
 * Use: {@code new WatchStandIn(bleService.getBle(), address).notifyValue(uuid, bytes)}. The
 * device must have been asked for with {@link IBle#requestConnect(String)}, so that a connection
 * is held for the address; the connection itself (onConnectionStateChange, the services found)
 * is Android's, or Robolectric's Bluetooth shadows' in a run on the JVM.
 */
public class WatchStandIn {

    private final AndroidBle ble;
    private final String address;

    /** ble is the IBle from BleService.getBle(); address is the watch's MAC address. */
    public WatchStandIn(IBle ble, String address) {
        this.ble = (AndroidBle) ble;
        this.address = address;
    }

    /** The watch notifies a new value of the characteristic. False when no connection is held. */
    public boolean notifyValue(UUID characteristic, byte[] value) {
        BluetoothGatt gatt = ble.getBluetoothGatt(address);
        if (gatt == null) {
            return false;
        }
        ble.gattCallback.characteristicChanged(gatt, characteristic, value);
        return true;
    }

    /** The watch answers a read of the characteristic. False when no connection is held. */
    public boolean readValue(UUID characteristic, byte[] value) {
        BluetoothGatt gatt = ble.getBluetoothGatt(address);
        if (gatt == null) {
            return false;
        }
        ble.gattCallback.characteristicRead(gatt, characteristic, value, BluetoothGatt.GATT_SUCCESS);
        return true;
    }
}
