/*
 * Shows one switch per reminder type and mirrors each switch into the stored user record, saving
 * it through UserManager. init reads the user and closes the screen if there is none, applies the
 * saved values, and then attaches the listeners. Turning the qq or wechat switch on opens the
 * system notification listener settings, where a listener such as NotificationService gets access.
 * Turning the lost switch on opens a level dialog; the chosen level is stored as the lost level,
 * and lost itself is saved as on when that dialog closes.
 */
package com.talviren.akt.remind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talviren.akt.base.BaseActivity;
import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.akt.view.IosSwitchView;
import com.alnevan.aktwear.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_remind)
public class RemindActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.phone_switch_isv)
    IosSwitchView phoneSwitch;
    @ViewInject(R.id.sms_switch_isv)
    IosSwitchView smsSwitch;
    @ViewInject(R.id.qq_switch_isv)
    IosSwitchView qqSwitch;
    @ViewInject(R.id.wechat_switch_isv)
    IosSwitchView wechatSwitch;
    @ViewInject(R.id.sedentary_switch_isv)
    IosSwitchView sedentarySwitch;
    @ViewInject(R.id.lost_switch_isv)
    IosSwitchView lostSwitch;

    /**
     * The level view currently marked selected in the dialog. Clicking it again only dismisses the
     * dialog.
     */
    private View selectedLevelView;

    // Skip the first state change, which comes from restoring the saved "on" state
    private boolean firstLost = true;
    private boolean firstQq = true;
    private boolean firstWechat = true;

    private UserManager userStore = null;
    private UserDto user = null;

    /**
     * Built on first use and then reused, so the level views and their selection survive between
     * openings.
     */
    private AlertDialog sedentaryDialog = null;

    /* 事件回调 */
    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        goBack();
    }

    /**
     * Builds the dialog on the first call only. It wires the three level views to onClick, then
     * preselects the view for the stored lost level by calling onClick directly; any value outside
     * 0 to 2 falls back to low. For example, a stored level of 2 selects the high view.
     * sedentaryDialog is still null during that call, so onClick saves the level without
     * dismissing anything.
     */
    private void showSedentaryDialog() {
        if (sedentaryDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_sedentary_set, null);
            TextView lowTV = (TextView)dialogView.findViewById(R.id.sedentary_low_tv);
            TextView middleTV = (TextView)dialogView.findViewById(R.id.sedentary_midlle_tv);
            TextView highTV = (TextView)dialogView.findViewById(R.id.sedentary_high_tv);
            lowTV.setOnClickListener(this);
            middleTV.setOnClickListener(this);
            highTV.setOnClickListener(this);

            int lostLevel = user.getLostLevel();
            if (lostLevel == 0) {
                onClick(dialogView.findViewById(R.id.sedentary_low_tv));
            } else if (lostLevel == 1) {
                onClick(dialogView.findViewById(R.id.sedentary_midlle_tv));
            } else if (lostLevel == 2) {
                onClick(dialogView.findViewById(R.id.sedentary_high_tv));
            } else {
                onClick(dialogView.findViewById(R.id.sedentary_low_tv));
            }

            builder.setView(dialogView);
            sedentaryDialog = builder.create();
            sedentaryDialog.setCancelable(true);
            sedentaryDialog.setCanceledOnTouchOutside(false);
            // Any dismissal sets lost on and saves the user: picking a level, picking the current
            // one again, or pressing back. This is the only place the on state of the lost switch
            // is stored.
            sedentaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    user.setLost(true);
                    userStore.saveUser(user);
                }
            });
        }

        sedentaryDialog.show();
    }

    @Override
    public void init() {
        super.init();

        userStore = new UserManager(this);
        user = userStore.getUser();
        // Every listener below dereferences user, so the screen closes before any view state is
        // applied.
        if (user == null) {
            finish();
            return;
        }

        // The saved values are applied before the listeners are attached, but an animated setOn
        // reports when its slide ends, after init: the listeners then see each switch that was
        // restored to on once. The first* flags skip that report where turning on has side effects.
        if (user.isPhone()) {
            phoneSwitch.setOn(true, true);
        } else {
            phoneSwitch.setOn(false, true);
        }
        if (user.isSms()) {
            smsSwitch.setOn(true, true);
        } else {
            smsSwitch.setOn(false, true);
        }
        if (user.isQq()) {
            qqSwitch.setOn(true, true);
        } else {
            qqSwitch.setOn(false, true);
            // A switch restored to off sends no delayed report, so its skip flag is cleared here.
            // Otherwise the user's first real toggle would be swallowed.
            firstQq = false;
        }
        if (user.isWechat()) {
            wechatSwitch.setOn(true, true);
        } else {
            wechatSwitch.setOn(false, true);
            firstWechat = false;
        }
        if (user.isSedentary()) {
            sedentarySwitch.setOn(true, true);
        } else {
            sedentarySwitch.setOn(false, true);
        }
        if (user.isLost()) {
            lostSwitch.setOn(true, true);
        } else {
            lostSwitch.setOn(false, true);
            firstLost = false;
        }

        phoneSwitch.setOnSwitchStateChangeListener(new IosSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    user.setPhone(true);
                } else {
                    user.setPhone(false);
                }
                userStore.saveUser(user);
            }
        });

        smsSwitch.setOnSwitchStateChangeListener(new IosSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    user.setSms(true);
                } else {
                    user.setSms(false);
                }
                userStore.saveUser(user);
            }
        });

        qqSwitch.setOnSwitchStateChangeListener(new IosSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Consumes the delayed report from restoring the on state, which would otherwise
                // reopen the listener settings on every visit.
                if (firstQq) {
                    firstQq = false;
                    return;
                }
                if (isOn) {
                    user.setQq(true);

                    // The settings screen is opened only on API 19 and later; on older versions
                    // the switch only saves.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                } else {
                    user.setQq(false);
                }
                userStore.saveUser(user);
            }
        });

        wechatSwitch.setOnSwitchStateChangeListener(new IosSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                Log.d(getClass().getCanonicalName(), "onSwitchStateChange: isFirstWechat=" + firstWechat + ",isOn=" + isOn);
                if (firstWechat) {
                    firstWechat = false;
                    return;
                }
                if (isOn) {
                    user.setWechat(true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                } else {
                    user.setWechat(false);
                }
                userStore.saveUser(user);
            }
        });

        sedentarySwitch.setOnSwitchStateChangeListener(new IosSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn) {
                    user.setSedentary(true);
                } else {
                    user.setSedentary(false);
                }
                userStore.saveUser(user);
            }
        });

        lostSwitch.setOnSwitchStateChangeListener(new IosSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // Skipped once for the restored-on report, so that entering the screen does not
                // pop up the level dialog.
                if (firstLost) {
                    firstLost = false;
                    return;
                }
                if (isOn) {
                    // Lost is not set here. The dialog's dismiss listener sets it, so the flag is
                    // saved only once the dialog closes.
                    showSedentaryDialog();
                } else {
                    user.setLost(false);
                    userStore.saveUser(user);
                }
            }
        });
    }

    /**
     * Handles the three level views of the dialog. A click on the view that is already selected
     * only closes the dialog. Otherwise the selection moves to v, the matching level 0, 1 or 2 is
     * written as the lost level, the user is saved and the dialog is dismissed, which also sets
     * lost on through the dismiss listener. For example, tapping the middle view while low is
     * selected stores level 1. The null checks cover the preselect call made while the dialog is
     * still being built.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(selectedLevelView)) {
            if (sedentaryDialog != null) {
                sedentaryDialog.dismiss();
            }
            return;
        }

        if (selectedLevelView != null) {
            selectedLevelView.setSelected(false);
        }
        selectedLevelView = v;
        selectedLevelView.setSelected(true);

        switch (v.getId()) {
            case R.id.sedentary_low_tv:
                user.setLostLevel(0);
                break;
            case R.id.sedentary_midlle_tv:
                user.setLostLevel(1);
                break;
            case R.id.sedentary_high_tv:
                user.setLostLevel(2);
                break;
        }
        userStore.saveUser(user);
        if (sedentaryDialog != null) {
            sedentaryDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
