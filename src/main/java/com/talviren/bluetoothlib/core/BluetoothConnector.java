/*
 * Keeps one Bluetooth LE link per application process: screens attach an activity so the missing
 * run-time permissions can be requested, then scan, connect and listen. A scan runs until
 * stopScan, a failure or a ten-second timeout, and each address found is reported once to the
 * callback set with set* and then to every registered callback. connect opens a GATT client.
 * Android's connection and discovery events are posted to the main thread, where a successful
 * connect starts service discovery, and a successful discovery sets connected and reports
 * onConnected. Any failure or drop closes the client and reports onDisconnected. The band's data
 * events skip the main thread and go straight to gattListener.
 */
package com.talviren.bluetoothlib.core;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one Bluetooth link of the app, over Android's BluetoothAdapter, BluetoothLeScanner and
 * BluetoothGatt. It holds at most one band connection.
 * <p>
 * Connection events from Android's binder threads are handled on the main thread. The band's
 * data events (reads, notifications, writes, RSSI) go straight to the listener set with
 * {@link #setGattListener}, which is the BandManager.
 */
public class BluetoothConnector implements BluetoothCallbacks {
    private static final String TAG = "BluetoothConnector";

    /**
     * How long one scan runs before onScanFinished.
     */
    private static final long SCAN_PERIOD = 10 * 1000;

    /**
     * Request code for the permission dialog that attach opens.
     */
    private static final int REQUEST_BLUETOOTH_PERMISSIONS = 0x42;

    private static BluetoothConnector instance = null;
    /** The application the instance was made for: a new process gets a new instance. */
    private static Context instanceContext = null;

    private final Context context;
    private final BluetoothAdapter adapter;
    /**
     * Runs the scan timeout and the connection events that Android delivers on binder threads, so
     * scanning, gatt, device and the callbacks are touched from the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity = null;

    private ScanCallback scanCallback = null;
    private ConnectionCallback connectionCallback = null;
    /**
     * Dispatch loops iterate over a snapshot, so a callback may unregister itself while it is
     * being called without breaking the loop.
     */
    private final List<ScanCallback> scanCallbacks = new CopyOnWriteArrayList<>();
    private final List<ConnectionCallback> connectionCallbacks = new CopyOnWriteArrayList<>();

    private boolean scanning = false;
    /**
     * Addresses reported in the running scan, so each device is reported once per scan.
     */
    private final Set<String> foundAddresses = new HashSet<>();

    private BluetoothGatt gatt = null;
    /**
     * The device of gatt, being connected or connected.
     */
    private BluetoothDevice device = null;
    /**
     * Set once the services of gatt are discovered.
     */
    private volatile boolean connected = false;
    /**
     * Volatile because it is written by the app and read on binder threads by the forwarding
     * methods of gattCallback.
     */
    private volatile BluetoothGattCallback gattListener = null;

    private BluetoothConnector(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service; isEnabled checks for null, and the other
        // methods go through isEnabled before using the adapter.
        adapter = manager == null ? null : manager.getAdapter();
    }

    public static synchronized BluetoothConnector getManager(Context context) {
        // Compared by identity: any context of the same application maps to the same application
        // context, so an Activity and a Service get the same instance.
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instance = new BluetoothConnector(context.getApplicationContext());
            instanceContext = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * The open connection once its services are discovered, otherwise null.
     */
    public BluetoothGatt getGatt() {
        // gatt is already non-null while connecting, but callers only get it after discovery, when
        // the band's services are known.
        return connected ? gatt : null;
    }

    /**
     * Receives the band's data events of the connection: characteristic reads, notifications and
     * writes, descriptor writes and RSSI reads. Called on Android's binder threads.
     */
    public void setGattListener(BluetoothGattCallback listener) {
        // Each forwarding method reads this once into a local, so a change to null between the
        // check and the call cannot cause a NullPointerException.
        gattListener = listener;
    }

    @Override
    public void attach(Activity activity) {
        // Kept for enable(). Before Android 12 bluetoothPermissions() is empty, so nothing is
        // requested.
        this.activity = activity;
        List<String> missing = new ArrayList<>();
        for (String permission : bluetoothPermissions()) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                    REQUEST_BLUETOOTH_PERMISSIONS);
        }
    }

    @Override
    public void detach(Activity activity) {
        // Only the activity that is held is cleared, so a screen detaching after a newer one
        // attached leaves the newer one in place.
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean isEnabling() {
        return adapter != null && adapter.getState() == BluetoothAdapter.STATE_TURNING_ON;
    }

    @Override
    public void enable() {
        // Android shows its own "turn Bluetooth on?" dialog; apps may no longer switch it silently.
        if (adapter == null || adapter.isEnabled() || !isGranted(connectPermission())) {
            return;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void setScanCallback(ScanCallback callback) {
        // This callback is called before the registered ones. If it is also registered, the
        // dispatch loops skip it, so it hears each event once.
        scanCallback = callback;
    }

    @Override
    public void setConnectionCallback(ConnectionCallback callback) {
        connectionCallback = callback;
    }

    @Override
    public void registerCallback(ScanCallback callback) {
        // Duplicates are kept out, so a screen that registers twice still gets each event once.
        if (!scanCallbacks.contains(callback)) {
            scanCallbacks.add(callback);
        }
    }

    @Override
    public void registerCallback(ConnectionCallback callback) {
        if (!connectionCallbacks.contains(callback)) {
            connectionCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterCallback(ScanCallback callback) {
        scanCallbacks.remove(callback);
    }

    @Override
    public void unregisterCallback(ConnectionCallback callback) {
        connectionCallbacks.remove(callback);
    }

    @Override
    public void startScan() {
        if (scanning) {
            return;
        }
        // isEnabled also guards against a null adapter. getBluetoothLeScanner returns null while
        // Bluetooth is off.
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || !isGranted(scanPermission()) || !isGranted(connectPermission())) {
            Log.d(TAG, "startScan: Bluetooth off or not permitted");
            // Posted rather than called directly, so onScanFinished never runs inside startScan. A
            // caller that retries from onScanFinished would otherwise recurse at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchScanFinished();
                }
            });
            return;
        }
        // Cleared per scan, so a band seen in an earlier scan is reported again.
        foundAddresses.clear();
        scanning = true;
        scanner.startScan(leScanCallback);
        // After SCAN_PERIOD, scanTimeout calls stopScan, which reports onScanFinished.
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    @Override
    public void stopScan() {
        // Removed before the scanning check, so a timeout left pending after onScanFailed cannot
        // fire later.
        handler.removeCallbacks(scanTimeout);
        if (!scanning) {
            return;
        }
        scanning = false;
        // The scanner is looked up again because Bluetooth may have been switched off meanwhile.
        // onScanFinished is reported either way.
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        dispatchScanFinished();
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        if (device == null || !isEnabled() || !isGranted(connectPermission())) {
            return false;
        }
        // Same address means the attempt is already running or done, so it returns true. A
        // different device is disconnected first, which reports onDisconnected for the old one
        // before the new attempt starts.
        if (gatt != null) {
            if (this.device.getAddress().equals(device.getAddress())) {
                return true;
            }
            disconnect();
        }
        // Any running scan is ended, with its onScanFinished, before the connection attempt.
        stopScan();
        BluetoothGatt newGatt;
        // TRANSPORT_LE, available from Android 6, makes a dual-mode device connect over LE.
        // autoConnect false makes a single direct attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            newGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            newGatt = device.connectGatt(context, false, gattCallback);
        }
        // connectGatt may return null; the fields stay cleared and the caller gets false.
        if (newGatt == null) {
            return false;
        }
        gatt = newGatt;
        this.device = device;
        // Stays false until onServicesDiscovered succeeds, so getConnectedDevice and getGatt
        // return null while connecting.
        connected = false;
        return true;
    }

    @Override
    public void disconnect() {
        if (gatt == null) {
            return;
        }
        // Saved before closeGatt clears device, so the listeners learn which band was lost.
        BluetoothDevice lost = device;
        // Closed before dispatching, so a callback that calls connect from onDisconnected finds no
        // gatt and starts fresh.
        closeGatt();
        dispatchDisconnected(lost);
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return connected ? device : null;
    }

    @Override
    public void close() {
        // Cleared first, so the scan-finished and disconnected events of this close reach only the
        // registered callbacks.
        scanCallback = null;
        connectionCallback = null;
        stopScan();
        disconnect();
    }

    private void closeGatt() {
        BluetoothGatt old = gatt;
        // Fields are cleared before the client is closed, so any late event from the old client
        // fails the identity checks in onConnectionStateChange and onServicesDiscovered.
        gatt = null;
        device = null;
        connected = false;
        old.disconnect();
        old.close();
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    /**
     * Android calls it on the main thread.
     */
    private final android.bluetooth.le.ScanCallback leScanCallback = new android.bluetooth.le.ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice found = result.getDevice();
            // The scanning check drops results that arrive after stopScan. add returns false for
            // an address already seen, which gives one report per device and scan.
            if (scanning && found != null && foundAddresses.add(found.getAddress())) {
                if (scanCallback != null) {
                    scanCallback.onDeviceFound(found);
                }
                for (ScanCallback callback : scanCallbacks) {
                    if (callback != scanCallback) {
                        callback.onDeviceFound(found);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "onScanFailed: errorCode=" + errorCode);
            // A failed scan ends at once, so the pending timeout is cancelled and the next
            // startScan is not blocked.
            handler.removeCallbacks(scanTimeout);
            scanning = false;
            dispatchScanFinished();
        }
    };

    private void dispatchScanFinished() {
        if (scanCallback != null) {
            scanCallback.onScanFinished();
        }
        for (ScanCallback callback : scanCallbacks) {
            if (callback != scanCallback) {
                callback.onScanFinished();
            }
        }
    }

    private void dispatchConnected(BluetoothDevice device) {
        if (connectionCallback != null) {
            connectionCallback.onConnected(device);
        }
        for (ConnectionCallback callback : connectionCallbacks) {
            if (callback != connectionCallback) {
                callback.onConnected(device);
            }
        }
    }

    private void dispatchDisconnected(BluetoothDevice device) {
        if (connectionCallback != null) {
            connectionCallback.onDisconnected(device);
        }
        for (ConnectionCallback callback : connectionCallbacks) {
            if (callback != connectionCallback) {
                callback.onDisconnected(device);
            }
        }
    }

    /**
     * On the main thread. Events of a connection already given up are ignored.
     */
    private void onConnectionStateChange(BluetoothGatt changed, int status, int newState) {
        // Identity check. An event from a client that was replaced by a later connect, or closed
        // by disconnect, is dropped.
        if (changed != gatt) {
            return;
        }
        // discoverServices returns false when discovery cannot start. That case, a failed status,
        // and any state other than connected (including a later drop) all end in disconnect, which
        // closes the client and reports onDisconnected.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!changed.discoverServices()) {
                disconnect();
            }
        } else {
            disconnect();
        }
    }

    /**
     * On the main thread.
     */
    private void onServicesDiscovered(BluetoothGatt discovered, int status) {
        if (discovered != gatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Set before dispatching, so getConnectedDevice and getGatt already answer inside
            // onConnected.
            connected = true;
            dispatchConnected(device);
        } else {
            disconnect();
        }
    }

    /**
     * Both forms of the value callbacks are forwarded as they come: Android 13 and later call the
     * forms with the value, older versions the forms without.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt changed, final int status, final int newState) {
            // The arguments are final so the posted Runnable can use them on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothConnector.this.onConnectionStateChange(changed, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt discovered, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothConnector.this.onServicesDiscovered(discovered, status);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The other value callbacks follow the same pattern: read the listener once, then call
            // it on the binder thread with no posting.
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onCharacteristicRead(gatt, characteristic, value, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                            byte[] value) {
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onCharacteristicChanged(gatt, characteristic, value);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            BluetoothGattCallback listener = gattListener;
            if (listener != null) {
                listener.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    };

    /**
     * Android 12 split Bluetooth into run-time permissions; before it, the install-time ones do.
     */
    private static String[] bluetoothPermissions() {
        // From Android 12, BLUETOOTH_SCAN and BLUETOOTH_CONNECT must be granted at run time.
        // Earlier versions have no run-time Bluetooth permissions to ask for.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[0];
    }

    private static String scanPermission() {
        // Before Android 12 these are install-time permissions, so isGranted checks only that the
        // manifest declares them.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.BLUETOOTH_ADMIN;
    }

    private static String connectPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
    }

    private boolean isGranted(String permission) {
        // Checked against the application context, which is enough because permissions belong to
        // the app, not to an activity.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
