/*
 * Describes a stored device row (name, model, type, color, MAC address, activation time and
 * status) and passes it between Android components as a Parcelable. The live BLE connection state
 * sits beside the mapped columns in current_state and is neither annotated nor parceled.
 * writeToParcel sends the id and then a map keyed 1 to 7. CREATOR reads them back in that same
 * order into a new instance.
 */
package com.alnevan.aktwear.db.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syderel.annotation.Column;
import com.syderel.annotation.Id;
import com.syderel.annotation.Table;

import java.util.LinkedHashMap;
import java.util.Map;

@Table(name = DeviceInfo.TABLE_NAME)
public class DeviceInfo implements Parcelable {

    public static final String TABLE_NAME = "DEVICE_INFO";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DEVICE_NAME = "DeviceName";
    public static final String COLUMN_MODEL = "DeviceModel";
    public static final String COLUMN_TYPE = "DeviceType";
    public static final String COLUMN_COLOR = "DeviceColor";
    public static final String COLUMN_ADDRESS = "MacAddress";
    public static final String COLUMN_ACTIVE_TIME= "ActiveTime";
    public static final String COLUMN_STATUS = "DeviceStatus";

    /**
     * Connection states held in current_state, from 0 for disconnected to 3 for communicated;
     * nothing in this class checks that a value lies in that range.
     */
    public static final int BLE_STATE_DISCONNECTED = 0;
    public static final int BLE_STATE_CONNECTING = 1;
    public static final int BLE_STATE_CONNECTED = 2;
    public static final int BLE_STATE_COMMUNICATED = 3;

    /**
     * Starts disconnected, and because it is not parceled, every unparceled copy also starts at
     * BLE_STATE_DISCONNECTED whatever the source held.
     */
    private int current_state = BLE_STATE_DISCONNECTED;

    @Id
    @Column(name = COLUMN_ID)
    private int id;

    @Column(name = COLUMN_DEVICE_NAME)
    private String deviceName;

    @Column(name = COLUMN_MODEL)
    private String deviceModel;

    @Column(name = COLUMN_TYPE)
    private String deviceType;

    @Column(name = COLUMN_COLOR)
    private String deviceColor;

    @Column(name = COLUMN_ADDRESS)
    private String macAddress;

    @Column(name = COLUMN_ACTIVE_TIME)
    private String activeTime;

    @Column(name = COLUMN_STATUS)
    private String deviceStatus;



    public DeviceInfo(int current_state, int id, String deviceName, String deviceModel, String deviceType, String deviceColor, String macAddress, String activeTime, String deviceStatus) {
        this.current_state = current_state;
        this.id = id;
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.deviceType = deviceType;
        this.deviceColor = deviceColor;
        this.macAddress = macAddress;
        this.activeTime = activeTime;
        this.deviceStatus = deviceStatus;
    }

    public DeviceInfo() {
    }

    /**
     * Takes the model before the name, the reverse of the field order, so callers must pass the
     * arguments in this order; the other fields stay null.
     */
    public DeviceInfo(String deviceModel, String deviceName, String activeTime) {
        this.deviceModel = deviceModel;
        this.deviceName = deviceName;
        this.activeTime = activeTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceColor() {
        return deviceColor;
    }

    public void setDeviceColor(String deviceColor) {
        this.deviceColor = deviceColor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public int getCurrent_state() {
        return current_state;
    }

    public void setCurrent_state(int current_state) {
        this.current_state = current_state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // Keys 1 to 7 fix each field's slot, and createFromParcel looks fields up by the same
        // keys, so adding a field means adding a key on both sides.
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        map.put(1, deviceName);
        map.put(2, deviceModel);
        map.put(3, deviceType);
        map.put(4, deviceColor);
        map.put(5, macAddress);
        map.put(6, activeTime);
        map.put(7, deviceStatus);

        dest.writeMap(map);

    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            DeviceInfo d = new DeviceInfo();
            d.setId(source.readInt());
            // readMap fills the given map and uses this class's loader to resolve the values; this
            // read must come after the int read above, matching the write order.
            Map<Integer, String> map = new LinkedHashMap<Integer, String>();
            source.readMap(map,DeviceInfo.class.getClassLoader());
            d.setDeviceName(map.get(1));
            d.setDeviceModel(map.get(2));
            d.setDeviceType(map.get(3));
            d.setDeviceColor(map.get(4));
            d.setMacAddress(map.get(5));
            d.setActiveTime(map.get(6));
            // A key missing from the map leaves that field null.
            d.setDeviceStatus(map.get(7));
            return d;
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
}
