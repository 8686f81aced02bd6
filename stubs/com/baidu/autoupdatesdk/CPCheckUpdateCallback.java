/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk.CPCheckUpdateCallback), which is
 * not in the registries.
 */
package com.baidu.autoupdatesdk;

/**
 * Answer to {@link BDAutoUpdateSDK#cpUpdateCheck}: both infos are null when there is no update.
 */
public interface CPCheckUpdateCallback {

    void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall);
}
