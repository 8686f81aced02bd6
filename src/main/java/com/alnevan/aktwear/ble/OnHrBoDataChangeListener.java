/*
 * Callback for heart-rate check state and each new sample.
 */
package com.alnevan.aktwear.ble;

public interface OnHrBoDataChangeListener {
    void onCheckHBStateChange(boolean state);

    void onHeartRateChange(HRBO hrbo);

}
