/*
 * Tests the notification listener service together with the lock page that lists its
 * notifications, using a tall screen so every row gets laid out. setUp grants all access, installs
 * a mail app with a label and an icon, creates the service and moves the default time zone to
 * local noon. The helpers post notifications the way the system does and lock the device so the
 * page attaches, then deliver the started intent to the service by hand. They run the main looper
 * one task at a time and draw the lock window once a frame. Assertions read row texts from the
 * RecyclerView, keys from the shadow's active list, and the records in the service's last
 * broadcast.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Notifications on the lock: the listener service, the list on the lock page (ThemeX, the default
 * theme) and the row and header actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NotificationLisenerIOSServiceTest {
    private static final String MAIL = "com.example.mail";
    private Application app;
    private NotificationLisenerIOSService service;
    /**
     * Kept in a field so a row's icon can be checked by identity against the drawable the package
     * manager hands out.
     */
    private Drawable mailIcon = new ColorDrawable(0xFF2196F3);
    private TimeZone zone = TimeZone.getDefault();
    private long now;
    /**
     * Canvas backed by a bitmap the size of the display; idle draws the lock window onto it, and
     * that drawing is what moves layout and smooth scrolls forward.
     */
    private Canvas screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Access.grantAll();
        // A finger works the lock, so its window is in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        PackageInfo mail = new PackageInfo();
        mail.packageName = MAIL;
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = MAIL;
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        shadowOf(app.getPackageManager()).setApplicationIcon(MAIL, mailIcon);
        screen = new Canvas(Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
                app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));
        service = Robolectric.buildService(NotificationLisenerIOSService.class).create().get();
        // now is read once and the zone offset below is 12h minus (now mod 24h). For example, now
        // at 03:00 UTC gives +9h and now at 20:00 UTC gives −8h, and either way local time is
        // 12:00. The offset always lies between −12h and +12h.
        now = System.currentTimeMillis();
        // Local time is noon, so "5 minutes ago" is today and "20 hours ago" is yesterday.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "noon"));
    }

    @After
    public void tearDown() {
        // The default zone belongs to the whole JVM, so it is put back for the tests that run
        // after this one.
        TimeZone.setDefault(zone);
    }

    /** The screen goes off with the lock on; the page asks the service for its list on attach. */
    private void lock() {
        // Robolectric only records started services, so after the screen-off broadcast and a
        // second of looper time, the page's request to this service is taken from the record and
        // run by hand.
        Robolectric.buildService(ActiveLockService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1000);
        run(shadowOf(app).getNextStartedService());
    }

    private void run(Intent intent) {
        // Fails if the recorded start went to another component, so a missing or wrong request
        // shows up here.
        assertEquals(NotificationLisenerIOSService.class.getName(), intent.getComponent().getClassName());
        service.onStartCommand(intent, 0, 1);
        idle(100);
    }

    private Notification.Builder note(int id, String title) {
        return new Notification.Builder(app, "c").setContentTitle(title).setContentText(title + " text")
                .setContentIntent(PendingIntent.getActivity(app, id, new Intent("open" + id), PendingIntent.FLAG_IMMUTABLE));
    }

    /** Posts as the system does: active in the listener's shadow, then onNotificationPosted. */
    private StatusBarNotification post(String pkg, int id, Notification n, long time) {
        // The last argument is the post time, which sets the row's age text and the day header it
        // falls under.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 10001, 0, n,
                UserHandle.getUserHandleForUid(10001), null, time);
        // Added to the shadow's active list first, so anything the service reads through
        // getActiveNotifications while handling the post already includes it.
        shadowOf(service).addActiveNotification(sbn);
        service.onNotificationPosted(sbn);
        idle(100);
        return sbn;
    }

    private StatusBarNotification post(int id, String title, long time) {
        return post(MAIL, id, note(id, title).build(), time);
    }

    private List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    /**
     * The lock's animations keep idle()/idleFor() busy, so tasks run one by one up to the end. The
     * host draws nothing, so the lock window is drawn here once a frame, which runs smooth scrolls.
     */
    private void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        long drawn = 0;
        // Only tasks due by end are run. A scheduled time of zero ends the loop, as it does when
        // the queue is empty. Drawing is limited to one frame per 16 ms of looper time, because
        // the clock moves forward with each task that runs.
        while (looper.getNextScheduledTaskTime().toMillis() > 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
            if (window() != null && SystemClock.uptimeMillis() - drawn >= 16) {
                drawn = SystemClock.uptimeMillis();
                window().draw(screen);
            }
        }
        // The clock is then moved up to end, even if the queue ran dry earlier, so every call
        // moves time forward by ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, end - SystemClock.uptimeMillis())));
    }

    private View window() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The most recently added window is last, so with the lock up this is the lock window; it
        // is null once every window has been removed, and the tests use that to show the lock
        // closed.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private View row(int i) {
        return ((RecyclerView) window().findViewById(R.id.home_notification_list)).getChildAt(i);
    }

    private List<String> rows() {
        RecyclerView list = window().findViewById(R.id.home_notification_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A header row has the category text view and gives only that text; a notification row
            // gives app, age, title and content joined by spaces.
            rows.add(row.findViewById(R.id.lockscreen_category_text) != null ? text(row, R.id.lockscreen_category_text)
                    : text(row, R.id.lockscreen_itempackagename) + " " + text(row, R.id.lockscreen_itemtimeeslap)
                    + " " + text(row, R.id.lockscreen_itemtitle) + " " + text(row, R.id.lockscreen_itemcontent));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postedNotificationsShowOnTheLockPageByDayNewestFirst() {
        // Posted out of time order, with one posted after locking, so the expected list checks
        // both the sorting and a live update of a page that is already attached.
        post(1, "Older", now - 5 * 60000);
        post(3, "Old", now - 20 * 3600000L);
        post(4, "Oldest", now - 50 * 3600000L);
        lock();
        post(2, "Newer", now - 30000);

        // Rows older than yesterday sit under a weekday-and-date header in the default locale,
        // built here from the same post time.
        String date = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now - 50 * 3600000L);
        assertEquals(Arrays.asList("Today", "Mail now Newer Newer text", "Mail 5m Older Older text",
                "Yesterday", "Mail 20h Old Old text", date, "Mail 2d Oldest Oldest text"), rows());
        // Row 0 is the Today header, so row 1 is the first notification row.
        assertSame(mailIcon, ((ImageView) row(1).findViewById(R.id.lockscreen_itemIcon)).getDrawable());
    }

    @Test
    public void keepsOnlyClearableNotificationsOfOtherApps() {
        StatusBarNotification mail = post(1, "Mail", now);
        post(MAIL, 2, note(2, "Ongoing").setOngoing(true).build(), now);
        post(app.getPackageName(), 3, note(3, "Own").build(), now);
        // Of the three posts, only the clearable one from another package reaches the broadcast
        // list; the ongoing one and the one from this app's own package are left out.
        assertEquals(Collections.singletonList(mail.getKey()), broadcastKeys());

        service.onNotificationRemoved(mail);
        assertEquals(Collections.emptyList(), broadcastKeys());
        // Connecting re-reads the active ones; an update that makes a kept one ongoing drops it.
        service.onListenerConnected();
        assertEquals(Collections.singletonList(mail.getKey()), broadcastKeys());
        // Reposting with the same package and id replaces the kept record, and because the new
        // version is ongoing it is removed from the list.
        post(MAIL, 1, note(1, "Mail").setOngoing(true).build(), now);
        assertEquals(Collections.emptyList(), broadcastKeys());
    }

    @Test
    public void tappingANotificationWithoutPasscodeUnlocksAndOpensIt() {
        post(1, "Hello", now - 60000);
        lock();
        // Row 1 is the first notification under the Today header; its front view takes the tap.
        row(1).findViewById(R.id.lockscreen_notification_forcegroundview).performClick();
        idle(100);
        // The lock window is removed before the request to open the notification is handled.
        assertNull(window());
        run(shadowOf(app).getNextStartedService());
        assertEquals("open1", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void withPasscodeTheViewActionOpensOnlyAfterTheRightCode() {
        // commit writes at once, so the lock built below already sees the passcode settings.
        app.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE).edit()
                .putBoolean("sb_simple_passcode", true).putString("pass_code", "1234").commit();
        post(1, "Hello", now - 60000);
        lock();
        row(1).findViewById(R.id.lock_home_notification_viewaction).performClick();
        type("0000");
        // A wrong code leaves the keypad up with the wrong-passcode hint and starts nothing.
        assertEquals(app.getString(R.string.control_panel_wrong_passcode), text(window(), R.id.control_panel_hint));
        assertNull(shadowOf(app).getNextStartedService());
        type("1234");
        assertNull(window());
        run(shadowOf(app).getNextStartedService());
        assertEquals("open1", shadowOf(app).getNextStartedActivity().getAction());
    }

    private void type(String code) {
        // Waits for the keypad to appear; each key is found by a resource name built from its
        // digit.
        idle(400);
        for (char digit : code.toCharArray()) {
            window().findViewById(app.getResources().getIdentifier("control_panel_key_" + digit, "id",
                    app.getPackageName())).performClick();
        }
        idle(100);
    }

    @Test
    public void openingSendsTheContentIntentCancelsAutoCancelOnesAndSkipsGoneKeys() {
        StatusBarNotification gone = post(1, "Gone", now);
        service.onNotificationRemoved(gone);
        StatusBarNotification auto = post(MAIL, 2, note(2, "Auto").setAutoCancel(true).build(), now);
        Intent open = new Intent(app, NotificationLisenerIOSService.class);
        // The removed key is no longer known to the service, so nothing opens even though the
        // shadow still lists it; the same intent is reused below, and putExtra replaces the key.
        service.onStartCommand(open.putExtra("opennotification", gone.getKey()), 0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        service.onStartCommand(open.putExtra("opennotification", auto.getKey()), 0, 2);
        assertEquals("open2", shadowOf(app).getNextStartedActivity().getAction());
        // Only the auto-cancel notification was cancelled; the gone one stays listed because the
        // test removed it from the service, not from the shadow.
        assertEquals(Collections.singletonList(gone.getKey()), activeKeys());
    }

    @Test
    public void deleteActionCancelsThatNotification() {
        StatusBarNotification older = post(1, "Older", now - 60000);
        StatusBarNotification newer = post(2, "Newer", now);
        lock();
        // Rows are the header, then Newer, then Older, so row 2 is the older notification.
        row(2).findViewById(R.id.lock_home_notification_deleteaction).performClick();
        run(shadowOf(app).getNextStartedService());
        assertEquals(Collections.singletonList(newer.getKey()), activeKeys());
        // The system then reports the cancel to the listener.
        service.onNotificationRemoved(older);
        idle(100);
        assertEquals(Arrays.asList("Today", "Mail now Newer Newer text"), rows());
    }

    @Test
    public void headerClearCancelsOnlyTheNotificationsOfItsDay() {
        post(1, "A", now - 60000);
        post(2, "B", now);
        StatusBarNotification old = post(3, "C", now - 20 * 3600000L);
        lock();
        // Row 0 is the Today header; its clear icon cancels A and B, and C, which is under
        // Yesterday, stays.
        row(0).findViewById(R.id.lockscreen_category_icon).performClick();
        run(shadowOf(app).getNextStartedService());
        assertEquals(Collections.singletonList(old.getKey()), activeKeys());
    }

    @Test
    public void draggedRowSnapsOpenAndClosesItselfAfter8s() {
        post(1, "Hello", now);
        lock();
        View row = row(1);
        // Steps are 300 ms apart and the finger moves 150 px left, then rests before lifting, so
        // the row is opened by a slow drag.
        swipe(row, 300, 250, 200, 150, 100, 100);
        idle(500);
        assertEquals(openX(), row.getScrollX());
        assertEquals(1f, row.findViewById(R.id.lockscreen_notification_action).getAlpha(), 0.01f);
        idle(8500);
        assertEquals(0, row.getScrollX());

        // An open row whose holder is bound to a newer notification shows that one closed.
        swipe(row(1), 300, 250, 200, 150, 100, 100);
        idle(500);
        post(2, "Newer", now + 1000);
        assertEquals("Newer", text(row(1), R.id.lockscreen_itemtitle));
        assertEquals(0, row(1).getScrollX());
    }

    @Test
    public void shortDragShutsButAFlingOpens() {
        post(1, "Hello", now);
        lock();
        View row = row(1);
        // Slow steps with only 70 px of movement to the left leave the row shut.
        swipe(row, 300, 250, 200, 180, 180);
        idle(500);
        assertEquals(0, row.getScrollX());
        // Steps 10 ms apart cover 100 px in 30 ms, and this opens the row fully.
        swipe(row, 10, 250, 200, 190, 170, 150);
        idle(500);
        assertEquals(openX(), row.getScrollX());
    }

    private int openX() {
        // The open position is the action view's width plus the item margin.
        return app.getResources().getDimensionPixelSize(R.dimen.lock_home_notification_actionview_width)
                + app.getResources().getDimensionPixelSize(R.dimen.lock_home_margin_recycleitems);
    }

    /** A finger down at the first x, moved through the others and lifted at the last, stepMs apart. */
    private static void swipe(View view, long stepMs, int... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time and sits at y 20; only x and the event time change
            // from one step to the next.
            MotionEvent event = MotionEvent.obtain(t, t + i * stepMs, action, xs[i], 20, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private List<String> broadcastKeys() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is read, and it must be the notification list.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(NotificationLisenerIOSService.ACTION_NOTIFICATIONS, last.getAction());
        List<String> keys = new ArrayList<>();
        // The record list travels as a serializable extra, and only each record's key is compared.
        for (NotificationRecord record : (ArrayList<NotificationRecord>) last.getSerializableExtra(NotificationLisenerIOSService.EXTRA_NOTIFICATIONS)) {
            keys.add(record.key);
        }
        return keys;
    }
}
