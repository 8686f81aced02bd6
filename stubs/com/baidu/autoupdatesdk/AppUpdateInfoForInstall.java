/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk.AppUpdateInfoForInstall), which
 * is not in the registries. The app only tests it for null, and this stand-in never makes one.
 */
package com.baidu.autoupdatesdk;

/**
 * A newer version already downloaded and ready to install.
 */
public class AppUpdateInfoForInstall {
}
