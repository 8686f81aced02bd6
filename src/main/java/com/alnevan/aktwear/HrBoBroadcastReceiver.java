package com.alnevan.aktwear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HrBoBroadcastReceiver extends BroadcastReceiver {

    /**
     * The logger is named by a literal string, so renaming the class leaves log output under the
     * old name.
     */
    public Logger logger = LoggerFactory.getLogger("HrBoBroadcastReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
