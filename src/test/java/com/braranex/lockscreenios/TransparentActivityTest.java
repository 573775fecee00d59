/*
 * Checks that TransparentActivity, started with an ACTIVITY_CALL number, launches the matching
 * screen and that the lock windows are cleared afterwards. The helpers come from LockTestBase:
 * screenOff shows the lock, windows lists the open windows, and open builds the activity for a
 * call number. Call 3 is tested on its own, because it depends on a launcher activity being
 * installed.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransparentActivityTest extends LockTestBase {

    @Test
    public void cameraButtonOpensTheCameraInPlaceOfTheLock() {
        // The camera button is found by child order, as the last child of the first child of the
        // view screenOff returns.
        ViewGroup home = (ViewGroup) ((ViewGroup) screenOff()).getChildAt(0);
        tap(home.getChildAt(home.getChildCount() - 1));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), call.getComponent().getClassName());
        // The recorded start is only a record, so the activity is built from it to see what it
        // launches.
        Activity activity = Robolectric.buildActivity(TransparentActivity.class, call).create().get();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, windows().size());
    }

    @Test
    public void eachCallOpensItsScreen() {
        // Call numbers and expected actions are paired by index.
        int[] calls = {4, 5, 6, 8};
        String[] actions = {AlarmClock.ACTION_SHOW_ALARMS, Settings.ACTION_DATA_ROAMING_SETTINGS,
                Settings.ACTION_AIRPLANE_MODE_SETTINGS, Settings.ACTION_SETTINGS};
        for (int i = 0; i < calls.length; i++) {
            // The lock is shown again on every pass, so each pass checks that its own call clears
            // the windows.
            screenOff();
            assertEquals(actions[i], shadowOf(open(calls[i])).getNextStartedActivity().getAction());
            assertEquals(0, windows().size());
        }
    }

    @Test
    public void calculatorOpensOnlyWhenOneIsInstalled() throws Exception {
        screenOff();
        Activity none = open(3);
        assertNull(shadowOf(none).getNextStartedActivity());
        // With no calculator found, nothing starts, one window stays and the activity still
        // finishes.
        assertEquals(1, windows().size());
        assertTrue(none.isFinishing());

        ComponentName calculator = new ComponentName("com.example.calculator", "com.example.calculator.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN and LAUNCHER filter makes the fake app findable, after which call 3 starts it by
        // component and the lock is cleared.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(calculator);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(calculator, launcher);
        assertEquals(calculator, shadowOf(open(3)).getNextStartedActivity().getComponent());
        assertEquals(0, windows().size());
    }

    private Activity open(int call) {
        Intent intent = new Intent(app, TransparentActivity.class).putExtra("ACTIVITY_CALL", call);
        return Robolectric.buildActivity(TransparentActivity.class, intent).create().get();
    }
}
