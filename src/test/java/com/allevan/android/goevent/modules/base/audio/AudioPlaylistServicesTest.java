/*
 * Runs each playlist service that AudioUtils.getSyncingIntent picks for an audio type against the
 * local BackendServer, and checks the tracks it returns. load attaches a ResultReceiver under the
 * sync status key. handle builds the named service class with Robolectric and calls onHandleIntent
 * on the test thread. tracks asserts STATUS_FINISHED and takes the track list from the RESULT key.
 * The server is started once for the whole class, and Conscrypt is turned off.
 */
package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/** The playlist services that AudioUtils names load their track lists from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AudioPlaylistServicesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** Runs the service that AudioUtils names for the type; returns the result code and bundle. */
    static Bundle load(AudioType type, String url, int[] code) {
        // The intent's component names the service class for this type, and handle builds that
        // class.
        Intent intent = AudioUtils.getSyncingIntent(RuntimeEnvironment.getApplication(), type, url);
        Bundle[] out = new Bundle[1];
        // The receiver writes the result code into the caller's array and the bundle into out.
        // With a null Handler it is called directly on send, so both are set by the time handle
        // returns.
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code[0] = resultCode;
                out[0] = resultData;
            }
        });
        handle(intent);
        // Stays null if the service sent no result.
        return out[0];
    }

    /** Runs the playlist service that a syncing intent names, as Android would. */
    public static void handle(Intent intent) {
        AbstractAudioPlaylistService service;
        try {
            // Loads the class by name and checks that it extends AbstractAudioPlaylistService, so
            // a wrong component fails here.
            service = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(AbstractAudioPlaylistService.class), intent).create().get();
        } catch (ClassNotFoundException e) {
            // A class name that does not exist becomes a test failure.
            throw new AssertionError(e);
        }
        service.onHandleIntent(intent);
    }

    public static List<GOAudioTrackItem> tracks(AudioType type, String url) {
        int[] code = new int[1];
        Bundle b = load(type, url, code);
        // The failure message includes the bundle and the server's recorded requests, to show what
        // was fetched when the status is not finished.
        assertEquals(b + " " + BackendServer.REQUESTS, GCSyncService.STATUS_FINISHED, code[0]);
        // The tracks come back as a parcelable list under RESULT.
        ArrayList<GOAudioTrackItem> items = b.getParcelableArrayList(AbstractAudioPlaylistService.RESULT);
        assertNotNull(items);
        return items;
    }

    @Test
    public void podcastFeedLoadsIntoTracks() {
        List<GOAudioTrackItem> items = tracks(AudioType.AudioTypePlaylist, "https://content.example/podcasts/summertime-2018.xml");
        assertEquals(2, items.size());
        assertEquals("Festival warm-up mix", items.get(0).getArtistName());
        assertEquals("https://content.example/media/podcast-2.wav", items.get(1).getTrackUrl());
    }

    @Test
    public void soundcloudSetLoadsIntoTracks() {
        List<GOAudioTrackItem> items = tracks(AudioType.AudioTypeSoundcloud, "https://soundcloud.com/nightowls/sets/live-2018");
        assertEquals(2, items.size());
        assertEquals("Late Train", items.get(0).getTrackName());
        assertEquals("Owl Song", items.get(1).getTrackName());
    }

    @Test
    public void qobuzAlbumLoadsIntoTracksWithStreams() {
        List<GOAudioTrackItem> items = tracks(AudioType.AudioTypeQobuz, "http://www.qobuz.com/album/80");
        assertEquals(2, items.size());
        assertEquals("Owl Song", items.get(0).getTrackName());
        assertEquals("Night Flights", items.get(0).getAlbumName());
        // Each track gets a stream URL that starts with http.
        assertTrue(items.get(0).getTrackUrl(), items.get(0).getTrackUrl().startsWith("http"));
    }

    /** The bundled configuration's playlist (the left menu's Playlist) is one that the streaming service holds. */
    @Test
    public void deezerPlaylistLoadsIntoTracks() {
        // Takes playlist_url from the bundled configuration instead of a fixed link.
        String playlist = GOConfigManager.from(RuntimeEnvironment.getApplication()).getString("playlist_url");
        List<GOAudioTrackItem> items = tracks(AudioType.AudioTypeDeezerPlaylist, playlist);
        assertEquals(3, items.size());
        assertEquals("Owl Song", items.get(0).getTrackName());
        assertEquals("Voltage", items.get(1).getTrackName());
        assertEquals("Electro Pulse", items.get(1).getArtistName());
        // getStreamingServiceImageId is also expected to return a logo for this type.
        assertNotNull("the service's logo", AudioUtils.getStreamingServiceImageId(RuntimeEnvironment.getApplication(), AudioType.AudioTypeDeezerPlaylist));
    }

    /** A radio link's id names the radio whose tracks are loaded. */
    @Test
    public void deezerRadioLinkLoadsTheRadiosTracks() {
        // A radio link rather than a playlist link, loaded with the same audio type.
        List<GOAudioTrackItem> items = tracks(AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/radio/radio-6");
        assertEquals(2, items.size());
        assertEquals("Voltage", items.get(0).getTrackName());
        assertEquals("Late Train", items.get(1).getTrackName());
    }
}
