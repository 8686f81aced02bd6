/*
 * Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface). The only JPush
 * package in the registries, io.github.jpush:jiguang-sdk, is the server-side REST client and holds
 * no cn.jpush.android classes. This stand-in has the four calls the app makes and runs no push
 * service: nothing is registered, nothing is received.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Push set-up and per-screen hooks. Without a push service they only log when debug mode is on.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        log("init: no push service in this build");
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getSimpleName());
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
