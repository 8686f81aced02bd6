package com.talviren.akt.remind;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 来电提醒
 * Call events reach the band while MainActivity, which holds the band connection, is alive: start
 * enables the PhoneSmsReceiver that the manifest declares for the phone state, outgoing calls and
 * the missed-call broadcast, stop disables it. The receiver itself checks the user's phone switch.
 */
public class RemindManager {

    private Context context;

    public RemindManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        setReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public void stop() {
        setReceiverEnabled(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private void setReceiverEnabled(int state) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, PhoneSmsReceiver.class), state, PackageManager.DONT_KILL_APP);
    }
}
