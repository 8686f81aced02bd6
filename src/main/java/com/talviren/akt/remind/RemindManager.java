package com.talviren.akt.remind;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

/**
 * 来电提醒
 * Listens for call events while MainActivity, which holds the band connection, is alive: start
 * registers a PhoneSmsReceiver for the phone state, outgoing calls and the missed-call broadcast,
 * stop unregisters it. The receiver itself checks the user's phone switch.
 */
public class RemindManager {

    private Context context;
    private PhoneSmsReceiver receiver = null;

    public RemindManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Does nothing when already started.
     */
    public void start() {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("com.android.phone.NotificationMgr.MissedCall_intent");
        receiver = new PhoneSmsReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * Does nothing when not started.
     */
    public void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
