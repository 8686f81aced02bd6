/*
 * Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk.BDAutoUpdateSDK), which is not
 * in the registries and whose update server this build does not use. It always answers
 * "no update".
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Update check. The answers come on the main thread, after the call has returned, as the real
 * check's would.
 */
public class BDAutoUpdateSDK {

    /** Answers with both infos null: there is no newer version. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null, null);
            }
        });
    }

    /** There is nothing to download or install, so the flow is over at once. */
    public static void asUpdateAction(Context context, final UICheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckComplete();
            }
        });
    }
}
