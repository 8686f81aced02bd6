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

    /**
     * The start and end alarms of the check window set in TargetInfoSetting: HrBoService starts or
     * ends the check, by the alarm's type.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra(Const.HR_BO_ALARM_TYPE, Const.HR_BO_ALARM_TYPE_END);
        logger.debug("hr/bo alarm:{}", type);
        Intent service = new Intent(context, HrBoService.class);
        service.putExtra(Const.HR_BO_ALARM_TYPE, type);
        context.startService(service);
    }
}
