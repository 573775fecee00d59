package com.braranex.lockscreenios;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Starts ActiveLockService, as a foreground service on Android 8 and up.
 */
public class ScreenLockStarter {
    public static void start(Context context) {
        Intent intent = new Intent(context, ActiveLockService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
