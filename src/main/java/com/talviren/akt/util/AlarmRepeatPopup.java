package com.talviren.akt.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 闹钟重复选择弹出框
 * Full-width popup for the weekday list of AddAlarmActivity. A tap outside or Back closes it.
 */
public class AlarmRepeatPopup extends PopupWindow {

    private Activity activity;

    public AlarmRepeatPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets outside taps and Back close a PopupWindow on older Android.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Inflates layout as the popup's content and returns it, for finding its views.
     */
    public View setContentLayout(int layout) {
        View view = LayoutInflater.from(activity).inflate(layout, null);
        setContentView(view);
        return view;
    }
}
