/*
 * Uses the notification-listener binding to reach active media sessions. On connecting it
 * subscribes to changes in the session list and follows the first controller, whose metadata and
 * playback-state callbacks both call update. LockScreenController reads the static fields when the
 * broadcast arrives, so update writes them before sending. follow is the only place the followed
 * controller changes.
 */
package com.braranex.lockscreenios;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.service.notification.NotificationListenerService;

import java.util.List;

/**
 * Follows the first active media session and keeps its title, artist and playback state in the
 * static fields, broadcasting ACTION_MUSIC_UPDATE on each change. Without a session (or without
 * notification access) the title and artist are empty and the state is STATE_NONE.
 */
public class MusicControlService extends NotificationListenerService {
    public static final String ACTION_MUSIC_UPDATE = "com.bleupersan.lockios.MUSIC_UPDATE";
    public static String musicTitle = "";
    public static String musicArtist = "";
    public static int playbackState = PlaybackState.STATE_NONE;
    private MediaSessionManager sessionManager;
    /**
     * The controller being followed, or null when there is none.
     */
    private MediaController controller;

    private final MediaController.Callback controllerCallback = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            update();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            update();
        }
    };

    private final MediaSessionManager.OnActiveSessionsChangedListener sessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
        @Override
        public void onActiveSessionsChanged(List<MediaController> controllers) {
            follow(controllers);
        }
    };

    @Override
    public void onListenerConnected() {
        sessionManager = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
        // getActiveSessions takes this listener's component and throws SecurityException unless
        // the app has notification access.
        ComponentName component = new ComponentName(this, MusicControlService.class);
        try {
            sessionManager.addOnActiveSessionsChangedListener(sessionsListener, component);
            follow(sessionManager.getActiveSessions(component));
        } catch (SecurityException e) {
            // Without access, follow(null) sets the empty title, empty artist and STATE_NONE, and
            // broadcasts them.
            follow(null);
        }
    }

    @Override
    public void onListenerDisconnected() {
        // Stops session-list updates before clearing, so no late change starts following a
        // controller again.
        sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
        follow(null);
    }

    private void follow(List<MediaController> controllers) {
        // The old callback is removed first, so a replaced controller's changes no longer call
        // update.
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        // Only the first controller in the list the system gives is followed; an empty list is
        // treated like null.
        controller = (controllers == null || controllers.isEmpty()) ? null : controllers.get(0);
        if (controller != null) {
            controller.registerCallback(controllerCallback);
        }
        update();
    }

    private void update() {
        MediaMetadata metadata = controller == null ? null : controller.getMetadata();
        PlaybackState state = controller == null ? null : controller.getPlaybackState();
        musicTitle = metadata == null ? "" : text(metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        musicArtist = metadata == null ? "" : text(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        playbackState = state == null ? PlaybackState.STATE_NONE : state.getState();
        Intent intent = new Intent(ACTION_MUSIC_UPDATE);
        // Limited to this app's package, which the not-exported receiver on Android 13 and up
        // needs.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
