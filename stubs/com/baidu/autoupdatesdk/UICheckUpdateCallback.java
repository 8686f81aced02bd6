/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk.UICheckUpdateCallback), which is
 * not in the registries.
 */
package com.baidu.autoupdatesdk;

/**
 * Told when the update flow started by {@link BDAutoUpdateSDK#asUpdateAction} is over.
 */
public interface UICheckUpdateCallback {

    void onCheckComplete();
}
