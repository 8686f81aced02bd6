/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk.AppUpdateInfo), which is not in
 * the registries. The app only tests it for null, and this stand-in never makes one.
 */
package com.baidu.autoupdatesdk;

/**
 * A newer version that can be downloaded.
 */
public class AppUpdateInfo {
}
