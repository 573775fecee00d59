/*
 * Builds the keypad page on the first getView call and checks typed digits against "pass_code" in
 * the "lockscreen_setting" preferences, unlocking through the FlashController and reporting to the
 * HomeController. Calls to show, setVisible, reset, setPanelVisible, setBackVisible and
 * setPanelText need getView to have run first, because the views they touch are looked up there.
 * One string of typed digits is shared by the key listeners, the dots display and reset.
 */
package com.braranex.lockscreenios;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bleupersan.lockios.R;

/**
 * The passcode keypad page. Digits typed are compared with the saved "pass_code" once as many
 * have been typed as the code has: a match unlocks, a miss shows a hint and clears.
 */
public class ControlPanelView {
    /**
     * The index in this array is the digit: the key at KEY_IDS[3] types "3".
     */
    private static final int[] KEY_IDS = {R.id.control_panel_key_0, R.id.control_panel_key_1,
            R.id.control_panel_key_2, R.id.control_panel_key_3, R.id.control_panel_key_4,
            R.id.control_panel_key_5, R.id.control_panel_key_6, R.id.control_panel_key_7,
            R.id.control_panel_key_8, R.id.control_panel_key_9};

    private Context context;
    private FlashController flashController;
    private HomeController callback;
    private SharedPreferences preferences;
    private View rootView;
    private View keypad;
    private TextView hintText;
    private TextView dotsText;
    private View cancelButton;
    private String panelText;
    /**
     * Holds the digits of the current attempt only; it is emptied after each full-length attempt,
     * by reset and by cancel.
     */
    private String typed = "";

    public ControlPanelView(Context context, FlashController flashController, HomeController callback) {
        this.context = context;
        this.flashController = flashController;
        this.callback = callback;
        preferences = context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        panelText = context.getString(R.string.control_panel_enter_passcode);
    }

    public void setCallback(HomeController callback) {
        this.callback = callback;
    }

    /**
     * Inflated once; the keypad is shown by default.
     */
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.control_panel_layout, null);
            keypad = rootView.findViewById(R.id.control_panel_keypad);
            hintText = rootView.findViewById(R.id.control_panel_hint);
            dotsText = rootView.findViewById(R.id.control_panel_dots);
            cancelButton = rootView.findViewById(R.id.control_panel_cancel);
            for (int i = 0; i < KEY_IDS.length; i++) {
                // Each listener captures its own digit string.
                final String digit = String.valueOf(i);
                rootView.findViewById(KEY_IDS[i]).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDigit(digit);
                    }
                });
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel clears the attempt, returns to the home page and reports a failed
                    // result. The callback field is read at click time, so a callback set later
                    // through setCallback is the one that gets the report.
                    reset();
                    callback.setPage(LockHomeThemeXOSView.LockScreenPage.HOME);
                    callback.onPasscodeResult(false);
                }
            });
            updateDots();
        }
        return rootView;
    }

    private void onDigit(String digit) {
        // The code is read on every key press, so a code changed in the settings applies without
        // rebuilding the view. With no saved code the length is 0, so the first digit is compared
        // at once against the empty string and misses.
        String code = preferences.getString("pass_code", "");
        typed += digit;
        hintText.setText(panelText);
        // The check waits until as many digits as the code has are typed. With code "1234",
        // presses 1, 2 and 3 only fill dots, and the fourth press compares "1234".
        if (typed.length() >= code.length()) {
            boolean match = typed.equals(code);
            // Cleared before the outcome is acted on, so a miss leaves the next press starting a
            // new attempt.
            typed = "";
            if (match) {
                updateDots();
                flashController.finishUnlock();
                callback.onPasscodeResult(true);
                return;
            }
            // The wrong-passcode hint stays until the next digit, when the line above puts
            // panelText back.
            hintText.setText(R.string.control_panel_wrong_passcode);
        }
        updateDots();
    }

    /**
     * One mark per digit of the saved code (4 or 6), filled for each digit typed.
     */
    private void updateDots() {
        int length = preferences.getString("pass_code", "").length();
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Filled circles for typed digits, hollow ones for the rest. Code "123456" with "12"
            // typed shows two filled and four hollow.
            dots.append(i < typed.length() ? '\u25CF' : '\u25CB');
        }
        dotsText.setText(dots);
    }

    /**
     * Slides and fades the keypad in over 300 ms.
     */
    public void show() {
        // Starts a quarter of the keypad's height below its place. Before layout the height is 0,
        // so there is only the fade.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", keypad.getHeight() / 4f, 0);
        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(keypad, pvhY, pvhA);
        animator.setDuration(300);
        keypad.setVisibility(View.VISIBLE);
        animator.start();
    }

    public void setVisible(int visibility) {
        keypad.setVisibility(visibility);
    }

    /**
     * Clears what was typed and puts the hint line back.
     */
    public void reset() {
        typed = "";
        hintText.setText(panelText);
        updateDots();
    }

    public void setPanelVisible(boolean visible) {
        hintText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPanelText(String text) {
        panelText = text;
        hintText.setText(text);
    }
}
