/*
 * Keeps one LockScreenHost for as long as the service lives and calls its show on every screen-off
 * broadcast. The host goes into the static field before the receiver is registered, and the
 * receiver is unregistered before the field is cleared, so show always finds a host. On Android 8
 * and up, a minimum-importance channel and notification are created so the service can run in the
 * foreground.
 */
package com.braranex.lockscreenios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.bleupersan.lockios.R;

/**
 * Owns the lock host and shows the lock each time the screen goes off. Runs in the foreground on
 * Android 8 and up.
 */
public class ActiveLockService extends Service {
    private static final String CHANNEL_ID = "lock_service";
    /** The running service's host, for TransparentActivity; null while the service is not running. */
    static LockScreenHost host;

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            host.show();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        host = new LockScreenHost(this);
        // Registered at runtime because the screen-off broadcast is only delivered to receivers
        // registered while the process runs.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.lock_service_channel_name), NotificationManager.IMPORTANCE_MIN));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_lock_lock)
                    .setContentTitle(getString(R.string.lock_service_notification_title))
                    .build();
            // Notification id 1 is used only here; the notification stays posted while the service
            // is in the foreground.
            startForeground(1, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The "sb_keep_app_running" setting, true by default, returns START_STICKY so the system
        // restarts the service after killing it; false lets it stay stopped.
        if (getSharedPreferences("lockscreen_setting", MODE_PRIVATE).getBoolean("sb_keep_app_running", true)) {
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no screen-off event can reach host.show after host is set to
        // null below.
        unregisterReceiver(screenOffReceiver);
        host.finishUnlock();
        host = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
