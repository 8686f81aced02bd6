package com.talviren.akt.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talviren.akt.MyApplication;
import com.talviren.akt.util.ToastUtil;

import org.xutils.x;

/**
 * Base of every screen of this tree. onCreate injects the @ContentView, @ViewInject and @Event
 * annotations of the subclass through xUtils, then calls the hooks init, initWidget, initView,
 * initData and onInit in that order; each screen overrides one of them. Every instance is kept on
 * MyApplication's activity list from onCreate to onDestroy.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * The broadcast LanguageActivity sends after the user picks a language.
     */
    private static final String ACTION_LANGUAGE = "com.talviren.aktwear.LANGUAGE_RECEIVER";

    private AlertHelper alertHelper = null;
    private AppManager appManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMyApplication().addActivity(this);
        x.view().inject(this);
        init();
        initWidget();
        initView();
        initData();
        onInit();
    }

    @Override
    protected void onDestroy() {
        getMyApplication().removeActivity(this);
        super.onDestroy();
    }

    private MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    /* 初始化钩子：子类覆盖其中一个 */
    public void init() {
    }

    public void initWidget() {
    }

    public void initView() {
    }

    public void initData() {
    }

    public void onInit() {
    }

    /**
     * 返回上一页
     */
    public void goBack() {
        finish();
    }

    public void showToast(String message) {
        ToastUtil.show(this, message);
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showTip(String message) {
        showToast(message);
    }

    /**
     * 隐藏软键盘
     * Hides the input method of the given activity's window, whichever view has the focus.
     */
    public void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public AlertHelper getAlertHelper() {
        if (alertHelper == null) {
            alertHelper = new AlertHelper();
        }
        return alertHelper;
    }

    public AppManager getAppManager() {
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    /**
     * Registers a receiver for the language broadcast that recreates this screen, so its texts
     * are loaded again in the new language. Keep the result for unregister.
     */
    public Registration register() {
        Registration registration = new Registration();
        registerReceiver(registration, new IntentFilter(ACTION_LANGUAGE));
        return registration;
    }

    /**
     * Does nothing for null.
     */
    public void unregister(Registration registration) {
        if (registration != null) {
            unregisterReceiver(registration);
        }
    }

    /**
     * The language receiver returned by register.
     */
    public class Registration extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    }

    /**
     * The reminder dialogs of MyApplication. States: 0 lost, 1 find phone, 2 sedentary. While one
     * shows, the ringtone loops, the phone vibrates and the screen is kept on; stopping any state
     * ends all three effects.
     */
    public class AlertHelper {
        public void start(int state) {
            getMyApplication().showRemindDialog(state);
        }

        public void stop(int state) {
            getMyApplication().dismissRemindDialog(state);
        }

        public void stopAll() {
            for (int state = 0; state <= 2; state++) {
                stop(state);
            }
        }
    }

    /**
     * 退出登录
     */
    public class AppManager {
        /**
         * Finishes the open screens and opens LoginActivity, through MyApplication.finishAllExcept.
         */
        public void logout(Activity activity) {
            getMyApplication().finishAllExcept(activity);
        }
    }
}
