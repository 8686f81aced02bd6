/*
 * Callback passing one raw byte for a remote take-picture event.
 */
package com.alnevan.aktwear.ble;

public interface OnRemoteControlTakePicListener {
    void onRemoteControlTakePic(byte value);
}
