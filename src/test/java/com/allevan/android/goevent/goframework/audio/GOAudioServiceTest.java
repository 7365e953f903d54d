/*
 * Drives GOAudioService and its native, Deezer and Spotify players end to end under Robolectric,
 * against a local BackendServer started once for the class. Tests poll with waitFor, which idles
 * the main looper between checks so that player callbacks, handler messages and network results
 * get delivered. Playback is read through getPlayerStatus or through states(), the sequence of
 * status codes the service broadcast. Podcast tracks come from a playlist feed, each registered
 * with ShadowMediaPlayer; the last test binds activities through GOAudioManager to show playback
 * outliving a screen.
 */
package com.allevan.android.goevent.goframework.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyListener;
import com.allevan.android.goevent.goframework.audio.spotify.RankedArtist;
import com.allevan.android.goevent.goframework.audio.spotify.SpotifyTopArtistTask;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.audio.AudioPlaylistServicesTest;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.backend.BackendServer;
import com.spotify.sdk.android.authentication.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** GOAudioService and its players, driven as the app drives them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GOAudioServiceTest {

    /**
     * The backend serves every test in the class, so it must be up before any service or feed
     * request is made.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * Checks the condition, and while it is false fails after 15 seconds with the backend's
     * request log and the broadcast states, else idles the main looper and sleeps 20 ms before
     * checking again.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + BackendServer.REQUESTS + " states " + states());
            }
            // Without idling, messages posted to the main looper, such as player callbacks, would
            // stay queued and the condition could never turn true.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The states the service broadcast, in order. */
    static String states() {
        // Every broadcast sent in the test is scanned, so callers take a substring from a length
        // they recorded to see only later states; a missing status extra appends -9, and statuses
        // 2 then 1 read "21".
        StringBuilder states = new StringBuilder();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(i.getAction())) {
                states.append(i.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -9));
            }
        }
        return states.toString();
    }

    /**
     * Loads the podcast playlist's tracks and gives each track URL a 30000 ms duration with no
     * preparation delay in ShadowMediaPlayer, so the shadow player can prepare them.
     */
    static ArrayList<GOAudioTrackItem> podcasts() {
        ArrayList<GOAudioTrackItem> items = new ArrayList<>(AudioPlaylistServicesTest.tracks(
                AudioType.AudioTypePlaylist, "https://content.example/podcasts/summertime-2018.xml"));
        for (GOAudioTrackItem item : items) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.getTrackUrl()),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        return items;
    }

    static GOAudioService service() {
        // A fresh service that is created but neither bound nor started; tests call its methods
        // directly.
        return Robolectric.buildService(GOAudioService.class).create().get();
    }

    @Test
    public void podcastPlaylistPlaysWithNativePlayerAndSkips() throws Exception {
        ArrayList<GOAudioTrackItem> items = podcasts();
        GOAudioService service = service();
        service.playItems(items, 0, false);
        // Playing is asynchronous: the native player reports 2 while preparing and 1 only after
        // onPrepared, so the test waits.
        waitFor(() -> service.getPlayerStatus() == 1);
        assertSame(items.get(0), service.getCurrentGCAudioTrackItem());

        // Pause and resume report their status at once, with no wait, because the track is already
        // prepared.
        service.pause();
        assertEquals(0, service.getPlayerStatus());
        service.resume();
        assertEquals(1, service.getPlayerStatus());

        // Skipping builds a new MediaPlayer for the next track, so preparation is awaited again.
        service.playNext();
        waitFor(() -> service.getPlayerStatus() == 1);
        assertSame(items.get(1), service.getCurrentGCAudioTrackItem());
        // Next from the second track gives the first again and previous from the first gives the
        // second, so the playlist wraps both ways; neither is awaited, as only the current item is
        // checked.
        service.playNext();
        assertSame("wraps to the first", items.get(0), service.getCurrentGCAudioTrackItem());
        service.playPrevious();
        assertSame(items.get(1), service.getCurrentGCAudioTrackItem());

        // Stop reports idle, status 0, straight away.
        service.stop();
        assertEquals(0, service.getPlayerStatus());
    }

    /** The play button pauses a player that handles pause, and its next tap goes on without loading the track again. */
    @Test
    public void togglingAPausablePlayerPausesAndResumesIt() throws Exception {
        GOAudioService service = service();
        service.playItems(podcasts(), 0, false);
        waitFor(() -> service.getPlayerStatus() == 1);

        // The first toggle pauses instead of stopping, since the player handles pause; the second
        // resumes the prepared track, so status 1 returns without waiting.
        service.togglePlayStop();
        assertEquals(0, service.getPlayerStatus());
        service.togglePlayStop();
        assertEquals(1, service.getPlayerStatus());
    }

    @Test
    public void deezerTrackAndRadioPlayThroughTheSdkPlayers() throws Exception {
        GOAudioService service = service();
        GOAudioTrackItem track = new GOAudioTrackItem(AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/track/3001");
        track.setTrackId(3001);
        // States are read only after this length, so the 1 awaited must come from this play and
        // not from earlier broadcasts.
        int before = states().length();
        service.playItem(track, false);
        waitFor(() -> states().substring(before).contains("1"));

        GOAudioTrackItem radio = new GOAudioTrackItem(AudioType.AudioTypeDeezerLive, "https://www.deezer.com/radio/radio-6");
        // Recorded again so that the radio's own playing state is awaited, not the track's 1
        // already in the log.
        int radioBefore = states().length();
        service.playItem(radio, false);
        waitFor(() -> states().substring(radioBefore).contains("1"));
        // The radio's first track becomes the current item.
        assertEquals("Voltage", service.getCurrentGCAudioTrackItem().getTrackName());
        service.stop();
        assertEquals(0, service.getPlayerStatus());
    }

    @Test
    public void spotifyConnectsThenPlaysThroughTheSpotifyPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An activity is needed to start the login screen for a result.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(AudioUtils.isStreamingServiceConnected(app, AudioType.AudioTypeSpotify, null));
        // Clicking the connect listener starts LoginActivity for a result, which the test then
        // runs itself.
        AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeSpotify, null).onClick(new View(activity));

        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The login activity is only created; waitFor idles the looper until it finishes with its
        // result.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login).create();
        waitFor(() -> controller.get().isFinishing());
        Intent result = shadowOf(controller.get()).getResultIntent();
        // A one-element array, so the anonymous listener can set the flag.
        boolean[] connected = new boolean[1];
        // The login result is handed over as an activity would pass it on from onActivityResult;
        // the listener sets the flag once the connection succeeds.
        GOSpotify.onLoginActivityResult(app, GOSpotify.LOGIN_REQUEST_CODE, shadowOf(controller.get()).getResultCode(), result,
                new GOSpotifyListener() {
                    @Override
                    public void onConnectionSucceed(int requestResult) {
                        connected[0] = true;
                    }

                    @Override
                    public void onConnectionFailed(int requestResult) {
                    }
                });
        waitFor(() -> connected[0]);
        assertTrue(GOSpotify.isUserPremium(app));
        // The signed-in user's top artists, ranked in the web API's order.
        assertEquals(Arrays.asList(new RankedArtist("The Night Owls", 1), new RankedArtist("Electro Pulse", 2)),
                new SpotifyTopArtistTask(new WeakReference<>(app)).execute().get());

        GOAudioService service = service();
        GOAudioTrackItem track = new GOAudioTrackItem(AudioType.AudioTypeSpotify, "https://open.spotify.com/track/t1");
        // The item's track URL is set to the spotify: URI form, apart from its web link.
        track.setTrackUrl("spotify:track:t1");
        service.playItem(track, false);
        waitFor(() -> service.getPlayerStatus() == 1);
        // Pause reports 0 at once here too.
        service.pause();
        assertEquals(0, service.getPlayerStatus());
    }

    @Test
    public void playbackGoesOnAcrossScreensUntilReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GOAudioService service = service();
        // Any bind to GOAudioService now returns this service's binder, so both screens talk to
        // the same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GOAudioService.class), service.onBind(new Intent()));
        ArrayList<GOAudioTrackItem> items = podcasts();

        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        GOAudioManager.ServiceToken firstToken = GOAudioManager.from(first.get()).bindToService(first.get(), null);
        // The bind completes through the main looper; idling it delivers the connection before the
        // manager is used.
        ShadowLooper.idleMainLooper();
        GOAudioManager.from(first.get()).playItems(items, 0, new Bundle());
        waitFor(() -> GOAudioManager.from(first.get()).getPlayerStatus() == 1);
        // The first screen unbinds and is destroyed while playing; the service and its player are
        // left running.
        GOAudioManager.from(first.get()).unbindFromService(firstToken);
        first.pause().stop().destroy();

        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GOAudioManager.ServiceToken secondToken = GOAudioManager.from(second).bindToService(second, null);
        ShadowLooper.idleMainLooper();
        // A newly bound screen sees status 1 and the very same item object without starting
        // anything, so playback outlived the first screen.
        assertEquals(1, GOAudioManager.from(second).getPlayerStatus());
        assertSame(items.get(0), GOAudioManager.from(second).getCurrentTrack());
        assertTrue(GOAudioManager.hasItems());

        // Release stops playback and clears the items, so status drops to 0 and hasItems turns
        // false.
        GOAudioManager.from(second).release(second);
        assertEquals(0, GOAudioManager.from(second).getPlayerStatus());
        assertFalse(GOAudioManager.hasItems());
        GOAudioManager.from(second).unbindFromService(secondToken);
    }
}
