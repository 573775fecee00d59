package com.braranex.lockscreenios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * Runs the lock service; showLock() turns the screen off so the real host puts the theme view
 * (as set in prefs) in its window. Helpers touch and type on that window.
 */
public abstract class LockTestBase {
    Application app;
    SharedPreferences prefs;
    private ServiceController<ActiveLockService> service;

    @Before
    public void startService() {
        pauseFrames();
        app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        prefs = app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        service = Robolectric.buildService(ActiveLockService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
        MusicControlService.musicTitle = "";
        MusicControlService.musicArtist = "";
    }

    /** Frames come only as the test moves the clock: the lock's hint animation never ends. */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Turns the screen off; the lock window, or null when none is shown. */
    static View screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(300);
        List<View> views = windows();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    View showLock() {
        return screenOff();
    }

    /** The lock window, null once unlocked. */
    View window() {
        List<View> views = windows();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    /** Runs the clock on frame by frame, so animations step as on a device. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
        }
    }

    /** The child of the window's root that holds the view with this id. */
    View part(int id) {
        View view = window().findViewById(id);
        for (ViewParent p = view.getParent(); p != window(); p = p.getParent()) {
            view = (View) p;
        }
        return view;
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
    }

    /** A finger put down at y, moved to each further y and lifted there. */
    static void drag(View view, float... ys) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action, 1, ys[Math.min(i, ys.length - 1)], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(500);
    }

    void type(String digits) {
        for (char c : digits.toCharArray()) {
            window().findViewById(app.getResources().getIdentifier("control_panel_key_" + c, "id", app.getPackageName())).performClick();
        }
    }
}
