/*
 * Robolectric tests that drive SettingActivity through its views and check what it writes to the
 * "lockscreen_setting" preferences and which screens it starts. Most tests call open() first,
 * which stores the built activity in a field that the click and editDialog helpers then use. The
 * passcode and crop flows route results by hand: the test builds the started activity itself, then
 * passes that activity's result back to SettingActivity with receiveResult. The last three tests
 * press back and check when the activity closes and which dialog it shows first.
 */
package com.braranex.lockscreenios.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.*;
import android.view.*;
import android.widget.*;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.*;
import com.braranex.lockscreenios.choosewallpaper.ChooseWallpaperActivity;
import com.braranex.lockscreenios.passcode.PassCodeSettingActivity;
import com.yalantis.ucrop.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;

/**
 * NATIVE graphics mode gives real bitmap pixels, so the PNG encode, the crop and the wallpaper
 * decode measure real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file that the activity under test writes, read back after each click.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
    private Activity activity;

    /**
     * Builds SettingActivity through create, start and resume. Call this before click or
     * editDialog, which both read the activity field.
     */
    private void open() {
        Access.grantAll();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * The returned intent is taken off the application's queue of started activities, so each call
     * sees only the next start. It is null if nothing was started.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherOpensSettingsShowingSavedSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        // The preferences are seeded before the activity is built, because the switches read their
        // state when the activity is created.
        app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("sb_enable_screen_lock", true).putBoolean("sb_vibration", true)
                .putBoolean("sb_music_control", false).apply();
        // The launcher intent is resolved from the manifest, which shows that SettingActivity is
        // the entry screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SettingActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(((Switch) activity.findViewById(R.id.sb_enable_screen_lock)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.sb_vibration)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.sb_music_control)).isChecked());
        // sb_time_24h was not seeded but is expected on, so the switch is on when the key is
        // absent.
        assertTrue(((Switch) activity.findViewById(R.id.sb_time_24h)).isChecked());
    }

    @Test
    public void switchesSaveTheirSettingsAndThemeRowsKeepOneTheme() {
        open();
        String[] keys = {"sb_enable_screen_lock", "sb_unlock_passcode", "sb_hide_content", "sb_music_control",
                "sb_time_24h", "sb_battery_percentage", "sb_vibration", "sb_unlock_sound", "sb_keep_app_running"};
        for (String key : keys) {
            // Each switch's view id has the same name as its preference key, so getIdentifier
            // finds the view from the key.
            Switch sw = activity.findViewById(activity.getResources().getIdentifier(key, "id", app.getPackageName()));
            boolean before = sw.isChecked();
            sw.performClick();
            // The default is the old state, so a key that the click never wrote reads back
            // unchanged and the assertion fails.
            assertEquals(key, !before, prefs.getBoolean(key, before));
        }

        activity.findViewById(R.id.settings_theme8_item_checkView).performClick();
        // Each default is the opposite of the expected value, so a key that is never written also
        // fails.
        assertTrue(prefs.getBoolean("sb_theme8", false) && !prefs.getBoolean("sb_themeX", true));
        activity.findViewById(R.id.settings_themeX_item_checkView).performClick();
        assertTrue(prefs.getBoolean("sb_themeX", false) && !prefs.getBoolean("sb_theme8", true));
    }

    @Test
    public void simplePasscodeNeedsACodeAndTurnsOnOnceOneIsSaved() {
        open();
        Switch simple = activity.findViewById(R.id.sb_simple_passcode);
        simple.performClick();
        // Turning the switch on with no code saved starts the passcode screen for a result, rather
        // than turning the switch on.
        Intent passcodeScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PassCodeSettingActivity.class.getName(), passcodeScreen.getComponent().getClassName());
        // Back without a code: still off.
        shadowOf(activity).receiveResult(passcodeScreen, Activity.RESULT_CANCELED, null);
        assertFalse(simple.isChecked() || prefs.getBoolean("sb_simple_passcode", false));

        simple.performClick();
        passcodeScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The passcode screen is built from the very intent the activity started, so it sees the
        // same extras.
        Activity passcode = Robolectric.buildActivity(PassCodeSettingActivity.class, passcodeScreen).setup().get();
        ((EditText) passcode.findViewById(R.id.passcode_settings_input)).setText("123456");
        ((EditText) passcode.findViewById(R.id.passcode_settings_input)).setText("123456");
        // Typing the six digits a second time, as the confirmation, makes the screen finish.
        assertTrue(passcode.isFinishing());
        // A cancelled result still turns the switch on here, so the activity checks whether a code
        // is saved, not the result code.
        shadowOf(activity).receiveResult(passcodeScreen, Activity.RESULT_CANCELED, null);
        assertTrue(simple.isChecked() && prefs.getBoolean("sb_simple_passcode", false));
        // With a code saved it switches on at once.
        simple.performClick();
        // The first click turns the switch off and the second turns it back on without starting
        // the passcode screen.
        simple.performClick();
        assertTrue(simple.isChecked() && prefs.getBoolean("sb_simple_passcode", false));
    }

    /**
     * Opens the dialog from a row, types into one field and presses one button, then checks that
     * the dialog was dismissed.
     */
    private Dialog editDialog(int row, int field, String typed, int button) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(typed);
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void editDialogsSaveWhatWasTyped() {
        open();
        // The slide-unlock dialog has two fields: text typed in edt_themex is saved as
        // swipe_unlock_text.
        Dialog dialog = editDialog(R.id.rl_edit_slide_unlock, R.id.edt_themex, "Up to open", R.id.fl_ok);
        assertEquals(activity.getString(R.string.ios11_lock_swipe_unlock),
                ((EditText) dialog.findViewById(R.id.edt_theme8)).getText().toString());
        assertEquals("Up to open", prefs.getString("swipe_unlock_text", null));
        // The untouched edt_theme8 field keeps its default string, which is saved as
        // slide_unlock_text.
        assertEquals(activity.getString(R.string.ios11_lock_swipe_unlock), prefs.getString("slide_unlock_text", null));

        editDialog(R.id.rl_edit_carrier, R.id.edt_carrier, "Orbit", R.id.fl_ok);
        assertEquals("Orbit", prefs.getString("carrier_name", null));
        // Cancel dismisses the dialog without writing, so the saved value is still "Orbit".
        editDialog(R.id.rl_edit_carrier, R.id.edt_carrier, "Other", R.id.fl_cancel);
        assertEquals("Orbit", prefs.getString("carrier_name", null));
    }

    /** Picks the file from the gallery, runs the crop on it and hands back its result code. */
    private int pickAndCrop(byte[] picture) throws IOException {
        File file = new File(app.getCacheDir(), "picked");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // Set to true before the activity is built, so each test can check whether the crop result
        // cleared it.
        prefs.edit().putBoolean("is_apple_wall", true).apply();
        open();
        activity.findViewById(R.id.rl_change_frame).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.li_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery result carries a file Uri to the bytes written above.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // create() alone is enough, because the crop runs inside onCreate and finishes there. Its
        // result code and intent are then handed back to SettingActivity by hand.
        ShadowActivity cropped = shadowOf(Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get());
        shadowOf(activity).receiveResult(crop.intent, cropped.getResultCode(), cropped.getResultIntent());
        return cropped.getResultCode();
    }

    @Test
    public void galleryPictureIsCroppedAndSavedAsTheLockWallpaper() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertEquals(Activity.RESULT_OK, pickAndCrop(png.toByteArray()));

        // 9:16 out of the square, decoded at half size.
        Drawable wall = WallpaperHelper.loadDrawable(app, "wall");
        // Cropping 160x160 to 9:16: since 160*16 is more than 160*9, the width becomes
        // round(160*9/16) = 90 at full height 160. Half of 90x160 gives 45x80.
        assertEquals(45, wall.getIntrinsicWidth());
        assertEquals(80, wall.getIntrinsicHeight());
        assertTrue(prefs.getBoolean("is_change_gallery", false) && !prefs.getBoolean("is_apple_wall", true));
    }

    @Test
    public void cropErrorKeepsTheWallpaper() throws Exception {
        // These bytes do not decode as an image, so the crop throws inside onCreate and the
        // activity finishes with RESULT_ERROR.
        assertEquals(UCrop.RESULT_ERROR, pickAndCrop("not a picture".getBytes()));
        assertNull(WallpaperHelper.loadDrawable(app, "wall"));
        // On error, is_apple_wall keeps the value set before the pick and is_change_gallery is
        // never written.
        assertTrue(prefs.getBoolean("is_apple_wall", false) && !prefs.contains("is_change_gallery"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rowsOpenTheirScreens() {
        open();
        assertEquals(PrivacyActivity.class.getName(), click(R.id.rl_privacy).getComponent().getClassName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // The privacy text is the first child of the first child of the content root.
        View text = ((ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(privacy.getString(R.string.privacy_text), ((TextView) text).getText().toString());
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, click(R.id.rl_disable_lockscreen).getAction());
        activity.findViewById(R.id.rl_change_frame).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.li_wallpaper).performClick();
        assertEquals(ChooseWallpaperActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Rate us: the store, or the web page when no store app answers.
        assertEquals("market://details?id=" + app.getPackageName(), click(R.id.rl_rateus).getDataString());
        // From here, starting an intent that no activity answers throws. That makes the market
        // link fail and the activity fall back to the web page.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        // The browser is registered for this exact web intent only, so the second rate click
        // resolves only through the web URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, click(R.id.rl_rateus).getDataString());
    }

    @Test
    public void backWithoutANetworkCloses() {
        open();
        // Mobile data off (wifi is off from the start).
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With mobile data also off there is no network, so back closes the screen at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithANetworkAsksBeforeClosingAndNoAdShows() {
        // lock_rate set to true means rating is already done, so back shows the exit dialog.
        app.getSharedPreferences("MY_PREF", 0).edit().putBoolean("lock_rate", true).apply();
        open();
        // The ad loader used here never delivers an ad, so both ad containers stay gone.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ads_main).getVisibility());
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, exit.findViewById(R.id.native_ads).getVisibility());
        exit.findViewById(R.id.tv_no).performClick();
        assertFalse(exit.isShowing() || activity.isFinishing());
        activity.onBackPressed();
        exit.findViewById(R.id.tv_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogSendsToTheStoreOnce() {
        open();
        // Either dialog may come; the exit one is closed with "no" until the rate one shows.
        AlertDialog dialog = null;
        // Which dialog comes is not fixed, so back is pressed up to 64 times until a dialog with
        // btnRate appears.
        for (int i = 0; i < 64 && (dialog == null || dialog.findViewById(R.id.btnRate) == null); i++) {
            if (dialog != null) dialog.findViewById(R.id.tv_no).performClick();
            activity.onBackPressed();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        dialog.findViewById(R.id.btnRate).performClick();
        // Rating records lock_rate, opens the store page and closes the activity.
        assertTrue(app.getSharedPreferences("MY_PREF", 0).getBoolean("lock_rate", false));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
