/*
 * Turns telephony broadcasts into band call reminders, but only when a stored user exists with its
 * phone switch on. onReceive refreshes the band manager and the user on every broadcast, logs the
 * action and then dispatches on it. Outgoing calls are only logged, phone state changes go through
 * handleCallState, and the missed call action forwards its count to the band. The incoming number
 * is kept in a static field shared by all instances.
 */
package com.talviren.akt.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.bluetoothlib.manager.BandManager;

public class PhoneSmsReceiver extends BroadcastReceiver {
    /**
     * Static, so it outlives a single receiver instance. It is overwritten on every state change,
     * and becomes null when the broadcast has no incoming_number extra.
     */
    private static String phoneNumber = null;

    private BandManager bandManager = null;
    private UserManager userStore = null;
    private UserDto user = null;

    private void handleCallState(Context context, Intent intent) {
        TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneNumber = intent.getStringExtra("incoming_number");

        // The state is read from the TelephonyManager, not from the broadcast extras. Ringing, off
        // hook and idle map to the codes 0, 3 and 2, which are sent along with the number.
        switch (telephony.getCallState()) {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i("message", "电话进来 :" + phoneNumber);
                bandManager.sendCallRemind(0, phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.i("message", "接起电话 :" + phoneNumber);
                bandManager.sendCallRemind(3, phoneNumber);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i("message", "挂断电话 :" + phoneNumber);
                bandManager.sendCallRemind(2, phoneNumber);
                break;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        bandManager = BandManager.getInstance(context);

        userStore = new UserManager(context);
        user = userStore.getUser();

        String action = intent.getAction();
        Log.d("message", "onReceive: 电话状态：action=" + action);

        if (user == null || !user.isPhone()) return;

        if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
            Log.i("message", "拨打电话:" + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        }
        else if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
            handleCallState(context, intent);
        }
        else if("com.android.phone.NotificationMgr.MissedCall_intent".equals(action)){
            int mMissCallCount = intent.getExtras().getInt("MissedCallNumber");
            Log.d("message", "未接电话: mMissCallCount=" + mMissCallCount);
            bandManager.sendMissedCallCount(mMissCallCount);

        }
    }
}
