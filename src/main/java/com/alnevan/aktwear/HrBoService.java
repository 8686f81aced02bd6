package com.alnevan.aktwear;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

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
        // An intent without this extra counts as an end alarm. Any value other than 1 or 2 logs
        // nothing.
        int type = intent.getIntExtra(Const.HR_BO_ALARM_TYPE, Const.HR_BO_ALARM_TYPE_END);
        if (type == Const.HR_BO_ALARM_TYPE_START) {
            logger.debug("定时开始检测");
        } else if (type == Const.HR_BO_ALARM_TYPE_END) {
            logger.debug("定时结束检测");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startChecking() {
    }

    private void endChecking() {
    }
}
