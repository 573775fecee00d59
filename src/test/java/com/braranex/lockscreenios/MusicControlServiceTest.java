/*
 * Checks how MusicControlService copies the active media session into its static fields
 * musicTitle, musicArtist and playbackState, and how it sends an ACTION_MUSIC_UPDATE broadcast for
 * each change. setUp fills those fields with non-default values before the service is created. The
 * tests then take the service through onListenerConnected, a session added through the shadow
 * MediaSessionManager, a playback-state callback flushed on the main looper, and
 * onListenerDisconnected, counting the update broadcasts after each step.
 */
package com.braranex.lockscreenios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class MusicControlServiceTest {
    private Application app;
    private MusicControlService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The fields start as a non-empty title and a playing state, so an empty title or
        // STATE_NONE seen later can only have been written by the service.
        MusicControlService.musicTitle = "old";
        MusicControlService.playbackState = PlaybackState.STATE_PLAYING;
        service = Robolectric.buildService(MusicControlService.class).create().get();
    }

    /**
     * Counts only intents with the music-update action among all broadcasts the shadow application
     * has recorded, so other broadcasts do not change the tally.
     */
    private int updates() {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MusicControlService.ACTION_MUSIC_UPDATE.equals(intent.getAction())) n++;
        }
        return n;
    }

    @Test
    public void noSessionGivesEmptyTextAndStateNone() {
        service.onListenerConnected();
        assertEquals("", MusicControlService.musicTitle);
        assertEquals("", MusicControlService.musicArtist);
        assertEquals(PlaybackState.STATE_NONE, MusicControlService.playbackState);
        // Connecting with no session sends one broadcast in total, not one for each field it
        // clears.
        assertEquals(1, updates());
    }

    @Test
    public void followsSessionChangesAndDropsThemOnDisconnect() {
        service.onListenerConnected();
        MediaController controller = new MediaSession(app, "player").getController();
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        // The title is checked straight after this call, with no looper idle, so the service must
        // read the new controller's metadata within it; the artist key was never set and comes out
        // as an empty string, not null.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        assertEquals("Song", MusicControlService.musicTitle);
        assertEquals("", MusicControlService.musicArtist);

        shadowOf(controller).executeOnPlaybackStateChanged(new PlaybackState.Builder()
                .setState(PlaybackState.STATE_PAUSED, 0, 1f).build());
        // The state-change callback is only delivered once the main looper runs, so it is idled
        // before the new state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackState.STATE_PAUSED, MusicControlService.playbackState);
        // The count is taken here so the disconnect check needs exactly one more broadcast,
        // however many the session changes sent.
        int before = updates();

        service.onListenerDisconnected();
        assertEquals("", MusicControlService.musicTitle);
        assertEquals(PlaybackState.STATE_NONE, MusicControlService.playbackState);
        assertEquals(before + 1, updates());
        // An empty callback list shows the service unregistered from the controller, so later
        // session changes can no longer rewrite the static fields.
        assertEquals(0, shadowOf(controller).getCallbacks().size());
    }
}
