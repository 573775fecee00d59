package com.braranex.lockscreenios;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

/**
 * Opens the screen asked for by the ACTIVITY_CALL extra: 2 camera, 3 calculator, 4 alarms,
 * 5 mobile data, 6 airplane mode, 8 settings. The lock window is taken away first, so the screen
 * opens above it; then this invisible activity closes.
 */
public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = null;
        switch (getIntent().getIntExtra("ACTIVITY_CALL", 0)) {
            case 2:
                intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                break;
            case 3:
                // Null when no calculator app is installed; then nothing opens and the lock stays.
                intent = CalculatorLauncher.getCalculatorIntent(this);
                break;
            case 4:
                intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                break;
            case 5:
                intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                break;
            case 6:
                intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                break;
            case 8:
                intent = new Intent(Settings.ACTION_SETTINGS);
                break;
        }
        if (intent != null) {
            if (ActiveLockService.host != null) {
                ActiveLockService.host.finishUnlock();
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("TransparentActivity", e.toString());
            }
        }
        finish();
    }
}
