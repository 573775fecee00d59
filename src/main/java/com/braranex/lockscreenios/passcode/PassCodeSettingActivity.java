/*
 * Runs a lock-screen passcode setup screen that stores the code under "pass_code" in the
 * "lockscreen_setting" preferences. If a code is already stored, the user must first type it; a
 * match switches to new-code entry, and a mismatch clears the field. A new code is typed once,
 * confirmed by the next button or automatically at six characters, then typed again. All checks
 * happen in the text watcher, which branches on settingNew and reEntering. The helper methods
 * reset those flags, the hint texts and the field between steps. An interstitial ad is loaded at
 * creation and shown, if ready, just before a confirmed code is saved.
 */
package com.braranex.lockscreenios.passcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bleupersan.lockios.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class PassCodeSettingActivity extends AppCompatActivity {
    private EditText inputField;
    private TextView hintView;
    private TextView cancelButton;
    private TextView failedHintView;

    /**
     * First entry of a new code, captured by confirmFirstCode; it has at least four characters,
     * because the next button only appears at four and auto-confirm happens at six.
     */
    private String firstCode;
    /**
     * Stored code read at creation; an empty string means no code is set, so no verification step
     * is needed.
     */
    private String savedCode;

    /**
     * True between confirmFirstCode and a successful save; only consulted while settingNew is
     * true.
     */
    private boolean reEntering;
    /**
     * False while the stored code still has to be verified before a new one may be entered.
     */
    private boolean settingNew;
    private TextView nextButton;

    InterstitialAd interstitialAd;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_setting);

        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_full_id));

        // Requested at creation so the ad has time to load before the user finishes both entries.
        requestAd();

        prefs = getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        editor = prefs.edit();

        inputField = findViewById(R.id.passcode_settings_input);
        // After 300 ms, a synthetic down/up pair at (0,0) is sent so the field reacts as if
        // tapped, without the user touching it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                inputField.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 300);
        hintView = findViewById(R.id.passcode_settings_hint);
        failedHintView = findViewById(R.id.passcode_settings_failed_hint);

        cancelButton = findViewById(R.id.passcode_settings_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reEntering = false;

        nextButton = findViewById(R.id.passcode_settings_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmFirstCode();
            }
        });
        // The mode follows from the stored value; both branches hide the next button until enough
        // characters are typed.
        savedCode = prefs.getString("pass_code", "");
        if (!savedCode.equals("")) {
            hintView.setText(getString(R.string.passcode_settings_old_hint));
            settingNew = false;
            nextButton.setVisibility(View.GONE);
        } else {
            hintView.setText(getString(R.string.passcode_settings_new_hint));
            settingNew = true;
            nextButton.setVisibility(View.GONE);
        }

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int numOfCharEntered = s.length();
                if (settingNew) {
                    if (reEntering) {
                        // Clearing the field with setText("") calls this watcher again with length
                        // 0. Since firstCode has at least four characters, no comparison runs
                        // then.
                        if (numOfCharEntered == firstCode.length()) {
                            if (s.toString().equals(firstCode)) {
                                // The ad is shown only when already loaded, so a slow load never
                                // blocks saving the code.
                                if(interstitialAd.isLoaded())
                                    interstitialAd.show();

                                editor.putString("pass_code", firstCode);
                                editor.apply();
                                finish();
                            } else {
                                //Error
                                showNewPasscodeError();
                            }
                        }
                    } else {
                        // For example, with 4 or 5 characters the user may press next, and typing
                        // a 6th character confirms at once, so new codes are 4 to 6 characters
                        // long.
                        if (numOfCharEntered >= 4) {
                            nextButton.setVisibility(View.VISIBLE);
                        } else {
                            nextButton.setVisibility(View.GONE);
                        }
                        if (numOfCharEntered == 6) {
                            confirmFirstCode();
                        }
                    }
                } else {
                    // The comparison waits until the lengths match. For example, with "1234"
                    // stored, "123" does nothing, "1234" unlocks new-code entry and "1235" shows
                    // the error and clears.
                    if (numOfCharEntered == savedCode.length()) {
                        if (s.toString().equals(savedCode)) {
                            resetToNewPasscode();
                        } else {
                            showOldPasscodeError();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestAd(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("64824BB189215ABBE0AC3B3A69E87F5B")
                .addTestDevice("5660CC40B0ADBF30070E652F4C4BCF0A")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Called after the stored code is verified; it turns the screen into first-entry mode for a
     * new code.
     */
    private void resetToNewPasscode(){
        hintView.setText(getString(R.string.passcode_settings_new_hint));
        inputField.setText("");
        failedHintView.setText("");
        settingNew = true;
        reEntering = false;
        nextButton.setVisibility(View.GONE);
    }

    private void confirmFirstCode(){
        hintView.setText(getString(R.string.passcode_settings_re_new_hint));
        // The text must be read before the field is cleared two lines below, or firstCode would be
        // empty.
        firstCode = inputField.getText().toString();
        failedHintView.setText("");
        inputField.setText("");
        reEntering = true;
        nextButton.setVisibility(View.GONE);
    }

    /**
     * reEntering and firstCode are kept, so the user retries only the confirmation, not the first
     * entry.
     */
    private void showNewPasscodeError(){
        hintView.setText(getString(R.string.passcode_settings_new_hint));
        failedHintView.setText(getString(R.string.passcode_settings_new_failed_hint));
        inputField.setText("");
    }

    /**
     * Clears the field but stays in verification mode, since settingNew is left false.
     */
    private void showOldPasscodeError(){
        hintView.setText(getString(R.string.passcode_settings_old_hint));
        failedHintView.setText(getString(R.string.passcode_settings_old_failed_hint));
        inputField.setText("");
        reEntering = false;
        nextButton.setVisibility(View.GONE);
    }
}
