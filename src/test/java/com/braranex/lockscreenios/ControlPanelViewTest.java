/*
 * Tests the passcode keypad and the control center's settings button. Each test saves prefs, calls
 * showLock so the running service puts up the lock window, then drags, types or clicks on that
 * window. window() is the last window added, and it is null once the lock is gone, so
 * assertNull(window()) means the lock is unlocked. A settings request leaves as a
 * TransparentActivity intent with ACTIVITY_CALL 8; assertSettingsOpen builds that activity to see
 * it launch the system settings and finish.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The passcode pad in both themes, and the control center's settings button with and without a
 * passcode.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlPanelViewTest extends LockTestBase {
    /**
     * The switch, the code and the theme are applied before showLock, so the lock is built with
     * them.
     */
    private void passcode(String code, boolean theme8) {
        prefs.edit().putBoolean("sb_simple_passcode", true).putString("pass_code", code)
                .putBoolean("sb_theme8", theme8).apply();
    }

    private String hint() {
        return ((TextView) window().findViewById(R.id.control_panel_hint)).getText().toString();
    }

    /**
     * The dots are four circles: one filled per typed digit and hollow for the rest.
     */
    private String dots() {
        return ((TextView) window().findViewById(R.id.control_panel_dots)).getText().toString();
    }

    private void swipeUpX() {
        // The finger goes down in the bottom strip at y 450 and lifts at 300, 150 px higher; drag
        // then idles 500 ms so the page can settle.
        drag(part(R.id.lock_screen_home_bottom), 450, 300);
    }

    /** Opens the control center (ThemeX: status bar pulled down; Theme8: indicators pushed up) and taps settings. */
    private void tapSettings(boolean theme8) {
        if (theme8) {
            drag(part(R.id.lockscreen_oldtheme_first_indicator), 450, 200);
        } else {
            drag(part(R.id.lockscreen_statusbar_textcarrier), 10, 300);
        }
        // With a single y, drag sends a down and an up at y 5, which acts as a tap on the settings
        // button.
        drag(window().findViewById(R.id.control_center_settings), 5);
    }

    private void assertSettingsOpen() {
        // getNextStartedActivity takes the intent off the queue, so the call at the end of this
        // method sees only what TransparentActivity started.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(8, call.getIntExtra("ACTIVITY_CALL", 0));
        // Creating the activity with the intent runs its handling of the call; by then the lock
        // window must be gone, settings started and the activity finishing.
        Activity transparent = Robolectric.buildActivity(TransparentActivity.class, call).create().get();
        assertNull(window());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(true, transparent.isFinishing());
    }

    @Test
    public void themeXSwipeUpOpensPadAndOnlyTheSavedCodeUnlocks() {
        passcode("1234", false);
        showLock();
        swipeUpX();
        assertEquals(View.VISIBLE, window().findViewById(R.id.control_panel_keypad).getVisibility());
        assertEquals(View.GONE, part(R.id.home_clock).getVisibility());

        // Three of four digits give no check yet, so the hint stays put and three of the dots are
        // filled.
        type("123");
        assertEquals("Enter Passcode", hint());
        assertEquals("\u25CF\u25CF\u25CF\u25CB", dots());
        // The fourth digit completes the wrong code 1235, so the hint shows the error, the dots
        // reset to hollow and the lock stays.
        type("5");
        assertEquals("Wrong passcode, try again", hint());
        assertEquals("\u25CB\u25CB\u25CB\u25CB", dots());
        assertNotNull(window());
        type("1234");
        assertNull(window());
    }

    @Test
    public void theme8Page0HoldsPadComparingSixDigitsOnceAllTyped() {
        passcode("123456", true);
        showLock();
        // In Theme8 the pager is the first child of the window's root.
        ViewPager pager = (ViewPager) ((ViewGroup) window()).getChildAt(0);
        pager.setCurrentItem(0);
        idle(500);
        // part returns the root child that holds the keypad, so the keypad lives on a pager page,
        // not beside the pager.
        assertSame(pager, part(R.id.control_panel_keypad));
        assertEquals(View.VISIBLE, window().findViewById(R.id.control_panel_keypad).getVisibility());
        assertNotNull(window());

        // With a six-digit code, four digits are not compared yet; only the last two complete it
        // and unlock.
        type("1234");
        assertEquals("Enter Passcode", hint());
        assertNotNull(window());
        type("56");
        assertNull(window());
    }

    @Test
    public void themeXSettingsAsksPasscodeThenOpensSettings() {
        passcode("1234", false);
        showLock();
        tapSettings(false);
        assertEquals(View.VISIBLE, window().findViewById(R.id.control_panel_keypad).getVisibility());
        // Nothing starts until the code is typed.
        assertNull(shadowOf(app).getNextStartedActivity());
        type("1234");
        assertSettingsOpen();
    }

    @Test
    public void theme8CancelReturnsHomeAndDropsTheSettingsRequest() {
        passcode("1234", true);
        showLock();
        ViewPager pager = (ViewPager) ((ViewGroup) window()).getChildAt(0);
        tapSettings(true);
        // With a passcode saved, settings moves the pager to the keypad page 0, not straight to
        // settings.
        assertEquals(0, pager.getCurrentItem());
        type("12");
        window().findViewById(R.id.control_panel_cancel).performClick();
        idle(500);
        // Cancel takes the pager back to home page 1.
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        idle(500);
        // On coming back, the partial 12 has been cleared.
        assertEquals("\u25CB\u25CB\u25CB\u25CB", dots());
        type("1234");
        assertNull(window());
        // The correct code now only unlocks: the settings request was dropped by cancel.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void settingsWithoutPasscodeOpenAtOnce() {
        // sb_simple_passcode is never set, so no code is asked for.
        prefs.edit().putBoolean("sb_theme8", true).apply();
        showLock();
        tapSettings(true);
        assertSettingsOpen();
    }
}
