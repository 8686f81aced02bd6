package com.alnevan.aktwear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnevan.aktwear.ble.Service4Ble;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HrBoService extends Service {
    public Logger logger = LoggerFactory.getLogger("HrBoService");

    private MApp mApp;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mApp = (MApp) getApplication();
        // An intent without this extra counts as an end alarm, and so does none (the system
        // restarting the sticky service). Any value other than 1 or 2 logs nothing.
        int type = intent == null ? Const.HR_BO_ALARM_TYPE_END
                : intent.getIntExtra(Const.HR_BO_ALARM_TYPE, Const.HR_BO_ALARM_TYPE_END);
        if (type == Const.HR_BO_ALARM_TYPE_START) {
            logger.debug("定时开始检测");
            startChecking();
        } else if (type == Const.HR_BO_ALARM_TYPE_END) {
            logger.debug("定时结束检测");
            endChecking();
        }
        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The alarms repeat, so a check already running is left as it is. Nothing is done while the
     * app's Service4Ble is not bound yet.
     */
    private void startChecking() {
        Service4Ble ble = mApp.getsBle();
        if (ble != null && !ble.isHrBoChecking()) {
            ble.startCheckHeartRate();
        }
    }

    private void endChecking() {
        Service4Ble ble = mApp.getsBle();
        if (ble != null && ble.isHrBoChecking()) {
            ble.stopCheckHeartRate();
        }
    }
}
