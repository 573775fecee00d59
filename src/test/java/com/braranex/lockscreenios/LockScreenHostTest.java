/*
 * Tests the lock that ActiveLockService shows when the screen turns off, using LockTestBase's
 * static helpers but its own setup. Each test commits prefs, calls screenOff to get the lock's
 * root, then checks views by id or by root child index, touches those children, or sends system
 * broadcasts. windows().size() tells whether a lock is up; ActiveLockService.host.finishUnlock()
 * takes one down mid-test so the next screenOff builds a fresh lock. setUp sets the hour to 15 and
 * the carrier name, and tearDown restores the music title and the zone.
 */
package com.braranex.lockscreenios;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.braranex.lockscreenios.LockTestBase.idle;
import static com.braranex.lockscreenios.LockTestBase.screenOff;
import static com.braranex.lockscreenios.LockTestBase.tap;
import static com.braranex.lockscreenios.LockTestBase.touch;
import static com.braranex.lockscreenios.LockTestBase.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The lock that the running ActiveLockService shows. ThemeX's root holds home page, keypad, control
 * center, status bar and bottom strip, in this order; Theme8's starts with its pager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenHostTest {
    /**
     * Captured before setUp changes the default zone, so tearDown can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    /**
     * An editor, so each test chains its puts and commits them before screenOff.
     */
    private SharedPreferences.Editor prefs;
    /**
     * The y of the bottom strip's top edge: screen height minus the strip's height. With an 800 px
     * screen and a 100 px strip it is 700, so touches at stripTop + 40 land inside the strip.
     */
    private float stripTop;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        // Frames advance only when a test idles, which keeps the looping hint animation from
        // running on forever.
        LockTestBase.pauseFrames();
        prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).edit();
        // This operator name is what the lock shows when carrier_name is empty.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Op");
        stripTop = Resources.getSystem().getDisplayMetrics().heightPixels
                - app.getResources().getDimensionPixelSize(R.dimen.lock_home_bottomtouch_height);
        // A title is present, so a hidden music panel shows that the sb_music_control switch hid
        // it.
        MusicControlService.musicTitle = "Song";
        setHourTo15();
        // The service is created after prefs and clock are set up; each screenOff then shows a
        // lock.
        Robolectric.buildService(ActiveLockService.class).create();
    }

    @After
    public void tearDown() {
        MusicControlService.musicTitle = "";
        TimeZone.setDefault(zone);
    }

    @Test
    public void theme8LockShowsTheSettings() throws Exception {
        // commit writes at once, so the lock built by screenOff sees every value.
        prefs.putBoolean("sb_theme8", true).putBoolean("sb_themeX", false).putString("slide_unlock_text", "Slide me")
                .putString("carrier_name", "My net").putBoolean("sb_battery_percentage", false)
                .putBoolean("sb_hide_content", true).putBoolean("sb_music_control", false)
                .putBoolean("sb_time_24h", false).putBoolean("is_apple_wall", true).putString("wall_name", "2.jpg").commit();
        radios(true, false);
        View lock = screenOff();

        assertTrue(((ViewGroup) lock).getChildAt(0) instanceof ViewPager);
        assertEquals("Slide me", text(lock, R.id.lockscreen_oldtheme_text));
        assertEquals("My net", text(lock, R.id.lockscreen_statusbar_textcarrier));
        // The hour is 15, so the 12-hour clock starts with 3:.
        assertTrue(text(lock, R.id.home_clock).startsWith("3:"));
        assertVisibility(lock, View.GONE, R.id.lockscreen_statusbar_textbattery, R.id.home_notification_list,
                R.id.home_music_panel, R.id.lockscreen_statusbar_bluetooth);
        assertVisibility(lock, View.VISIBLE, R.id.lockscreen_statusbar_wifiicon);
        // is_apple_wall with wall_name 2.jpg selects the bundled wps/2.jpg; sameAs compares
        // pixels.
        Bitmap wall = BitmapFactory.decodeStream(app.getAssets().open("wps/2.jpg"));
        assertTrue(((BitmapDrawable) lock.getBackground()).getBitmap().sameAs(wall));
    }

    @Test
    public void theme8LockWithNoWallpaperChosenShowsTheBuiltInOne() throws Exception {
        prefs.putBoolean("sb_theme8", true).putBoolean("sb_themeX", false).commit();
        // With no wall_name saved, the background is wps/1.jpg.
        Bitmap wall = BitmapFactory.decodeStream(app.getAssets().open("wps/1.jpg"));
        assertTrue(((BitmapDrawable) screenOff().getBackground()).getBitmap().sameAs(wall));
    }

    @Test
    public void themeXLockShowsTheSettings() {
        // An empty carrier_name falls back to the operator name; is_change_gallery selects the
        // saved bitmap.
        prefs.putString("swipe_unlock_text", "Swipe me").putString("carrier_name", "")
                .putBoolean("is_apple_wall", false).putBoolean("is_change_gallery", true).commit();
        WallpaperHelper.saveBitmap(app, Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888), "wall");
        radios(false, true);
        View lock = screenOff();

        assertEquals("Swipe me", text(lock, R.id.lock_screen_home_text));
        assertEquals("Op", text(lock, R.id.lockscreen_statusbar_textcarrier));
        assertVisibility(lock, View.VISIBLE, R.id.lockscreen_statusbar_bluetooth);
        assertVisibility(lock, View.GONE, R.id.lockscreen_statusbar_wifiicon);
        // The saved bitmap is 7 px wide, so a width of 7 shows the gallery image is in use.
        assertEquals(7, ((BitmapDrawable) lock.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void themeXFollowsTheFingerAndUnlocksAboveTheBottomStrip() {
        View lock = screenOff();
        // Child 4 of the ThemeX root is the bottom strip.
        View strip = ((ViewGroup) lock).getChildAt(4);
        touch(strip, ACTION_DOWN, stripTop + 40);
        touch(strip, ACTION_MOVE, stripTop - 60);
        // The finger moved from 40 below stripTop to 60 above, which is 100 px up, and the whole
        // lock follows it.
        assertEquals(-100f, lock.getTranslationY(), 0f);
        // Lifting only 30 px above the down point springs the lock back to 0 and keeps it.
        touch(strip, ACTION_UP, stripTop + 10);
        idle(300);
        assertEquals(0f, lock.getTranslationY(), 0f);
        assertEquals(1, windows().size());

        // A swipe up to y 100 unlocks.
        swipeUp(strip);
        assertEquals(0, windows().size());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // By default there is no vibration and no tone.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());

        prefs.putBoolean("sb_vibration", true).putBoolean("sb_unlock_sound", true).commit();
        // The previous lock is gone, so screenOff builds a new one, now with vibration and sound
        // on.
        swipeUp(((ViewGroup) screenOff()).getChildAt(4));
        assertEquals(0, windows().size());
        // Unlocking with both switches on vibrates for 50 ms and plays one tone.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void theme8RestsOnItsHomePageOpensTheCameraOnPageTwoAndUnlocksOnPageZero() {
        prefs.putBoolean("sb_theme8", true).commit();
        ViewPager pager = (ViewPager) ((ViewGroup) screenOff()).getChildAt(0);
        // Theme8 starts on page 1.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), call.getComponent().getClassName());
        // Page 2 starts TransparentActivity with call 2 while the lock stays.
        assertEquals(2, call.getIntExtra("ACTIVITY_CALL", 0));
        assertEquals(1, windows().size());
        pager.setCurrentItem(0);
        idle(400);
        // Page 0 without a passcode removes the lock after the pager settles.
        assertEquals(0, windows().size());
    }

    @Test
    public void aSavedPasscodeKeepsTheLockUntilTheKeypad() {
        prefs.putBoolean("sb_theme8", true).putBoolean("sb_simple_passcode", true).putString("pass_code", "1234").commit();
        ((ViewPager) ((ViewGroup) screenOff()).getChildAt(0)).setCurrentItem(0);
        // With a code saved, page 0 keeps the lock.
        idle(400);
        assertEquals(1, windows().size());
        ActiveLockService.host.finishUnlock();

        prefs.putBoolean("sb_theme8", false).commit();
        ViewGroup lock = (ViewGroup) screenOff();
        touch(lock.getChildAt(4), ACTION_DOWN, stripTop + 40);
        touch(lock.getChildAt(4), ACTION_MOVE, stripTop - 100);
        // A 140 px pull up brings root child 1, the keypad, into view.
        assertEquals(View.VISIBLE, lock.getChildAt(1).getVisibility());
        // Lifting the finger far up still leaves the lock in place.
        touch(lock.getChildAt(4), ACTION_UP, 100);
        assertEquals(1, windows().size());
        ActiveLockService.host.finishUnlock();

        // The switch alone, with no code saved, asks for none.
        prefs.putString("pass_code", "").commit();
        swipeUp(((ViewGroup) screenOff()).getChildAt(4));
        assertEquals(0, windows().size());
    }

    @Test
    public void flashlightButtonsDriveTheTorch() {
        // Camera 0 has a flash and the device reports the flash feature, so the torch can be
        // driven.
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", flash);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ViewGroup lock = (ViewGroup) screenOff();
        ViewGroup home = (ViewGroup) lock.getChildAt(0);
        // The home page's flash button is its second-to-last child.
        ImageView homeFlash = (ImageView) home.getChildAt(home.getChildCount() - 2);

        tap(homeFlash);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The home button turns the torch on and shows the on image.
        assertDrawable(R.drawable.ios11_control_center_flashlight_on, homeFlash.getDrawable());
        openControlCenter(lock);
        ImageView centerFlash = lock.findViewById(R.id.control_center_flash_light);
        // The control center's button opens in the same on state.
        assertDrawable(R.drawable.ios11_control_center_flashlight_on, centerFlash.getDrawable());
        tap(centerFlash);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertDrawable(R.drawable.ios11_control_center_flashlight_off, centerFlash.getDrawable());
        // A finger lifted on root child 2 leaves the control center; the home button now shows off
        // too, so both buttons track the torch state.
        touch(lock.getChildAt(2), ACTION_UP, 300);
        assertDrawable(R.drawable.ios11_control_center_flashlight_off, homeFlash.getDrawable());
    }

    @Test
    public void homeRecentAppsAndAssistKeysBringBackTheHomePage() {
        ViewGroup lock = (ViewGroup) screenOff();
        // Each reason is tried on the same lock, opening the control center again each time.
        for (String reason : new String[]{"homekey", "recentapps", "assist", "globalactions"}) {
            openControlCenter(lock);
            assertEquals(View.GONE, lock.getChildAt(0).getVisibility());
            broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            // homekey, recentapps and assist bring the home page back; globalactions leaves it
            // hidden. The reason is the failure message.
            assertEquals(reason, reason.equals("globalactions") ? View.GONE : View.VISIBLE, lock.getChildAt(0).getVisibility());
        }
    }

    @Test
    public void statusBarFollowsBatteryAndPowerInBothThemes() {
        for (boolean theme8 : new boolean[]{false, true}) {
            prefs.putBoolean("sb_theme8", theme8).commit();
            // Receivers counted before the lock exists, to compare once it is gone.
            int receivers = shadowOf(app).getRegisteredReceivers().size();
            View lock = screenOff();
            ProgressBar battery = lock.findViewById(R.id.lockscreen_statusbar_battery);
            View charging = lock.findViewById(R.id.lockscreen_statusbar_charging);
            // 45 of a scale of 50 shows as 90%.
            batteryLevel(45, 50);
            assertEquals("90%", text(lock, R.id.lockscreen_statusbar_textbattery));
            broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            assertEquals(View.VISIBLE, charging.getVisibility());
            assertDrawable(R.drawable.charging_normal_battery_seekbar_progress, battery.getProgressDrawable());
            // At 15% the low image shows even while charging; at 16% the charging image comes
            // back.
            batteryLevel(15, 100);
            assertDrawable(R.drawable.low_battery_seekbar_progress, battery.getProgressDrawable());
            batteryLevel(16, 100);
            assertDrawable(R.drawable.charging_normal_battery_seekbar_progress, battery.getProgressDrawable());
            broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            assertEquals(View.GONE, charging.getVisibility());
            assertDrawable(R.drawable.normal_battery_seekbar_progress, battery.getProgressDrawable());
            // The unlock removes the window; idle lets the view detach and unregister.
            ActiveLockService.host.finishUnlock();
            // The unlocked view, once out of its window, leaves no receiver behind.
            idle(50);
            assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        }
    }

    private void swipeUp(View strip) {
        touch(strip, ACTION_DOWN, stripTop + 40);
        // Moving to y 100 and lifting there is far enough above the strip to unlock.
        touch(strip, ACTION_MOVE, 100);
        touch(strip, ACTION_UP, 100);
    }

    private static void openControlCenter(ViewGroup lock) {
        // Child 3 is the status bar; pulling it down from 10 to 200 opens the control center, and
        // no up is sent.
        touch(lock.getChildAt(3), ACTION_DOWN, 10);
        touch(lock.getChildAt(3), ACTION_MOVE, 200);
        idle(100);
    }

    private void radios(boolean wifi, boolean bluetooth) {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        // Radios are set before screenOff so the status bar icons reflect them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idles so the receivers run on the main looper before the test checks.
        idle(20);
    }

    private void batteryLevel(int level, int scale) {
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", scale));
    }

    /** Makes it 15:xx here, an hour that 12- and 24-hour clocks write differently. */
    private static void setHourTo15() {
        // Hours from now in UTC to 15, kept in 0 to 23. At UTC 20: (15 - 20 + 24) % 24 = 19, above
        // 12, so -5 and GMT-5, giving 15; at UTC 3: 12, so GMT+12.
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // %+d always writes the sign, so the ID reads as GMT+12 or GMT-5.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
    }

    private static String text(View lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    private static void assertVisibility(View lock, int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, lock.findViewById(id).getVisibility());
        }
    }

    private static void assertDrawable(int id, Drawable drawable) {
        // Compares the resource id the drawable was made from, not its pixels.
        assertEquals(id, shadowOf(drawable).getCreatedFromResId());
    }
}
