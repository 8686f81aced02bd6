/*
 * Stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble.BleGattService): a wrapper of
 * Android's BluetoothGattService with the members the app calls.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * One service found on a connected device.
 */
public class BleGattService {

    private final BluetoothGattService service;

    public BleGattService(BluetoothGattService service) {
        this.service = service;
    }

    public UUID getUuid() {
        return service.getUuid();
    }

    /** The characteristic of this service with the given UUID, or null when it has none. */
    public BleGattCharacteristic getCharacteristic(UUID uuid) {
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        return c == null ? null : new BleGattCharacteristic(c);
    }
}
