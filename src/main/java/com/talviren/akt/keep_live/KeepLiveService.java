package com.talviren.akt.keep_live;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.alnevan.aktwear.R;
import com.talviren.akt.MainActivity;

/**
 * 保活服务
 * Keeps the process in the foreground while MainActivity holds the band connection, with an
 * ongoing notice that opens MainActivity. Below Android 8 it also starts InnerService, which
 * replaces the notice with an empty one on this service (the old way to hide it); from Android 8
 * on an empty notification is refused, so the notice stays.
 */
public class KeepLiveService extends Service {

    private static final int NOTIFICATION_ID = 101;
    private static final String CHANNEL_ID = "akt_keep_live";

    /**
     * The running instance, for InnerService; null when the service is not running.
     */
    public static Service service = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        service = this;
        startForeground(NOTIFICATION_ID, buildNotification());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startService(new Intent(this, InnerService.class));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        service = null;
        stopForeground(true);
        super.onDestroy();
    }

    private Notification buildNotification() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.akt_keep_live_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getString(R.string.akt_keep_live_title))
                .setContentText(getString(R.string.akt_keep_live_text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }
}
