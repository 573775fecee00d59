/*
 * Tests the wallpaper grid and preview: the grid lists the assets under "wps" and opens the
 * preview for the tapped one, whose clock redraws on time ticks. A shadow for WallpaperManager
 * stores the bitmap the system wallpaper would get, so the tests can see which targets a menu
 * choice set. chooseFromMenu resets that bitmap and the settings, makes async tasks run on the
 * calling thread, and taps one item of the preview's set dialog.
 */
package com.braranex.lockscreenios.choosewallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.bleupersan.lockios.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChooseWallpaperActivityTest.SystemWallpaper.class)
public class ChooseWallpaperActivityTest {
    /** Keeps the system wallpaper: Robolectric's own shadow names a class the SDK 35 jar lacks. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper {
        /**
         * Static so the bitmap passed in outlives the activity; chooseFromMenu clears it before
         * each choice.
         */
        static Bitmap bitmap;

        @Implementation
        protected int setBitmap(Bitmap image, Rect visibleCropHint, boolean allowBackup, int which) {
            bitmap = image;
            return 1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);

    @Test
    public void gridOpensThePreviewWithALiveClock() throws Exception {
        // The grid's item count must equal the number of assets, and tapping child 1 must pass
        // names[1], so at least two assets are needed.
        String[] names = app.getAssets().list("wps");
        Activity grid = Robolectric.buildActivity(ChooseWallpaperActivity.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.wallpaper_recyclerView);
        assertEquals(names.length, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(names[1], intent.getStringExtra("image"));

        // The 12-hour setting is written before the preview is built, so the clock text ends in a
        // marker after the time.
        prefs.edit().putBoolean("sb_time_24h", false).apply();
        Activity preview = Robolectric.buildActivity(PreviewWallpaperActivity.class, intent).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_back)).getDrawable());
        TextView time = preview.findViewById(R.id.preview_time);
        // Cleared so any text seen afterwards must come from handling the tick.
        time.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Two digits, a colon, two digits, a space and a non-space marker, such as "09:05"
        // followed by a day-half marker.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d \\S+"));
    }

    private void chooseFromMenu(int item) {
        SystemWallpaper.bitmap = null;
        // Cleared so wall_name is only present if this choice wrote it.
        prefs.edit().clear().apply();
        // The system-wallpaper task runs at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(app, PreviewWallpaperActivity.class).putExtra("image", "2.jpg");
        Activity activity = Robolectric.buildActivity(PreviewWallpaperActivity.class, intent).setup().get();
        activity.findViewById(R.id.preview_set).performClick();
        // The set button shows a dialog, and the chosen item is found in the latest one.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewMenuSetsLockOrSystemWallpaperOrBoth() {
        chooseFromMenu(R.id.preview_menu_set_lockscreen);
        assertEquals("2.jpg", prefs.getString("wall_name", null));
        assertTrue(prefs.getBoolean("is_apple_wall", false));
        // Setting only the lock wallpaper leaves the system wallpaper untouched.
        assertNull(SystemWallpaper.bitmap);

        chooseFromMenu(R.id.preview_menu_set_homescreen);
        assertNotNull(SystemWallpaper.bitmap);
        // The preview still shows it while it finishes.
        assertFalse(SystemWallpaper.bitmap.isRecycled());
        // The home-screen choice sets only the system wallpaper and writes no lock wallpaper name.
        assertFalse(prefs.contains("wall_name"));

        chooseFromMenu(R.id.preview_menu_set_both);
        assertNotNull(SystemWallpaper.bitmap);
        assertEquals("2.jpg", prefs.getString("wall_name", null));
        assertTrue(prefs.getBoolean("is_apple_wall", false));
    }
}
