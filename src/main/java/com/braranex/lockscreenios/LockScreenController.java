/*
 * Inflates the home page and keeps it current from broadcasts. Time ticks and time or time-zone
 * changes redraw the clock and rebuild the notification items with new ages. The notification
 * service's list replaces the items, and music updates redraw the panel from MusicControlService's
 * static fields. toItems turns NotificationRecords into the NotificationItems that
 * NotificationAdapter shows, and elapsedTime and startOfDay serve it.
 */
package com.braranex.lockscreenios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bleupersan.lockios.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lock's home page: clock and date, the music panel and the notification list. Its receiver is
 * registered while the page is attached to a window; on attaching it asks the notification service
 * for the current list.
 */
public class LockScreenController {
    private Context context;
    private RelativeLayout rootView;
    private TextView clockText;
    private TextView dateText;
    private View musicPanel;
    private TextView musicTitleText;
    private TextView musicArtistText;
    private RecyclerView notificationList;
    private NotificationAdapter adapter;
    /**
     * The last list received, kept so minute ticks can rebuild items with fresh elapsed times;
     * null until the first list arrives.
     */
    private ArrayList<NotificationRecord> records;
    private boolean use24Hour = true;
    private boolean musicPanelVisible = true;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (NotificationLisenerIOSService.ACTION_NOTIFICATIONS.equals(action)) {
                // Each broadcast carries the whole list, so it replaces the previous one instead
                // of merging into it.
                records = (ArrayList<NotificationRecord>) intent.getSerializableExtra(NotificationLisenerIOSService.EXTRA_NOTIFICATIONS);
                adapter.setItems(toItems(context, records, System.currentTimeMillis()));
            } else if (MusicControlService.ACTION_MUSIC_UPDATE.equals(action)) {
                updateMusic();
            } else {
                // Only the three time actions reach this branch.
                updateClock();
                // Elapsed times and day headers move on with the clock.
                if (records != null) {
                    adapter.setItems(toItems(context, records, System.currentTimeMillis()));
                }
            }
        }
    };

    public LockScreenController(Context context, HomeController homeController) {
        this.context = context;
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.lockscreen_home, null);
        clockText = rootView.findViewById(R.id.home_clock);
        dateText = rootView.findViewById(R.id.home_date);
        musicPanel = rootView.findViewById(R.id.home_music_panel);
        musicTitleText = rootView.findViewById(R.id.home_music_title);
        musicArtistText = rootView.findViewById(R.id.home_music_artist);
        notificationList = rootView.findViewById(R.id.home_notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(context));
        // The list starts empty and is filled by the service's broadcast, which register asks for.
        adapter = new NotificationAdapter(context, new ArrayList<NotificationItem>(), homeController);
        notificationList.setAdapter(adapter);
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                register();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Pairs with register on attach; the page must be attached before it is detached
                // for this unregister to have a matching registration.
                LockScreenController.this.context.unregisterReceiver(receiver);
            }
        });
        // The clock and music panel are filled before the page is attached, so the first frame is
        // not blank.
        updateClock();
        updateMusic();
    }

    public View getView() {
        return rootView;
    }

    public void setListVisible(boolean visible) {
        notificationList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMusicPanelVisible(boolean visible) {
        musicPanelVisible = visible;
        updateMusic();
    }

    public void setUse24Hour(boolean use24Hour) {
        this.use24Hour = use24Hour;
        updateClock();
    }

    private void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(NotificationLisenerIOSService.ACTION_NOTIFICATIONS);
        filter.addAction(MusicControlService.ACTION_MUSIC_UPDATE);
        // On Android 13 and up the receiver is marked not exported. The app's own services still
        // reach it because they send with setPackage set to this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Ticks missed while the page was detached are made up by refreshing at once.
        updateClock();
        updateMusic();
        // Starting the listener service with no extras makes it broadcast its current list to the
        // receiver registered just above.
        context.startService(new Intent(context, NotificationLisenerIOSService.class));
    }

    private void updateClock() {
        Date now = new Date();
        // The 12-hour pattern has no AM/PM marker, so 14:05 shows as "2:05".
        clockText.setText(new SimpleDateFormat(use24Hour ? "HH:mm" : "h:mm", Locale.getDefault()).format(now));
        dateText.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
    }

    // Shown only when switched on and something is playing or paused with a title.
    private void updateMusic() {
        musicTitleText.setText(MusicControlService.musicTitle);
        musicArtistText.setText(MusicControlService.musicArtist);
        boolean show = musicPanelVisible && !TextUtils.isEmpty(MusicControlService.musicTitle);
        musicPanel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * One header per day ("Today", "Yesterday" or the date, with a clear icon), each followed by
     * that day's notifications, newest first.
     */
    static ArrayList<NotificationItem> toItems(Context context, List<NotificationRecord> records, long now) {
        ArrayList<NotificationRecord> sorted = new ArrayList<>(records);
        // Sorting newest first keeps each day's records together, so the loop below adds one
        // header per day.
        Collections.sort(sorted, new Comparator<NotificationRecord>() {
            @Override
            public int compare(NotificationRecord a, NotificationRecord b) {
                return b.time.compareTo(a.time);
            }
        });
        // Yesterday is found by moving the calendar back one day rather than subtracting 24 hours,
        // so a daylight-saving day of 23 or 25 hours still lands on its midnight.
        long today = startOfDay(now);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = calendar.getTimeInMillis();
        PackageManager pm = context.getPackageManager();
        ArrayList<NotificationItem> items = new ArrayList<>();
        // -1 is no record's midnight here, so the first record opens the first header.
        long day = -1;
        for (NotificationRecord record : sorted) {
            if (startOfDay(record.time) != day) {
                day = startOfDay(record.time);
                String title;
                if (day == today) {
                    title = context.getString(R.string.home_today);
                } else if (day == yesterday) {
                    title = context.getString(R.string.home_yesterday);
                } else {
                    title = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(new Date(day));
                }
                NotificationItem header = new NotificationItem(true, title);
                header.icon = context.getDrawable(R.drawable.home_clear);
                items.add(header);
            }
            String label;
            Drawable icon;
            try {
                // A package that can no longer be found falls back to its package name and the
                // default activity icon.
                label = pm.getApplicationLabel(pm.getApplicationInfo(record.packageName, 0)).toString();
                icon = pm.getApplicationIcon(record.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                label = record.packageName;
                icon = pm.getDefaultActivityIcon();
            }
            items.add(new NotificationItem(record.key, icon, label,
                    elapsedTime(context, now - record.time), record.title, record.content));
        }
        return items;
    }

    static String elapsedTime(Context context, long millis) {
        // Integer division floors each step. 59,999 ms gives 0 minutes, shown as the "now" string;
        // 90 minutes gives "1h"; 1,500 minutes gives 1500 / 1440 = "1d".
        long minutes = millis / 60000;
        if (minutes < 1) {
            return context.getString(R.string.home_now);
        } else if (minutes < 60) {
            return minutes + "m";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "h";
        }
        return minutes / (24 * 60) + "d";
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The local midnight in the default time zone; records with equal values share a day
        // header.
        return calendar.getTimeInMillis();
    }
}
