/*
 * Mirrors the system's notification list into a map keyed by notification key, filtered by keep.
 * After each change it turns the map into serializable NotificationRecords for
 * LockScreenController's receiver. onStartCommand is how the lock page reaches the running
 * listener: it asks for a fresh list, dismisses notifications or opens one.
 */
package com.braranex.lockscreenios;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the clearable notifications of other apps and broadcasts them as NotificationRecords on
 * each change. Started with "deletenotification" (a key list) it cancels those keys, with
 * "opennotification" (a key) it sends that notification's content intent, and with no extras it
 * broadcasts the current list.
 */
public class NotificationLisenerIOSService extends NotificationListenerService {
    public static final String ACTION_NOTIFICATIONS = "com.bleupersan.lockios.NOTIFICATIONS";
    public static final String EXTRA_NOTIFICATIONS = "notifications";
    /**
     * Keyed by notification key, so a re-posted notification replaces its entry; LinkedHashMap
     * keeps the first insertion's position, and the receiver sorts by time anyway.
     */
    private final LinkedHashMap<String, StatusBarNotification> notifications = new LinkedHashMap<>();

    @Override
    public void onListenerConnected() {
        // Cleared on each connection so entries from an earlier binding do not survive a
        // reconnect.
        notifications.clear();
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                keep(sbn);
            }
        }
        sendNotifications();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        keep(sbn);
        sendNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Removals of notifications that were never kept cause no broadcast.
        if (notifications.remove(sbn.getKey()) != null) {
            sendNotifications();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getExtras() == null) {
            sendNotifications();
        } else if (intent.hasExtra("deletenotification")) {
            // Nothing is broadcast here; each cancelled notification comes back through
            // onNotificationRemoved, which sends the new list.
            for (String key : intent.getStringArrayListExtra("deletenotification")) {
                cancelNotification(key);
            }
        } else if (intent.hasExtra("opennotification")) {
            String key = intent.getStringExtra("opennotification");
            StatusBarNotification sbn = notifications.get(key);
            // A notification without a content intent is neither opened nor cancelled.
            if (sbn != null && sbn.getNotification().contentIntent != null) {
                try {
                    sbn.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                // Auto-cancel notifications are dismissed after opening, as a tap in the
                // notification shade would.
                if ((sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    cancelNotification(key);
                }
            }
        }
        // Stays alive while the system holds it bound as the listener.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    // An update that makes a kept notification unclearable drops it.
    private void keep(StatusBarNotification sbn) {
        // Only clearable notifications from other packages are kept, which leaves out this app's
        // own notifications such as the lock service's foreground one.
        if (sbn.isClearable() && !getPackageName().equals(sbn.getPackageName())) {
            notifications.put(sbn.getKey(), sbn);
        } else {
            notifications.remove(sbn.getKey());
        }
    }

    private void sendNotifications() {
        ArrayList<NotificationRecord> records = new ArrayList<>();
        for (StatusBarNotification sbn : notifications.values()) {
            Bundle extras = sbn.getNotification().extras;
            // Missing titles or texts become "" through text, so records never hold null strings.
            records.add(new NotificationRecord(sbn.getKey(), sbn.getPackageName(),
                    text(extras.getCharSequence(Notification.EXTRA_TITLE)),
                    text(extras.getCharSequence(Notification.EXTRA_TEXT)), sbn.getPostTime()));
        }
        Intent intent = new Intent(ACTION_NOTIFICATIONS);
        intent.setPackage(getPackageName());
        // Sent as a Serializable ArrayList, which the receiver reads back with
        // getSerializableExtra.
        intent.putExtra(EXTRA_NOTIFICATIONS, records);
        sendBroadcast(intent);
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }
}
