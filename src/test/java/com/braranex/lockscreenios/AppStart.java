/*
 * Runs the app as a user would start it, inside Robolectric with native graphics so views draw
 * real pixels. The settings activity is built from the package's launcher intent and its lock
 * switch is clicked. The service intent that click records is then used to build and start
 * ActiveLockService. A screen-off broadcast makes the lock window, which is taken as the last view
 * in the window manager's list. save() lays each screen out at display size and writes it as a
 * PNG.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.bleupersan.lockios.R;
import com.braranex.lockscreenios.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's start here (README): opens the settings through the launcher intent, switches the
 * lock on, turns the screen off and writes a picture of each screen into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity settings = Robolectric.buildActivity(SettingActivity.class, launch).setup().get();
        settings.findViewById(R.id.sb_enable_screen_lock).performClick();
        // Idling runs the work the click posted to the main looper before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        save(settings.getWindow().getDecorView(), "settings.png");

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ActiveLockService.class.getName(), started.getComponent().getClassName());
        // The ServiceController is not kept; the service stays created for the rest of the test.
        Robolectric.buildService(ActiveLockService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Only the broadcast runs: the lock's unlock hint then loops for ever.
        shadowOf(Looper.getMainLooper()).runOneTask();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists the views added through it; the newest, last one is
        // taken as the lock.
        List<View> windows = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windowManager)).getViews();
        save(windows.get(windows.size() - 1), "lock.png");
    }

    private static void save(View view, String name) throws Exception {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // No real screen lays out these views, so each is measured exactly to the display size
        // before it is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs also succeeds quietly when the folder already exists; its result is not checked,
        // so a failure shows up as the FileOutputStream error.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The absolute path is printed so the picture can be found from the test output.
        System.out.println("wrote " + new File(dir, name).getAbsolutePath());
    }
}
