/*
 * Callback for device updates: heart-rate samples, battery level, name, connection state and sport
 * measurements.
 */
package com.alnevan.aktwear.ble;

import com.alnevan.aktwear.db.vo.DeviceInfo;
import com.alnevan.aktwear.db.vo.MeaSureData;

public interface OnDataChangeListener {
    void onHeartRateChange(HRBO hrbo);
    void onBatteryLevelChange(BatteryLevel batteryLevel);
    void onNameUpdate(String name);
    void onConnectStateChange(DeviceInfo deviceInfo);
    void sportDataChange(MeaSureData cm);
}
