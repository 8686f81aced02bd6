/*
 * Part of the stand-in for the xtremeprog BLE SDK (com.xtremeprog.sdk.ble): the IBle that
 * BleService hands out, done over Android's BluetoothAdapter, BluetoothDevice.connectGatt and
 * BluetoothGatt.
 */
package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One connection (BluetoothGatt) is kept per device address, from requestConnect until disconnect.
 * Android's callbacks arrive on its Binder threads and become BleService broadcasts.
 */
@SuppressWarnings("deprecation")
class AndroidBle implements IBle {

    private static final String TAG = "AndroidBle";
    /** The descriptor that switches notifications of a characteristic on and off. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BleService service;
    private final BluetoothAdapter adapter;
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<String, BluetoothGatt>();

    AndroidBle(BleService service) {
        this.service = service;
        BluetoothManager manager = (BluetoothManager) service.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    boolean hasAdapter() {
        return adapter != null;
    }

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Bundle extras = new Bundle();
            extras.putParcelable(BleService.EXTRA_DEVICE, device);
            extras.putInt(BleService.EXTRA_RSSI, rssi);
            extras.putByteArray(BleService.EXTRA_SCAN_RECORD, scanRecord);
            service.broadcast(BleService.BLE_DEVICE_FOUND, extras);
        }
    };

    final GattCallback gattCallback = new GattCallback();

    @Override
    public boolean adapterEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void startScan() {
        if (!checkAdapter()) {
            return;
        }
        adapter.startLeScan(scanCallback);
    }

    @Override
    public void stopScan() {
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
    }

    @Override
    public boolean requestConnect(String address) {
        if (!checkAdapter()) {
            return false;
        }
        BluetoothGatt gatt = gatts.get(address);
        if (gatt != null) {
            return gatt.connect();
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(service, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(service, false, gattCallback);
        }
        if (gatt == null) {
            return false;
        }
        gatts.put(address, gatt);
        return true;
    }

    @Override
    public void disconnect(String address) {
        BluetoothGatt gatt = gatts.remove(address);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public ArrayList<BleGattService> getServices(String address) {
        BluetoothGatt gatt = gatts.get(address);
        if (gatt == null) {
            return null;
        }
        ArrayList<BleGattService> list = new ArrayList<BleGattService>();
        for (BluetoothGattService s : gatt.getServices()) {
            list.add(new BleGattService(s));
        }
        return list;
    }

    @Override
    public BluetoothGatt getBluetoothGatt(String address) {
        return address == null ? null : gatts.get(address);
    }

    @Override
    public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        return gatt != null && characteristic != null
                && gatt.readCharacteristic(characteristic.getGattCharacteristic());
    }

    @Override
    public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        if (gatt == null || characteristic == null) {
            return false;
        }
        Log.d(TAG, "write " + characteristic.getUuid() + ": " + remark);
        return gatt.writeCharacteristic(characteristic.getGattCharacteristic());
    }

    @Override
    public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
        return setNotification(address, characteristic, true);
    }

    @Override
    public boolean requestStopNotification(String address, BleGattCharacteristic characteristic) {
        return setNotification(address, characteristic, false);
    }

    /**
     * Switches notification on or off on the phone's side and, when the characteristic has the
     * configuration descriptor, on the device's side; characteristic_notification follows when the
     * device has taken it (at once when there is no descriptor to write).
     */
    private boolean setNotification(String address, BleGattCharacteristic characteristic, boolean enable) {
        BluetoothGatt gatt = getBluetoothGatt(address);
        if (gatt == null || characteristic == null) {
            return false;
        }
        BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
        if (!gatt.setCharacteristicNotification(c, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            Bundle extras = extras(address, c.getUuid());
            extras.putBoolean(BleService.EXTRA_VALUE, enable);
            service.broadcast(BleService.BLE_CHARACTERISTIC_NOTIFICATION, extras);
            return true;
        }
        byte[] value;
        if (!enable) {
            value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        } else if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        } else {
            value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
        }
        descriptor.setValue(value);
        return gatt.writeDescriptor(descriptor);
    }

    /** Closes every connection and stops scanning; the service is going away. */
    void close() {
        stopScan();
        for (String address : gatts.keySet()) {
            disconnect(address);
        }
    }

    private boolean checkAdapter() {
        if (adapter == null) {
            service.broadcast(BleService.BLE_NO_BT_ADAPTER, new Bundle());
            return false;
        }
        return true;
    }

    private static Bundle extras(String address, UUID uuid) {
        Bundle extras = new Bundle();
        extras.putString(BleService.EXTRA_ADDR, address);
        if (uuid != null) {
            extras.putString(BleService.EXTRA_UUID, uuid.toString());
        }
        return extras;
    }

    /**
     * Turns Android's GATT events into broadcasts. Both the old and the API 33 forms of the value
     * callbacks end in characteristicRead / characteristicChanged, which WatchStandIn also calls.
     */
    class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Bundle extras = extras(address, null);
                extras.putString(BleService.EXTRA_VALUE, "connection state " + newState + ", status " + status);
                service.broadcast(BleService.BLE_STATUS_ABNORMAL, extras);
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Bundle extras = extras(address, null);
                extras.putParcelable(BleService.EXTRA_DEVICE, gatt.getDevice());
                service.broadcast(BleService.BLE_GATT_CONNECTED, extras);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                service.broadcast(BleService.BLE_GATT_DISCONNECTED, extras(address, null));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            service.broadcast(status == BluetoothGatt.GATT_SUCCESS ? BleService.BLE_SERVICE_DISCOVERED
                    : BleService.BLE_REQUEST_FAILED, extras(address, null));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                int status) {
            characteristicRead(gatt, characteristic.getUuid(), characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                byte[] value, int status) {
            characteristicRead(gatt, characteristic.getUuid(), value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            characteristicChanged(gatt, characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                byte[] value) {
            characteristicChanged(gatt, characteristic.getUuid(), value);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                int status) {
            String address = gatt.getDevice().getAddress();
            service.broadcast(status == BluetoothGatt.GATT_SUCCESS ? BleService.BLE_CHARACTERISTIC_WRITE
                    : BleService.BLE_REQUEST_FAILED, extras(address, characteristic.getUuid()));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                return;
            }
            String address = gatt.getDevice().getAddress();
            Bundle extras = extras(address, descriptor.getCharacteristic().getUuid());
            if (status == BluetoothGatt.GATT_SUCCESS) {
                boolean enabled = !Arrays.equals(descriptor.getValue(),
                        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                extras.putBoolean(BleService.EXTRA_VALUE, enabled);
                service.broadcast(BleService.BLE_CHARACTERISTIC_NOTIFICATION, extras);
            } else {
                service.broadcast(BleService.BLE_REQUEST_FAILED, extras);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Bundle extras = extras(gatt.getDevice().getAddress(), null);
                extras.putInt(BleService.EXTRA_RSSI, rssi);
                service.broadcast(BleService.BLE_DEVICE_RSSI_READ, extras);
            }
        }

        void characteristicRead(BluetoothGatt gatt, UUID uuid, byte[] value, int status) {
            Bundle extras = extras(gatt.getDevice().getAddress(), uuid);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                extras.putByteArray(BleService.EXTRA_VALUE, value);
                service.broadcast(BleService.BLE_CHARACTERISTIC_READ, extras);
            } else {
                service.broadcast(BleService.BLE_REQUEST_FAILED, extras);
            }
        }

        void characteristicChanged(BluetoothGatt gatt, UUID uuid, byte[] value) {
            Bundle extras = extras(gatt.getDevice().getAddress(), uuid);
            extras.putByteArray(BleService.EXTRA_VALUE, value);
            service.broadcast(BleService.BLE_CHARACTERISTIC_CHANGED, extras);
        }
    }
}
