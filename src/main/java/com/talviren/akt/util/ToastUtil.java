/*
 * Shows short toasts through the application context, from a message string or from a string
 * resource resolved to that string.
 */
package com.talviren.akt.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时提示
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getResources().getString(resId));
    }
}
