/*
 * Tests the control center through raw touch events on the lock window. setUp grants all accesses,
 * resets the shared music fields and fixes the system settings the tests read. showLock writes the
 * theme choice to the "lockscreen_setting" preferences, starts ActiveLockService and sends a
 * screen-off broadcast. The newest window is taken as the lock and laid out at display size, so
 * touch coordinates land on real bounds. Helpers build MotionEvents with chosen times, so the
 * tests set tap length and drag distance themselves. idle advances the main looper's clock so that
 * posted work and animations finish.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The control center as the lock shows it: opened from the status bar (ThemeX) or the indicators
 * (Theme8), its sliders, radio and setting buttons, shortcuts and music row.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterViewTest {
    private Application app;
    private WindowManager windowManager;
    private View lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        // Frames run only as the clock is moved, so the lock's endless hint loop stays bounded.
        ShadowChoreographer.setPaused(true);
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // These are static fields on MusicControlService that outlive a single test, so each test
        // starts them from an empty, stopped state.
        MusicControlService.musicTitle = "";
        MusicControlService.musicArtist = "";
        MusicControlService.playbackState = PlaybackState.STATE_NONE;
        // Rotation on and brightness 128 give the rotation-lock and brightness checks a known
        // starting point.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
    }

    /** Turns the screen off with the lock service running and returns the lock window's view. */
    private View showLock(boolean theme8) {
        app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("sb_theme8", theme8).putBoolean("sb_themeX", !theme8).apply();
        Robolectric.buildService(ActiveLockService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // 100 ms of main-looper time lets the screen-off broadcast reach the service and the lock
        // window be added.
        idle(100);
        lock = windows().get(windows().size() - 1);
        layout();
        return lock;
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void layout() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        lock.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y, long eventTime) {
        // downTime is 0 for every event, so a gesture's length is set by eventTime alone;
        // metaState is 0.
        MotionEvent event = MotionEvent.obtain(0, eventTime, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Opens ThemeX's control center by dragging the status bar down past the threshold. */
    private void openThemeX() {
        showLock(false);
        drag(statusBar(), 400);
        layout();
    }

    private View statusBar() {
        // The status bar has no id of its own here, so it is reached as the parent of its left
        // spacer view.
        return (View) lock.findViewById(R.id.lockscreen_statusbar_spaceleftview).getParent();
    }

    private void drag(View v, float y) {
        touch(v, MotionEvent.ACTION_MOVE, 50, y, 40);
        touch(v, MotionEvent.ACTION_UP, 50, y, 60);
        // 300 ms lets the open or close animation finish before the caller checks visibility.
        idle(300);
    }

    private int setting(String name) {
        // -1 is returned for a setting that was never written.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    private View center() {
        // The control center's root sits two levels above its first group.
        return (View) lock.findViewById(R.id.control_center_group_1).getParent().getParent();
    }

    private void tap(int id) {
        View v = lock.findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Down at 0 ms and up at 100 ms, 1 px apart, stays under the 200 ms hold and 20 px slop
        // limits used in the rotation test.
        touch(v, MotionEvent.ACTION_UP, 6, 6, 100);
    }

    @Test
    public void themeXStatusBarDragOpensAndEmptyTapCloses() {
        showLock(false);
        // The home page is the lock root's first child.
        View home = ((android.view.ViewGroup) lock).getChildAt(0);
        touch(statusBar(), MotionEvent.ACTION_DOWN, 50, 10, 0);
        // Short of the threshold (120 px) the home page only fades.
        touch(statusBar(), MotionEvent.ACTION_MOVE, 50, 60, 20);
        assertEquals(View.GONE, center().getVisibility());
        assertEquals(0.5f, home.getAlpha(), 0.01f);
        // show() is posted after setUp(), which finds the views it animates in.
        drag(statusBar(), 400);
        assertEquals(View.VISIBLE, center().getVisibility());
        assertEquals(View.GONE, home.getVisibility());

        // A down and an up at the same corner spot, 50 ms apart, count as a tap on an empty part
        // of the center.
        touch(center(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        touch(center(), MotionEvent.ACTION_UP, 1, 1, 50);
        assertEquals(View.GONE, center().getVisibility());
        assertEquals(View.VISIBLE, home.getVisibility());
    }

    @Test
    public void theme8SwipeUpOnIndicatorsOpensAndTapCloses() {
        showLock(true);
        View indicators = (View) lock.findViewById(R.id.lockscreen_oldtheme_first_indicator).getParent();
        touch(indicators, MotionEvent.ACTION_DOWN, 50, 1000, 0);
        // Short of the threshold (220 px) nothing opens.
        touch(indicators, MotionEvent.ACTION_MOVE, 50, 890, 20);
        // Theme8 keeps its closed center INVISIBLE, while ThemeX uses GONE.
        assertEquals(View.INVISIBLE, center().getVisibility());
        // The move is 110 px upward from the down at 1000, half the threshold, and the indicators
        // are expected at alpha 0.5.
        assertEquals(0.5f, indicators.getAlpha(), 0.01f);
        // From the down at 1000 this move is 300 px up, past 220, so the center opens during the
        // move itself, with no UP sent.
        touch(indicators, MotionEvent.ACTION_MOVE, 50, 700, 40);
        assertEquals(View.VISIBLE, center().getVisibility());
        assertEquals(View.INVISIBLE, indicators.getVisibility());

        // In Theme8 the down alone closes the center; no UP is sent.
        touch(center(), MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertEquals(View.INVISIBLE, center().getVisibility());
        assertEquals(View.VISIBLE, indicators.getVisibility());
    }

    @Test
    public void slidersStartFromAndWriteBrightnessAndMusicVolume() {
        // Automatic mode is set first so the test can see the slider switch it to manual.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        openThemeX();
        SeekBar brightness = lock.findViewById(R.id.brightness_seekbar);
        SeekBar volume = lock.findViewById(R.id.volume_seekbar);
        // Brightness 128 of 255 shows as 50 on the 0..100 slider.
        assertEquals(50, brightness.getProgress());
        assertEquals(3, volume.getProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());

        // Bottom is 0, top is the max; 0..100 maps onto 0..255, truncated (25 -> 63).
        float h = brightness.getHeight();
        // A quarter of the way down gives progress 100 - 25 = 75, and 75 * 255 / 100 = 191.25,
        // written as 191; the DOWN alone already writes the setting.
        touch(brightness, MotionEvent.ACTION_DOWN, 5, h / 4, 0);
        assertEquals(191, setting(Settings.System.SCREEN_BRIGHTNESS));
        touch(brightness, MotionEvent.ACTION_MOVE, 5, h * 3 / 4, 20);
        touch(brightness, MotionEvent.ACTION_UP, 5, h * 3 / 4, 40);
        // The UP repeats the move's y, so the final progress stays at 25.
        assertEquals(25, brightness.getProgress());
        assertEquals(63, setting(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));

        // y 0 is the top edge, so progress becomes max - 0 = max, which is full music volume.
        touch(volume, MotionEvent.ACTION_DOWN, 5, 0, 0);
        touch(volume, MotionEvent.ACTION_UP, 5, 0, 20);
        assertEquals(volume.getMax(), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void wifiAndBluetoothButtonsSwitchRadiosAndStatusBarIconsFollow() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Both radios start off, so both status bar icons start hidden.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        openThemeX();
        View wifiIcon = lock.findViewById(R.id.lockscreen_statusbar_wifiicon);
        View bluetoothIcon = lock.findViewById(R.id.lockscreen_statusbar_bluetooth);
        assertEquals(View.GONE, wifiIcon.getVisibility());
        assertEquals(View.GONE, bluetoothIcon.getVisibility());

        // These two buttons act on a click; the rotation and do-not-disturb buttons in the next
        // test are driven by raw touches instead.
        lock.findViewById(R.id.control_center_wifi).performClick();
        lock.findViewById(R.id.control_center_bluetooth).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(View.VISIBLE, wifiIcon.getVisibility());
        assertEquals(View.VISIBLE, bluetoothIcon.getVisibility());

        // Switched elsewhere: the state broadcasts bring the icons back in line.
        wifi.setWifiEnabled(false);
        shadowOf(bluetooth).setEnabled(false);
        // The intents carry no state extras, yet the icons still follow, so the state is read from
        // the radios themselves.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle(50);
        assertEquals(View.GONE, wifiIcon.getVisibility());
        assertEquals(View.GONE, bluetoothIcon.getVisibility());
    }

    @Test
    public void rotationLockAndDoNotDisturbSwitchOnATapOnly() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting from all interruptions allowed, a tap on do-not-disturb should move the filter
        // to alarms only.
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        openThemeX();
        tap(R.id.control_center_lock_rotate);
        tap(R.id.control_center_dnd);
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());

        // A touch that moved past the slop (20 px), or was held 200 ms or more, switches nothing.
        View rotate = lock.findViewById(R.id.control_center_lock_rotate);
        touch(rotate, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Moved 25 px, from 5 to 30, which is over the 20 px slop.
        touch(rotate, MotionEvent.ACTION_UP, 5, 30, 100);
        View dnd = lock.findViewById(R.id.control_center_dnd);
        touch(dnd, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Held exactly 200 ms, which already counts as too long.
        touch(dnd, MotionEvent.ACTION_UP, 5, 5, 200);
        assertEquals(0, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, notifications.getCurrentInterruptionFilter());

        // Tapping again switches both back to their starting values.
        tap(R.id.control_center_lock_rotate);
        tap(R.id.control_center_dnd);
        assertEquals(1, setting(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());

        // Without notification policy access the platform refuses the switch: nothing changes.
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        tap(R.id.control_center_dnd);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void shortcutOpensItsScreenThroughTransparentActivityAboveTheLock() {
        openThemeX();
        // The shortcut does not open the camera itself; it starts TransparentActivity with the
        // code that names the screen.
        tap(R.id.control_center_camera);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(2, call.getIntExtra("ACTIVITY_CALL", 0));
        lock.findViewById(R.id.control_center_airplane).performClick();
        assertEquals(6, shadowOf(app).getNextStartedActivity().getIntExtra("ACTIVITY_CALL", 0));

        // Creating the activity runs onCreate, which removes the lock window, starts the camera
        // intent and finishes, all inside create().
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, call).create().get();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(windows().contains(lock));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calculatorShortcutWithNoCalculatorLeavesTheLock() {
        openThemeX();
        tap(R.id.control_center_calculator);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(3, call.getIntExtra("ACTIVITY_CALL", 0));
        TransparentActivity activity = Robolectric.buildActivity(TransparentActivity.class, call).create().get();
        // Robolectric has no calculator app installed, so the calculator intent is null and no
        // activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(windows().contains(lock));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void musicRowFollowsActiveSessionAndButtonsSendMediaKeys() {
        // The listener service is created and connected before the lock opens, so it already
        // exists when the music row is built.
        MusicControlService service = Robolectric.buildService(MusicControlService.class).create().get();
        service.onListenerConnected();
        openThemeX();
        TextView title = lock.findViewById(R.id.control_center_music_title);
        // The title is empty from setUp's reset, since no session exists yet.
        assertEquals("", title.getText().toString());

        MediaController controller = new MediaSession(app, "player").getController();
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band").build());
        shadowOf(controller).setPlaybackState(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PLAYING, 0, 1f).build());
        // Adding the controller to the session manager shadow makes it an active session; 50 ms
        // lets the change reach the row.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        idle(50);
        assertEquals("Song", title.getText().toString());
        assertEquals("Band", ((TextView) lock.findViewById(R.id.control_center_music_sub_title)).getText().toString());
        // While a session is playing, the play button shows the pause drawable.
        assertEquals(R.drawable.ios11_control_center_music_pause,
                shadowOf(((android.widget.ImageView) lock.findViewById(R.id.control_center_music_control_play)).getDrawable())
                        .getCreatedFromResId());

        lock.findViewById(R.id.control_center_music_control_play).performClick();
        lock.findViewById(R.id.control_center_music_control_previous).performClick();
        lock.findViewById(R.id.control_center_music_control_next).performClick();
        List<KeyEvent> keys = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getDispatchedMediaKeyEvents();
        int[] codes = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_NEXT};
        // Three buttons, each sent as a down and an up, give 6 events; i / 2 picks the button, and
        // an even i is the down.
        assertEquals(6, keys.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(codes[i / 2], keys.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keys.get(i).getAction());
        }
    }
}
