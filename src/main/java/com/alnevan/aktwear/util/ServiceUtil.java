package com.alnevan.aktwear.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Checks for and starts background services by class name.
 */
public class ServiceUtil {

	/** Class name of the step timer service that Service4Ble keeps running. */
	private static final String TIMER_POI_SERVICE = "com.coder80.timer.service.UploadPOIService";

	/**
	 * True when a service of this app's process list with the given class name is running.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the step timer service. It is started only when the package declares it, so an app
	 * without that service does nothing here.
	 */
	public static void invokeTimerPOIService(Context context) {
		Intent intent = new Intent();
		intent.setClassName(context, TIMER_POI_SERVICE);
		if (context.getPackageManager().resolveService(intent, 0) != null) {
			context.startService(intent);
		}
	}
}
