/*
 * Drives the lock service end to end through the settings switch. Clicking the switch must start
 * ActiveLockService. While the service runs, a screen off adds exactly one full-width overlay
 * window, even when the broadcast comes twice. Switching off and destroying the service removes
 * that window and stops later screen-offs from adding one.
 */
package com.braranex.lockscreenios;

import static com.braranex.lockscreenios.LockTestBase.screenOff;
import static com.braranex.lockscreenios.LockTestBase.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ActiveLockServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        LockTestBase.pauseFrames();
    }

    @Test
    public void settingSwitchRunsTheServiceThatLocksOnScreenOff() {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View lockSwitch = settings.findViewById(R.id.sb_enable_screen_lock);
        lockSwitch.performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActiveLockService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test builds it from the
        // recorded intent and calls onStartCommand with flags 0 and start id 1.
        ServiceController<ActiveLockService> service = Robolectric.buildService(ActiveLockService.class, started).create().startCommand(0, 1);

        // Counted after the service has started, so any window it adds on start is part of the
        // base.
        int windowCount = windows().size();
        View lock = screenOff();
        // A second screen off checks that no second lock is stacked: the count rises by one, not
        // two.
        screenOff();
        assertEquals(windowCount + 1, windows().size());
        assertNotNull(lock.findViewById(R.id.lock_screen_home_bottom));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) lock.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);

        // The second click only asks the service to stop; destroy() then runs its teardown, which
        // must remove the window.
        lockSwitch.performClick();
        assertEquals(ActiveLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(windowCount, windows().size());
        screenOff();
        assertEquals(windowCount, windows().size());
    }
}
