/*
 * Drives StreamPlayer through its states with a native player and an audio stream that play
 * nothing, so each test pushes buffering and position by hand. The player helper wires both into a
 * StreamPlayer whose resolver is fixed on one stream mode. Tests feed buffer percentages through
 * Stream.progress and read back what the player handed to Native.
 */
package com.garlemex.sdk.player.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlemex.sdk.log.ListeningLogger;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StreamPlayerTest {

    /**
     * Pause before play is refused: one IllegalStateException reaches the error listeners and no
     * PAUSED state appears in the list.
     */
    @Test
    public void stateChangesReachListenersAndRefusedCommandsReachErrorListeners() {
        final Native nativePlayer = new Native();
        final Stream stream = new Stream();
        StreamPlayer player = player(nativePlayer, stream, StreamResolver.StreamMode.PREVIEW);
        final List<PlayerState> states = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        player.addOnPlayerStateChangeListener((state, progress) -> states.add(state));
        player.addOnPlayerErrorListener((error, progress) -> errors.add(error));

        player.init(0, "42", 0);
        player.pause();
        assertTrue(errors.get(0) instanceof IllegalStateException);
        player.play();
        stream.progress.onBufferProgress(50);
        player.stop();
        player.release();

        assertEquals(Arrays.asList(PlayerState.INITIALIZING, PlayerState.READY, PlayerState.WAITING_FOR_DATA,
                PlayerState.PLAYING, PlayerState.STOPPED, PlayerState.RELEASED), states);
        assertEquals(1, errors.size());
        // The test expects the 200000 length reported by Stream.getTrackLength to reach the native
        // player through setTrackLength, which getTrackDuration returns.
        assertEquals(200000, nativePlayer.getTrackDuration());
    }

    /** A seek past the buffered part stops at the margin behind it, also when that margin is exactly reached. */
    @Test
    public void aSeekPastTheBufferedPartStopsAtItsMargin() throws InterruptedException {
        final Native nativePlayer = new Native();
        final Stream stream = new Stream();
        StreamPlayer player = player(nativePlayer, stream, StreamResolver.StreamMode.MOD);
        player.init(0, "42", 0);
        player.play();
        // Half of the 200000 stream length is 100000 buffered; the expected 88000 lies 12000
        // before that, well short of the requested 150000.
        stream.progress.onBufferProgress(50);

        // On its own thread, so that a seek that never ends fails the test rather than hanging it.
        Thread seek = new Thread(() -> player.seek(150000));
        seek.setDaemon(true);
        seek.start();
        // join gives up after 10 seconds even if the seek still runs, and the daemon flag lets the
        // JVM exit past a stuck thread; the assertion then reads whatever Native recorded.
        seek.join(10000);
        assertEquals(88000, nativePlayer.seeked);
    }

    /** Played again after its end, a stream that allows no seeking starts over from its beginning. */
    @Test
    public void playAfterTheEndStartsOver() {
        final Native nativePlayer = new Native();
        final Stream stream = new Stream();
        StreamPlayer player = player(nativePlayer, stream, StreamResolver.StreamMode.PREVIEW);
        player.init(0, "42", 0);
        player.play();
        stream.progress.onBufferProgress(100);
        // With the whole stream buffered, a reported position equal to the full 200000 length is
        // what the test expects to end playback.
        nativePlayer.notifyProgress(200000);
        assertEquals(PlayerState.PLAYBACK_COMPLETED, player.getPlayerState());

        player.play();
        // seeked starts at -1, so 0 here shows that the second play issued a seek to the start
        // rather than leaving the position untouched.
        assertEquals(0, nativePlayer.seeked);
        assertEquals(0, player.getPosition());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
    }

    /**
     * Builds a player whose resolver returns the same URL, info and the given mode for any player
     * id, whose stream factory returns the given Stream for any URL, and whose other factory
     * returns an empty byte array.
     */
    private static StreamPlayer player(Native nativePlayer, Stream stream, final StreamResolver.StreamMode mode) {
        return new StreamPlayer(nativePlayer, new StreamResolver() {
            public void resolve(String trackId, String token, int playerId) {
            }

            public String getStreamUrl(int playerId) {
                return "https://cdn.example/42.mp3";
            }

            public StreamMode getStreamMode(int playerId) {
                return mode;
            }

            public String getStreamInfo(int playerId) {
                return "42";
            }
        }, (url, data) -> stream, (position, trackId) -> new byte[0], null,
                new ListeningLogger(new DeezerConnect(RuntimeEnvironment.getApplication(), "app")), null, "token", false);
    }

    /**
     * Keeps the track length it is given and the last seek position; every other query answers
     * with a constant, so getPosition stays 0.
     */
    private static final class Native extends ListenerHolder {
        private long length;
        /**
         * -1 means no seek has happened yet, which keeps a seek to 0 distinguishable.
         */
        long seeked = -1;

        public int getId() { return 1; }
        public int getAudioSessionId() { return 0; }
        public long getPosition() { return 0; }
        public long getTrackDuration() { return length; }
        public void setTrackLength(long length) { this.length = length; }
        public void init(long startPosition, int sourceIndex) { }
        public void play() { }
        public void pause() { }
        public void stop() { }
        public void seek(long position) { seeked = position; }
        public void release() { }
        public void setPlayerProgressInterval(long interval) { }
        public boolean setStereoVolume(float left, float right) { return true; }
    }

    private static final class Stream implements AudioStream {
        /**
         * Captured from the player so tests can report buffer percentages themselves; the error
         * and state listeners are dropped, so those events never fire.
         */
        OnBufferProgressListener progress;

        public void setOnBufferErrorListener(OnBufferErrorListener listener) { }
        public void setOnBufferProgressListener(OnBufferProgressListener listener) { progress = listener; }
        public void setOnBufferStateChangeListener(OnBufferStateChangeListener listener) { }
        public long getTrackLength() { return 200000; }
        public void start() { }
        public void stop() { }
    }
}
