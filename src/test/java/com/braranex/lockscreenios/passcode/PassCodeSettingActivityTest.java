/*
 * Tests the passcode settings screen, where codes are typed one character at a time into its input
 * field. Before a new code can be set, a saved code has to be entered. A six-character code moves
 * on as soon as it is typed in full, while a four-character one needs the Next button. The new
 * code has to be typed twice, and a mismatch restarts the entry with a failed hint. The code is
 * saved only when the repeat matches, and then the activity finishes.
 */
package com.braranex.lockscreenios.passcode;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.widget.*;

import com.bleupersan.lockios.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PassCodeSettingActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    private Activity activity;

    /**
     * Appending one character at a time lets the screen react after each one, just as typing does.
     */
    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            ((EditText) activity.findViewById(R.id.passcode_settings_input)).append(String.valueOf(key));
        }
    }

    /** The hint lines shown, with the field cleared. */
    private void assertHints(int hint, int failedHint) {
        assertEquals(activity.getString(hint), ((TextView) activity.findViewById(R.id.passcode_settings_hint)).getText().toString());
        // Zero means no failure line is expected, so the hint must be empty.
        assertEquals(failedHint == 0 ? "" : activity.getString(failedHint),
                ((TextView) activity.findViewById(R.id.passcode_settings_failed_hint)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.passcode_settings_input)).getText().toString());
    }

    @Test
    public void sixCharacterCodeGoesOnAloneAndAMismatchAsksAgain() {
        activity = Robolectric.buildActivity(PassCodeSettingActivity.class).setup().get();
        assertHints(R.string.passcode_settings_new_hint, 0);
        // Six characters move on with no button.
        type("123456");
        assertHints(R.string.passcode_settings_re_new_hint, 0);
        type("654321");
        // A mismatch goes back to the first entry with the failed hint and an empty field.
        assertHints(R.string.passcode_settings_new_hint, R.string.passcode_settings_new_failed_hint);
        // Nothing is saved until the repeat matches.
        assertEquals("", prefs.getString("pass_code", ""));
        type("123456");
        assertEquals("123456", prefs.getString("pass_code", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedCodeIsAskedFirstThenAFourCharacterCodeGoesOnWithNext() {
        prefs.edit().putString("pass_code", "1357").apply();
        activity = Robolectric.buildActivity(PassCodeSettingActivity.class).setup().get();
        assertHints(R.string.passcode_settings_old_hint, 0);
        type("2468");
        // A wrong saved code keeps the screen on the same step and shows the old-code failure
        // hint.
        assertHints(R.string.passcode_settings_old_hint, R.string.passcode_settings_old_failed_hint);
        type("1357");
        assertHints(R.string.passcode_settings_new_hint, 0);
        View next = activity.findViewById(R.id.passcode_settings_next);
        type("987");
        // Next stays hidden at three characters.
        assertEquals(View.GONE, next.getVisibility());
        type("6");
        next.performClick();
        assertHints(R.string.passcode_settings_re_new_hint, 0);
        // The repeat of a four-character code saves it without pressing Next.
        type("9876");
        assertEquals("9876", prefs.getString("pass_code", ""));
        assertTrue(activity.isFinishing());
    }
}
