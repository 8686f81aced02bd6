package com.alnevan.aktwear.util;

import android.app.Activity;
import android.content.Intent;

import com.alnevan.aktwear.R;

/**
 * Screen changes with the app's slide transitions. Going forward slides the new screen in from the
 * right; going back slides it in from the left. Neither finishes the calling activity: callers do
 * that themselves.
 */
public class ActivityUtil {

	public static void goToActivity(Activity activity, Class<?> cls) {
		goToActivity(activity, new Intent(activity, cls));
	}

	public static void goToActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static void backToActivity(Activity activity, Class<?> cls) {
		backToActivity(activity, new Intent(activity, cls));
	}

	public static void backToActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
