/*
 * Tests the lock's home page in each theme on the service started by LockTestBase. Clock and date
 * are compared with SimpleDateFormat in the current default zone, so tests that change the zone
 * put it back afterwards. The music panel reads static title and artist fields on
 * MusicControlService, which refresh when a music update is broadcast; the base class clears them
 * after each test.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;
import android.widget.TextView;

import com.bleupersan.lockios.R;
import com.romainpiel.shimmer.ShimmerTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The lock's home page: clock, date, music panel, notification list and the unlock hint text. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenControllerTest extends LockTestBase {
    /**
     * Taken when the test instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private String text(int id) {
        return ((TextView) window().findViewById(id)).getText().toString();
    }

    /**
     * Formats the current time in the default zone and locale, the same way the page's text is
     * checked.
     */
    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    @Test
    public void themeXHomeTicksClockShowsMusicAndHidesList() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        // sb_hide_content hides the notification list.
        prefs.edit().putBoolean("sb_hide_content", true).apply();
        showLock();
        assertEquals(now("HH:mm"), text(R.id.home_clock));
        assertEquals(now("EEEE, d MMMM"), text(R.id.home_date));
        assertEquals(View.GONE, window().findViewById(R.id.home_notification_list).getVisibility());
        // The panel stays hidden because no music title has been set yet.
        assertEquals(View.GONE, window().findViewById(R.id.home_music_panel).getVisibility());

        // The page follows the clock on each minute tick.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        // A half-hour zone shifts minutes as well as hours, so a clock the tick failed to refresh
        // shows the wrong text: 10:15 in GMT is 15:45 here.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        MusicControlService.musicTitle = "Song";
        MusicControlService.musicArtist = "Band";
        // The statics are set before the update is broadcast; idle lets the receiver run.
        app.sendBroadcast(new Intent(MusicControlService.ACTION_MUSIC_UPDATE));
        idle(100);
        assertEquals(now("HH:mm"), text(R.id.home_clock));
        assertEquals(View.VISIBLE, window().findViewById(R.id.home_music_panel).getVisibility());
        assertEquals("Song", text(R.id.home_music_title));
        assertEquals("Band", text(R.id.home_music_artist));
    }

    @Test
    public void theme8HomeKeeps12HourClockListAndNoMusicPanelWhenOff() {
        // With 24-hour time off, 15:07 reads 3:07; with music control off, the panel stays hidden
        // even though a title is set.
        prefs.edit().putBoolean("sb_theme8", true).putBoolean("sb_time_24h", false)
                .putBoolean("sb_music_control", false).apply();
        MusicControlService.musicTitle = "Song";
        showLock();
        assertEquals(now("h:mm"), text(R.id.home_clock));
        assertEquals(View.VISIBLE, window().findViewById(R.id.home_notification_list).getVisibility());
        assertEquals(View.GONE, window().findViewById(R.id.home_music_panel).getVisibility());
    }

    @Test
    public void theme8ShimmersTheSavedSlideText() {
        prefs.edit().putBoolean("sb_theme8", true).putString("slide_unlock_text", "Slide me").apply();
        showLock();
        ShimmerTextView slide = window().findViewById(R.id.lockscreen_oldtheme_text);
        assertEquals("Slide me", slide.getText().toString());
        // The gradient's position must change by more than half a pixel after 700 ms of frames.
        float first = gradientX(slide);
        idle(700);
        assertNotEquals(first, gradientX(slide), 0.5f);
    }

    /**
     * Draws the view onto a bitmap of its own size so its paint is up to date, then returns the X
     * translation of the paint shader's local matrix; this relies on the paint having a shader.
     */
    private static float gradientX(TextView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Matrix matrix = new Matrix();
        view.getPaint().getShader().getLocalMatrix(matrix);
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void themeXHintShowsTheSavedTextEachCycle() {
        // The hint is visible at 700 ms, gone by 3.7 s and visible again by 10.2 s of clock time.
        prefs.edit().putString("swipe_unlock_text", "Up we go").apply();
        showLock();
        TextView hint = window().findViewById(R.id.lock_screen_home_text);
        assertEquals("Up we go", hint.getText().toString());
        idle(700);
        assertEquals(View.VISIBLE, hint.getVisibility());
        idle(3000);
        assertEquals(View.GONE, hint.getVisibility());
        idle(6500);
        assertEquals(View.VISIBLE, hint.getVisibility());
    }
}
