/*
 * Test helper that puts the Robolectric shadows into the state the app checks for: runtime
 * permissions granted, overlay drawing allowed, notification policy access on, and both listener
 * services named in the secure setting for enabled notification listeners.
 */
package com.braranex.lockscreenios;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Grants the accesses that the permission screen asks for, as a user would in the system screens.
 */
public class Access {
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        // The setting's value is flattened component names separated by colons, here one for each
        // listener service.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationLisenerIOSService.class).flattenToString() + ":"
                        + new ComponentName(app, MusicControlService.class).flattenToString());
    }
}
