/*
 * A plain holder for a device's serial code, type, firmware version and last bind time, with
 * snake_case names on the fields and accessors. Unlike DeviceInfo, it has no table annotations and
 * no parcel code.
 */
package com.alnevan.aktwear.db.vo;

public class Device {
    /**
     * Boxed, and not set by the four-argument constructor, so it stays null until setDevice_id is
     * called.
     */
    private Integer device_id;
    private String device_sn_code;
    private String device_type;
    private String device_firmware_version;
    /**
     * A long whose unit is not fixed by this class; the no-argument constructor leaves it at 0.
     */
    private long latest_bind_time;

    public Device(){

    }

    public Device(String device_sn_code, String device_type, String device_firmware_version, long latest_bind_time) {
        this.device_sn_code = device_sn_code;
        this.device_type = device_type;
        this.device_firmware_version = device_firmware_version;
        this.latest_bind_time = latest_bind_time;
    }

    public Integer getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Integer device_id) {
        this.device_id = device_id;
    }

    public String getDevice_sn_code() {
        return device_sn_code;
    }

    public void setDevice_sn_code(String device_sn_code) {
        this.device_sn_code = device_sn_code;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_firmware_version() {
        return device_firmware_version;
    }

    public void setDevice_firmware_version(String device_firmware_version) {
        this.device_firmware_version = device_firmware_version;
    }

    public long getLatest_bind_time() {
        return latest_bind_time;
    }

    public void setLatest_bind_time(long latest_bind_time) {
        this.latest_bind_time = latest_bind_time;
    }

    /**
     * Quotes the string fields but not the id or the time, so a null id prints as null without
     * quotes.
     */
    @Override
    public String toString() {
        return "Device{" +
                "device_id=" + device_id +
                ", device_sn_code='" + device_sn_code + '\'' +
                ", device_type='" + device_type + '\'' +
                ", device_firmware_version='" + device_firmware_version + '\'' +
                ", latest_bind_time=" + latest_bind_time +
                '}';
    }
}
