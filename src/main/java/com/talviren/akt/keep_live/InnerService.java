/*
 * Moves the service held in KeepLiveService.service to the foreground with an empty Notification
 * and id 101. When this service is started, it also goes to the foreground with the same id and
 * then stops itself. If KeepLiveService.service is null at that point, neither call is made and
 * this service keeps running.
 */
package com.talviren.akt.keep_live;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 *@describe:用来提升进程的优先级
 */
public class InnerService extends Service {

    /**
     * Both services pass this same id to startForeground, so the two calls refer to one
     * notification slot.
     */
    private final int notificationId = 101;

    public InnerService() {

    }

    /**
     * Both branches make the same call on service1; only the API 18+ branch goes on to use
     * service2. A null service1 makes the method do nothing at all.
     */
    public void startForegroundNotification(Service service1, Service service2) {
        if (service1 != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //API < 18 ，此方法能有效隐藏Notification上的图标
                service1.startForeground(notificationId, new Notification());
            } else {
                //API >=18 ，需要通过此方法隐藏
                //启动一个辅助service，与service1（KeepLiveService）的进程id相同，只有保证两个service的进程id相同，KeepLiveService才会提升为前台进程
                service1.startForeground(notificationId, new Notification());
                //在推出此辅助进程时，对Notification状态进行更新，隐藏通知栏图标
                if (service2 != null) {
                    service2.startForeground(notificationId, new Notification());
                    // Stopping comes after the foreground call, so this service is in the
                    // foreground only briefly before it ends.
                    service2.stopSelf();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is used only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // KeepLiveService.service is a static field read at start time, so KeepLiveService must
        // have set it before this service is started.
        startForegroundNotification(KeepLiveService.service, this);
        return super.onStartCommand(intent, flags, startId);
    }
}
