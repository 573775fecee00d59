/*
 * Tests the permission screen. It shows one row for each access that is still missing, opens the
 * matching settings screen or request when a row is tapped, and hands over to SettingActivity once
 * everything is granted. The first test starts with write-settings access not granted. The second
 * grants everything except one of the notification listeners, which leaves only that row. It also
 * checks that SettingActivity sends the user back to the permission screen while that access is
 * missing.
 */
package com.braranex.lockscreenios.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.*;
import com.braranex.lockscreenios.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The five rows in the order they are checked; each one is expected to be either visible or
     * gone.
     */
    private static final int[] ROWS = {R.id.notification_access, R.id.camera_access, R.id.modify_system_setting,
            R.id.change_do_not_disturb, R.id.draw_over_other_app};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each row has to be visible if it is listed and gone if it is not.
     */
    private void assertRowsShown(Activity activity, int... shown) {
        for (int row : ROWS) {
            boolean expected = false;
            for (int s : shown) expected |= s == row;
            assertEquals(expected ? View.VISIBLE : View.GONE, activity.findViewById(row).getVisibility());
        }
    }

    /**
     * Returns the most recently started activity after the tap.
     */
    private Intent click(Activity activity, int row) {
        activity.findViewById(row).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndAllGrantedOpensSettings() {
        // Writing settings then rests on the WRITE_SETTINGS grant, as after an install.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        Activity activity = controller.get();
        assertRowsShown(activity, ROWS);

        // The popup opens over the listener list (the newest start comes first).
        Intent popup = click(activity, R.id.notification_access);
        assertEquals(PopupNotificationPermissionActivity.class.getName(), popup.getComponent().getClassName());
        // A second read returns the earlier start, which is the system screen listing notification
        // listeners.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        activity.findViewById(R.id.camera_access).performClick();
        // The camera row asks for three permissions in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, click(activity, R.id.modify_system_setting).getAction());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, click(activity, R.id.change_do_not_disturb).getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, click(activity, R.id.draw_over_other_app).getAction());

        Access.grantAll();
        // Pausing and resuming makes the screen check its access again; with everything granted it
        // finishes and opens SettingActivity.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheMissingAccessRowIsLeftAndSettingsSendsBack() {
        Access.grantAll();
        // One of the two listener services is off.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationLisenerIOSService.class).flattenToString());
        Activity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertRowsShown(activity, R.id.notification_access);

        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // SettingActivity finishes at once and starts the permission screen while access is still
        // missing.
        assertTrue(settings.isFinishing());
        assertEquals(PermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
