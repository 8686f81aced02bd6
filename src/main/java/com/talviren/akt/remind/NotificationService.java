/*
 * Listens to posted status bar notifications and, when one comes from the package in qqPackage or
 * wechatPackage and the stored user has the matching switch on, asks the band for a message
 * reminder. Removed notifications are ignored. The user record is fetched anew from UserManager
 * for each notification rather than kept in a field.
 */
package com.talviren.akt.remind;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.talviren.akt.db.UserManager;
import com.talviren.akt.dto.UserDto;
import com.talviren.bluetoothlib.manager.BandManager;

public class NotificationService extends NotificationListenerService {
    private final String wechatPackage = "com.tencent.mm";
    private final String qqPackage = "com.tencent.mobileqq";

    /**
     * Created lazily on the first posted notification and then kept for the life of the service.
     */
    private UserManager userStore = null;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        if (notification == null) {
            return;
        }

        // Apps targeting Android 7 and later post without contentView: the posting package is
        // then read from the notification's record.
        RemoteViews views = notification.contentView;
        String packageName = views != null ? views.getPackage() : sbn.getPackageName();

        if (userStore == null) {
            userStore = new UserManager(this);
        }
        // With no stored user, nothing is sent for either package.
        UserDto user = userStore.getUser();
        if (qqPackage.equals(packageName) && user != null && user.isQq()) {
            BandManager.getInstance(this).sendMessageRemind(1);
        } else if (wechatPackage.equals(packageName) && user != null && user.isWechat()) {
            BandManager.getInstance(this).sendMessageRemind(1);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service if it is killed and deliver the last Intent
        // again.
        return START_REDELIVER_INTENT;
    }
}
