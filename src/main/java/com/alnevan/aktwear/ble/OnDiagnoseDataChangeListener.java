/*
 * Callback with no arguments, fired when diagnose data changes.
 */
package com.alnevan.aktwear.ble;

public interface OnDiagnoseDataChangeListener {
    void onDiagnoseDataChange();
}
