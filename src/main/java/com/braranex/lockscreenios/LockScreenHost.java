package com.braranex.lockscreenios;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import com.bleupersan.lockios.R;

/**
 * The lock host: puts a theme view, set up from the saved settings, full screen in an overlay
 * window, moves it with the unlock drag and takes it away on unlock. The torch calls are
 * TorchController's.
 */
public class LockScreenHost extends TorchController implements FlashController {
    private Context context;
    private WindowManager windowManager;
    private SharedPreferences prefs;
    private LockScreenView lockView;
    private HomeWatcher homeWatcher;

    public LockScreenHost(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        prefs = context.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    }

    /**
     * Does nothing while the lock is already shown. Each show builds a new theme view, so setting
     * changes take effect at the next lock.
     */
    public void show() {
        if (lockView != null) {
            return;
        }
        if (prefs.getBoolean("sb_theme8", false)) {
            lockView = new LockHomeTheme8OSView(context, this);
            lockView.setHomeText(prefs.getString("slide_unlock_text", context.getString(R.string.ios11_lock_swipe_unlock)));
        } else {
            lockView = new LockHomeThemeXOSView(context, this);
            lockView.setHomeText(prefs.getString("swipe_unlock_text", context.getString(R.string.ios11x_lock_swipe_unlock)));
        }
        lockView.setPasscodeEnabled(prefs.getBoolean("sb_simple_passcode", false) && !prefs.getString("pass_code", "").equals(""));
        lockView.setAcceptPasscode(prefs.getBoolean("sb_unlock_passcode", true));
        lockView.setNotificationListVisible(!prefs.getBoolean("sb_hide_content", false));
        lockView.setMusicPanelVisible(prefs.getBoolean("sb_music_control", true));
        lockView.set24HourClock(prefs.getBoolean("sb_time_24h", true));
        lockView.setBatteryVisible(prefs.getBoolean("sb_battery_percentage", true));
        if (prefs.getBoolean("is_apple_wall", true)) {
            lockView.setWallpaper(prefs.getString("wall_name", "1.jpg"), true);
        } else if (prefs.getBoolean("is_change_gallery", false)) {
            lockView.setWallpaper("wall", false);
        }
        // Each lock opens on its home page; Theme8's pager would otherwise rest on page 0, its unlock page.
        lockView.setPage(LockHomeThemeXOSView.LockScreenPage.HOME);
        lockView.setWifiIconVisible(null);
        lockView.setBluetoothIconVisible(null);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(lockView.getView(), params);
        // While the lock is shown, the home, recent-apps and assist keys bring back its home page.
        homeWatcher = new HomeWatcher(context);
        homeWatcher.setListener(new HomeWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                showHomePage();
            }

            @Override
            public void onRecentAppsKey() {
                showHomePage();
            }

            @Override
            public void onAssistKey() {
                showHomePage();
            }
        });
        homeWatcher.startWatching();
    }

    private void showHomePage() {
        if (lockView != null) {
            lockView.setPage(LockHomeThemeXOSView.LockScreenPage.HOME);
        }
    }

    /**
     * Only the call that takes the window away vibrates and plays the sound, so the views'
     * repeated calls during one unlock give one signal.
     */
    @Override
    public void finishUnlock() {
        if (lockView == null) {
            return;
        }
        windowManager.removeView(lockView.getView());
        lockView.release();
        lockView = null;
        homeWatcher.stopWatching();
        homeWatcher = null;
        if (prefs.getBoolean("sb_vibration", false)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(50);
            }
        }
        if (prefs.getBoolean("sb_unlock_sound", false)) {
            final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, 80);
            tone.startTone(ToneGenerator.TONE_PROP_ACK, 150);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tone.release();
                }
            }, 300);
        }
    }

    @Override
    public void setSwipeUnlock(boolean unlock) {
        if (unlock) {
            finishUnlock();
        } else if (lockView != null) {
            lockView.getView().animate().translationY(0f).setDuration(200).start();
        }
    }

    /**
     * dy is the step since the last move event. The view follows the finger up, never below its
     * resting place.
     */
    @Override
    public void setDragOffset(float dy) {
        if (lockView != null) {
            View view = lockView.getView();
            view.setTranslationY(Math.min(0f, view.getTranslationY() + dy));
        }
    }
}
