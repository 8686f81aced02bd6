/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble.BleGattCharacteristic): a wrapper of
 * Android's BluetoothGattCharacteristic with the members the app calls.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * One characteristic of a connected device. setValue holds the bytes the next write sends.
 */
public class BleGattCharacteristic {

    private final BluetoothGattCharacteristic characteristic;

    public BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public UUID getUuid() {
        return characteristic.getUuid();
    }

    @SuppressWarnings("deprecation")
    public boolean setValue(byte[] value) {
        return characteristic.setValue(value);
    }

    @SuppressWarnings("deprecation")
    public byte[] getValue() {
        return characteristic.getValue();
    }

    BluetoothGattCharacteristic getGattCharacteristic() {
        return characteristic;
    }
}
