/*
 * Keeps a list of the app's live activities and uses the most recently added one to host three
 * blocking reminder dialogs, state 0 (lost), 1 (find phone) and 2 (sedentary), each held in its
 * own AlertDialog field. showRemindDialog builds the dialog for a state and shows it only when
 * none of the three is already on screen. It then starts shared effects: looping vibration, the
 * default ringtone on loop and a screen wake lock. dismissRemindDialog closes one state's dialog
 * and stops all of those effects, because they belong to whichever reminder is up. Activities must
 * register through addActivity and leave through removeActivity so that the last entry is a live
 * activity.
 */
package com.talviren.akt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.talviren.akt.login.LoginActivity;
import com.alnevan.aktwear.MApp;
import com.alnevan.aktwear.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MyApplication extends MApp {
    /**
     * Kept in registration order; showRemindDialog treats the last element as the top activity,
     * and finishAllExcept walks the list from the end.
     */
    private List<Activity> activities = new ArrayList<Activity>();


    /**
     * Set to true when the state-0 confirm button is tapped, and back to false by clearLostFlag.
     */
    private boolean lostConfirmed = false;
    /**
     * The wake lock, media player and vibrator are created on demand by startRemindEffects, then
     * released and set back to null by dismissRemindDialog. The dialog fields are also nulled on
     * dismiss, so the next show builds a fresh dialog.
     */
    private PowerManager.WakeLock wakeLock = null;
    private AlertDialog lostDialog = null;
    private AlertDialog findPhoneDialog = null;
    private AlertDialog sedentaryDialog = null;
    private MediaPlayer mediaPlayer = null;
    private Vibrator vibrator = null;


    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        x.Ext.setDebug(true); // 输出debug日志
    }

    /**
     * 添加Activity 到堆栈
     */
    public void addActivity(Activity activity) {
        // Appending makes the newest activity the host for reminder dialogs; adding the same
        // activity twice leaves two entries.
        activities.add(activity);
    }

    /**
     * Finishes every registered activity, newest first, and empties the list, then starts
     * LoginActivity and finishes the given activity. Counting down from size-1 keeps the remaining
     * indexes valid while entries are removed. The given activity supplies the intent's context
     * and is finished whether or not it was in the list.
     */
    public void finishAllExcept(Activity _activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {

            Log.d(getClass().getCanonicalName(), "finishAllExcptGiven: name="+activities.get(i).getComponentName());
            activities.get(i).finish();
            activities.remove(activities.get(i));
        }
        Intent intent = new Intent();
        intent.setClass(_activity, LoginActivity.class);

        // NEW_TASK is required because startActivity is called on the application context, not on
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        _activity.finish();
    }

    public void removeActivity(Activity activity) {
        // Removes the first matching entry; an activity that is not in the list leaves it
        // unchanged.
        activities.remove(activity);
    }

    /**
     * The state picks the dialog: 0 inflates dialog_remind_lost, 1 dialog_remind_find_phone and 2
     * dialog_remind_sendentary, while any other value does nothing. An empty activity list also
     * does nothing. For example, calling with 1 while the state-0 dialog is up builds the
     * find-phone dialog but neither shows it nor starts effects.
     */
    public void showRemindDialog(final int state) {
        if (null != activities && activities.size() > 0) {
            Activity activity = activities.get(activities.size()-1);
            Log.d(getClass().getCanonicalName(), "showRemindDialog: name="+activity
                    .getClass()
                    .getSimpleName()+",state="+state);

            // The builder is used only when this state's dialog is null or not showing, so a
            // dialog is shown only on the activity that is on top now; a showing dialog stays
            // bound to its activity until dismissRemindDialog clears it.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            switch (state) {
                case 0:
                    if (null == lostDialog || !lostDialog.isShowing()) {
                        View lostDialogView = LayoutInflater.from(activity)
                                .inflate(
                                        R.layout.dialog_remind_lost, null);
                        RelativeLayout confirm = (RelativeLayout) lostDialogView
                                .findViewById(R.id.confirm_rlt);
                        // The dialog is made non-cancelable below, so this button is its only
                        // exit; it records the confirmation and goes through dismissRemindDialog
                        // so the effects stop too.
                        confirm.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                lostConfirmed = true;
                                dismissRemindDialog(state);
                            }
                        });
                        builder.setView(lostDialogView);
                        lostDialog = builder.create();
                        lostDialog.setCancelable(false);
                        lostDialog.setCanceledOnTouchOutside(false);
                    }

                    // Only one reminder shows at a time: the show is skipped if any of the three
                    // dialogs is already showing, this one included, so repeated calls do not
                    // restart the effects.
                    if (!lostDialog.isShowing() &&
                            !(null != findPhoneDialog && findPhoneDialog.isShowing()) &&
                            !(null != sedentaryDialog && sedentaryDialog.isShowing())) {
                        lostDialog.show();
                        startRemindEffects(activity);

                    }
                    break;
                case 1:
                    if (null == findPhoneDialog || !findPhoneDialog.isShowing()) {
                        View findPhoneDialogView = LayoutInflater.from(activity)
                                .inflate(
                                        R.layout.dialog_remind_find_phone, null);
                        RelativeLayout confirm = (RelativeLayout) findPhoneDialogView
                                .findViewById(R.id.confirm_rlt);
                        confirm.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissRemindDialog(state);
                            }
                        });
                        builder.setView(findPhoneDialogView);
                        findPhoneDialog = builder.create();
                        findPhoneDialog.setCancelable(false);
                        findPhoneDialog.setCanceledOnTouchOutside(false);
                    }

                    // Same one-at-a-time rule as state 0, checked against the other two dialogs.
                    if (!(null != lostDialog && lostDialog.isShowing()) &&
                            !findPhoneDialog.isShowing() &&
                            !(null != sedentaryDialog && sedentaryDialog.isShowing())
                            ) {
                        findPhoneDialog.show();
                        startRemindEffects(activity);
                    }

                    break;
                case 2:
                    if (null == sedentaryDialog || !sedentaryDialog.isShowing()) {
                        View sedentaryDialogView = LayoutInflater.from(activity)
                                .inflate(
                                        R.layout.dialog_remind_sendentary, null);
                        RelativeLayout confirm = (RelativeLayout) sedentaryDialogView
                                .findViewById(R.id.confirm_rlt);
                        confirm.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissRemindDialog(state);
                            }
                        });
                        builder.setView(sedentaryDialogView);
                        sedentaryDialog = builder.create();
                        sedentaryDialog.setCancelable(false);
                        sedentaryDialog.setCanceledOnTouchOutside(false);
                    }
                    // Same one-at-a-time rule; only this branch's dialog is known to be non-null
                    // here.
                    if (!(null != lostDialog && lostDialog.isShowing()) &&
                            !(null != findPhoneDialog && findPhoneDialog.isShowing()) &&
                            !sedentaryDialog.isShowing()) {

                        sedentaryDialog.show();
                        startRemindEffects(activity);
                    }
                    break;
            }
        }

    }

    /**
     * Dismisses only the given state's dialog but always stops the ringtone, vibration and wake
     * lock, because those are shared by whichever reminder started them; an unknown state still
     * stops the effects. Nulling the dialog field makes the next showRemindDialog build a new one
     * on the current top activity.
     */
    public void dismissRemindDialog(int state) {
        switch (state) {
            case 0:
                if (null != lostDialog) {
                    lostDialog.dismiss();
                    lostDialog = null;
                }
                break;

            case 1:
                if (null != findPhoneDialog) {
                    findPhoneDialog.dismiss();
                    findPhoneDialog = null;
                }
                break;

            case 2:
                if (null != sedentaryDialog) {
                    sedentaryDialog.dismiss();
                    sedentaryDialog = null;
                }
                break;
        }

        if (mediaPlayer != null) {
            // Any exception from stopping or releasing is printed, and the field is cleared either
            // way.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }

        if (null != vibrator) {
            vibrator.cancel();
            vibrator = null;
        }

        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Called right after a dialog is shown; the vibrator, player and wake lock are reused if they
     * still exist from an earlier call.
     */
    private void startRemindEffects(Activity activity) {
        //播放提示振动
        if (null == vibrator) {
            vibrator = (Vibrator) activity
                    .getSystemService(VIBRATOR_SERVICE);
        }
        // With repeat index 0 the pattern loops from its start: 200 ms off, 800 ms on, 200 ms off,
        // 800 ms on, then again until dismissRemindDialog calls cancel.
        long[] pattern = {200, 800, 200, 800};
        vibrator.vibrate(pattern, 0);

        //播放提示音乐
        if (mediaPlayer == null) {
            // Plays the user's default ringtone, looping until dismissRemindDialog stops it. With no
            // default ringtone, or one that cannot be played, the reminder only vibrates.
            Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity,
                    RingtoneManager.TYPE_RINGTONE);
            mediaPlayer = ringtone == null ? null : MediaPlayer.create(activity, ringtone);
            if (mediaPlayer != null) {
                // 在这里开启循环
                mediaPlayer.setLooping(true);
            }
        }
        // Also restarts a player kept from an earlier call.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        //唤醒
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright, ACQUIRE_CAUSES_WAKEUP turns
            // it on when acquired, and ON_AFTER_RELEASE keeps it lit briefly after release, so the
            // dialog is visible on a sleeping device.
            wakeLock = pm
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                            "Aktwear");
        }
        // Acquired with no timeout; it stays held until dismissRemindDialog releases it.
        wakeLock.acquire();
    }

    public void clearLostFlag() {
        // Resets the confirmation that the state-0 confirm button records.
        lostConfirmed = false;
    }

}
