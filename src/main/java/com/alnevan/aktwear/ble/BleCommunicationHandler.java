/*
 * Operations the app asks of a connected wearable over BLE: sending user data, time and alarms,
 * reading name, battery and history, starting and stopping step, heart-rate and blood-oxygen
 * monitoring, and forwarding call and SMS alerts. Alarms can be set as a list or singly, and every
 * method except uploadHeathData returns a boolean.
 */
package com.alnevan.aktwear.ble;

import com.alnevan.aktwear.db.vo.Alarm;
import com.alnevan.aktwear.db.vo.UserInfo;
import com.xtremeprog.sdk.ble.BleGattService;

import java.util.ArrayList;
import java.util.List;

public interface BleCommunicationHandler {

    boolean updateUserData(UserInfo userInfo);

    boolean readDeviceName();
    boolean readBattery();

    boolean updateBattery();

    boolean readRSCMeasurement();
    boolean stopNotifyRSCMeasurement();

    boolean startNotifyRSCMeasurement();

    boolean startCheckHeartRate();

    boolean stopCheckHeartRate();

    boolean startCheckBloodOxygen();

    boolean stopCheckBloodOxygen();

    boolean displayService(ArrayList<BleGattService> gattServieArrayList);

    boolean setAlarms(List<Alarm> alarmList);

    boolean readHistory();

    boolean updateTime();

    boolean sendCallMsg(byte[] phoneBytes);

    boolean sendSMSmsg(int total);

    boolean findDevice(Service4Ble.FindDevice findDevice);

    void uploadHeathData();

    boolean setAlarms(Alarm alarm);
}
