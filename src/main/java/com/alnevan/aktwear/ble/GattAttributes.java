/*
 * Holds the Bluetooth GATT service, characteristic and descriptor UUIDs the app uses, as full
 * 128-bit strings built on the Bluetooth base UUID, along with a table of display names for them.
 * The static block registers most constants with a name, and lookup returns that name or the
 * caller's default. Keys are the exact lowercase strings, so an uppercase UUID misses. DEVICE_NAME
 * and ANTILOST are never registered, so lookup(DEVICE_NAME, "x") gives "x".
 */
package com.alnevan.aktwear.ble;

import java.util.HashMap;

public class GattAttributes {
    public static final String BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String DEVICE_INFORMATION = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String GAP_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";
    public static final String BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String TIME_SYNC = "00001524-0000-1000-8000-00805f9b34fb";
    public static final String IMMEDIATE_ALERT = "00001802-0000-1000-8000-00805f9b34fb";
    /** 状态类 **/
    public static final String TX_POWER = "00001804-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE = "0000180d-0000-1000-8000-00805f9b34fb";
    public static final String RUNNING_SPEED_CADENCE = "00001814-0000-1000-8000-00805f9b34fb";
    /** 配置类 **/

    public static String TX_POWER_LEVEL = "00002a07-0000-1000-8000-00805f9b34fb";
    public static String BODY_SENSOR_LOCATION = "00002a38-0000-1000-8000-00805f9b34fb";
    public static final String MANUFACTURER_NAME_STRING = "00002a29-0000-1000-8000-00805f9b34fb";
    public static final String RSC_MEASURE_MENT = "00002a53-0000-1000-8000-00805f9b34fb";
    public static final String FIND_PHONE = "00001529-0000-1000-8000-00805f9b34fb";
    public static final String CLOCK_ALARM_SETTING = "00001527-0000-1000-8000-00805f9b34fb";
    public static final String CALL_IN = "00001526-0000-1000-8000-00805f9b34fb";
    public static final String MESSAGE_IN = "00001528-0000-1000-8000-00805f9b34fb";
    public static final String HISTORY_DATA = "00001525-0000-1000-8000-00805f9b34fb";
    public static final String USER_DATA = "00001523-0000-1000-8000-00805f9b34fb";

    public static String DEVICE_NAME = "00002a00-0000-1000-8000-00805f9b34fb";
    public static String ANTILOST = "00002a06-0000-1000-8000-00805f9b34fb";
    public static String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    /**
     * This is the standard Client Characteristic Configuration descriptor, which a client writes
     * to turn notifications or indications on.
     */
    public static final String NOTIFY_ENABLE = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Filled once by the static block when the class loads. Keys are the constants' values at that
     * moment, so later reassigning a non-final constant such as TX_POWER_LEVEL leaves the map
     * keyed by the old string.
     */
    private static HashMap<String, String> attributes = new HashMap();
    static {
        // Sample Services.
        attributes.put(IMMEDIATE_ALERT, "IMMEDIATE_ALERT");
        attributes.put(TX_POWER, "TX_POWER");
        attributes.put(DEVICE_INFORMATION, "DEVICE_INFORMATION");
        attributes.put(HEART_RATE, "HEART_RATE");
        attributes.put(RUNNING_SPEED_CADENCE, "RUNNING_SPEED_CADENCE");
        attributes.put(USER_DATA, "USER_DATA");

        attributes.put(TIME_SYNC, "TIME_SYNC");
        attributes.put(HISTORY_DATA, "HISTORY_DATA");
        attributes.put(CALL_IN, "CALL_IN");
        attributes.put(CLOCK_ALARM_SETTING, "CLOCK_ALARM_SETTING");
        attributes.put(MESSAGE_IN, "MESSAGE_IN");
        attributes.put(FIND_PHONE, "FIND_PHONE");



        // Sample Characteristics.
        attributes.put(TX_POWER_LEVEL, "TX_POWER_LEVEL");
        attributes.put(BODY_SENSOR_LOCATION, "BODY_SENSOR_LOCATION");
        attributes.put(MANUFACTURER_NAME_STRING, "MANUFACTURER_NAME_STRING");
        attributes.put(RSC_MEASURE_MENT, "RSC_MEASURE_MENT");

        attributes.put(NOTIFY_ENABLE, "NOTIFY_ENABLE");
        attributes.put(GAP_SERVICE, "GAP_SERVICE");
        attributes.put(HEART_RATE_MEASUREMENT,"Heart Rate Measurement");
        attributes.put(BATTERY_SERVICE, "BATTERY_SERVICE");
        // GAP_SERVICE was already put above; this put replaces it with the same name, so the map
        // keeps one entry for it.
        attributes.put(GAP_SERVICE,"GAP_SERVICE");
        attributes.put(BATTERY_LEVEL, "Battery Level");
    }

    /**
     * A null or unregistered uuid makes get return null, so defaultName comes back.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
