package com.talviren.bluetoothlib.core;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

/**
 * The Bluetooth link to the band as the screens use it: switch Bluetooth on, scan for bands,
 * connect to one, and hear about it.
 * <p>
 * Every event goes, on the main thread, first to the callback set with setScanCallback /
 * setConnectionCallback (the main screen keeps one of each for its whole life), then to every
 * callback added with registerCallback (screens that come and go, such as the device search).
 */
public interface BluetoothCallbacks {

    /**
     * Scan events. onDeviceFound comes once per device and scan; onScanFinished when the scan
     * ends, is stopped, or could not start (Bluetooth off, no permission), so a caller may retry.
     */
    interface ScanCallback {
        void onDeviceFound(BluetoothDevice device);

        void onScanFinished();
    }

    /**
     * Connection events. onConnected comes once the band's services are known, so commands can be
     * sent from it; onDisconnected when the link drops, a connect attempt fails, or disconnect()
     * is called.
     */
    interface ConnectionCallback {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    /**
     * The activity in front, used to ask the user to switch Bluetooth on and to grant the
     * Bluetooth permissions of Android 12 and later.
     */
    void attach(Activity activity);

    void detach(Activity activity);

    boolean isEnabled();

    /**
     * True while the adapter is turning on.
     */
    boolean isEnabling();

    /**
     * Asks the user to switch Bluetooth on.
     */
    void enable();

    void setScanCallback(ScanCallback callback);

    void setConnectionCallback(ConnectionCallback callback);

    void registerCallback(ScanCallback callback);

    void registerCallback(ConnectionCallback callback);

    void unregisterCallback(ScanCallback callback);

    void unregisterCallback(ConnectionCallback callback);

    /**
     * Starts a Bluetooth LE scan of a few seconds; does nothing while one runs.
     */
    void startScan();

    void stopScan();

    /**
     * Connects to the device, dropping the connection to any other one. True when the attempt
     * started, or when this device is already connected or being connected.
     */
    boolean connect(BluetoothDevice device);

    void disconnect();

    /**
     * The connected device (services discovered), or null.
     */
    BluetoothDevice getConnectedDevice();

    /**
     * Stops scanning, drops the connection and forgets the callbacks set with set*.
     */
    void close();
}
