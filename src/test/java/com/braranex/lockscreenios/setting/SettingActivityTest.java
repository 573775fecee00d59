package com.braranex.lockscreenios.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.Access;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Test
    public void launcherOpensSettingsShowingSavedSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("sb_enable_screen_lock", true).putBoolean("sb_vibration", true)
                .putBoolean("sb_music_control", false).apply();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(((Switch) activity.findViewById(R.id.sb_enable_screen_lock)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sb_vibration)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sb_music_control)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sb_time_24h)).isChecked());
    }
}
