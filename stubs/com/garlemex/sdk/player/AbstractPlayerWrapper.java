// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the base
// of TrackPlayer, RadioPlayer and ArtistRadioPlayer. It plays tracks of the web API through the
// first commit's StreamPlayer, which it gives plain stand-in parts: a clock in place of the
// native audio player (no sound; its position moves with time while playing), a stream that
// downloads the track's URL over HTTP and reports its buffering (length reckoned at 128 kbit/s),
// and a resolver that takes the track's full stream when a user token is there, or its preview.
// Answers and events reach the listeners on the main thread.
package com.garlemex.sdk.player;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlemex.sdk.log.ListeningLogger;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.live.LiveSession;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.impl.AudioStream;
import com.garlemex.sdk.player.impl.DataLoader;
import com.garlemex.sdk.player.impl.ListenerHolder;
import com.garlemex.sdk.player.impl.StreamException;
import com.garlemex.sdk.player.impl.StreamPlayer;
import com.garlemex.sdk.player.impl.StreamResolver;
import com.garlemex.sdk.player.impl.StreamSourceFactory;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays tracks read from the web API. A load asks for one track, or for a {"data": [...]} list, on
 * a single background thread. Back on the main thread the queue is filled and playNext gives each
 * track to the TrackResolver and starts the StreamPlayer; a completed playback moves on to the
 * next track, and once the list is used up the listeners get onAllTracksEnded. The generation
 * counter goes up with each load, stop and release, so answers and completions that arrive after a
 * newer command are dropped. Unlike the SDK's players, which play the track's audio, this stub
 * gives StreamPlayer a ClockPlayer that moves a position with time and makes no sound, and an
 * HttpStream that downloads the URL without decoding it.
 */
public abstract class AbstractPlayerWrapper {

    private final Application application;
    private final DeezerConnect connect;
    private final WifiAndMobileNetworkStateChecker networkStateChecker;
    private final TrackResolver resolver;
    private final StreamPlayer player;
    private final List<PlayerWrapperListener> listeners = new CopyOnWriteArrayList<PlayerWrapperListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService requests = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "garlemex-requests");
        thread.setDaemon(true);
        return thread;
    });

    private List<Track> queue = new ArrayList<Track>();
    private int queueIndex = -1;
    private Track currentTrack;
    /** Bumped by every new play, stop and release, so that late answers are dropped. */
    private int generation;

    protected AbstractPlayerWrapper(Application application, DeezerConnect connect,
                                    WifiAndMobileNetworkStateChecker networkStateChecker)
            throws DeezerError, TooManyPlayersExceptions {
        if (connect == null) {
            throw new DeezerError("A player needs a DeezerConnect.");
        }
        this.application = application;
        this.connect = connect;
        this.networkStateChecker = networkStateChecker;
        this.resolver = new TrackResolver(connect);
        this.player = new StreamPlayer(new ClockPlayer(), resolver, new HttpStreamFactory(), new DataLoader() {
            @Override
            public byte[] load(long startPosition, String trackId) {
                // The stand-in stream needs no data before it starts.
                return new byte[0];
            }
        }, new LiveSession(), new ListeningLogger(connect), null, connect.getAccessToken(), false);
        player.addOnPlayerStateChangeListener(new OnPlayerStateChangeListener() {
            @Override
            public void onPlayerStateChange(PlayerState state, long progress) {
                if (state == PlayerState.PLAYBACK_COMPLETED) {
                    final int gen = generation;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gen == generation) {
                                trackEnded();
                            }
                        }
                    });
                }
            }
        });
        player.addOnPlayerErrorListener(new OnPlayerErrorListener() {
            @Override
            public void onPlayerError(Exception error, long progress) {
                // A refused command (pause before play, ...) is not a failure of the request.
                if (!(error instanceof IllegalStateException)) {
                    notifyRequestException(error, currentTrack);
                }
            }
        });
        player.addOnBufferErrorListener(new OnBufferErrorListener() {
            @Override
            public void onBufferError(Exception error, double percent) {
                notifyRequestException(error, currentTrack);
            }
        });
    }

    public void addPlayerListener(PlayerWrapperListener listener) {
        listeners.add(listener);
    }

    public void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
        player.addOnPlayerProgressListener(listener);
    }

    public PlayerState getPlayerState() {
        return player.getPlayerState();
    }

    public void play() {
        player.play();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        generation++;
        player.stop();
    }

    public void release() {
        generation++;
        PlayerState state = player.getPlayerState();
        if (state != PlayerState.STOPPED && state != PlayerState.RELEASED) {
            player.stop();
        }
        player.release();
        requests.shutdownNow();
    }

    /** Asks the web API for one track and plays it. */
    protected final void playTrackFrom(String path) {
        load(path, false);
    }

    /** Asks the web API for a list of tracks ({"data": [...]}) and plays them in turn. */
    protected final void playTracksFrom(String path) {
        load(path, true);
    }

    /** Called once the last track of the list has ended. */
    protected void onQueueEnded() {
        for (PlayerWrapperListener listener : listeners) {
            listener.onAllTracksEnded();
        }
    }

    private void load(final String path, final boolean list) {
        final int gen = ++generation;
        PlayerState state = player.getPlayerState();
        if (state != PlayerState.STARTED && state != PlayerState.STOPPED && state != PlayerState.RELEASED) {
            player.stop();
        }
        if (networkStateChecker != null && application != null
                && !networkStateChecker.isNetworkAvailable(application)) {
            notifyRequestException(new IOException("No network to ask for " + path), path);
            return;
        }
        requests.execute(new Runnable() {
            @Override
            public void run() {
                final List<Track> tracks = new ArrayList<Track>();
                Exception failure = null;
                try {
                    JSONObject json = new JSONObject(connect.requestSync(new DeezerRequest(path)));
                    if (list) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            tracks.add(new Track(data.getJSONObject(i)));
                        }
                    } else {
                        tracks.add(new Track(json));
                    }
                } catch (IOException | DeezerError | JSONException e) {
                    failure = e;
                }
                final Exception error = failure;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (error != null) {
                            notifyRequestException(error, path);
                        } else {
                            queue = tracks;
                            queueIndex = -1;
                            playNext();
                        }
                    }
                });
            }
        });
    }

    private void playNext() {
        queueIndex++;
        if (queueIndex >= queue.size()) {
            currentTrack = null;
            onQueueEnded();
            return;
        }
        currentTrack = queue.get(queueIndex);
        resolver.add(currentTrack);
        for (PlayerWrapperListener listener : listeners) {
            listener.onPlayTrack(currentTrack);
        }
        PlayerState state = player.getPlayerState();
        if (state != PlayerState.STARTED && state != PlayerState.STOPPED) {
            player.stop();
        }
        player.init(0, String.valueOf(currentTrack.getId()), 0);
        if (player.getPlayerState() == PlayerState.READY) {
            player.play();
        }
    }

    private void trackEnded() {
        Track ended = currentTrack;
        for (PlayerWrapperListener listener : listeners) {
            listener.onTrackEnded(ended);
        }
        playNext();
    }

    private void notifyRequestException(final Exception error, final Object requestId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayerWrapperListener listener : listeners) {
                    listener.onRequestException(error, requestId);
                }
            }
        });
    }

    /** Resolves the tracks the wrapper has read; any other id is asked of the web API. */
    private static final class TrackResolver implements StreamResolver {

        private final DeezerConnect connect;
        private final Map<String, Track> tracks = new ConcurrentHashMap<String, Track>();
        private final Map<Integer, String> urls = new ConcurrentHashMap<Integer, String>();
        private final Map<Integer, StreamMode> modes = new ConcurrentHashMap<Integer, StreamMode>();
        private final Map<Integer, String> infos = new ConcurrentHashMap<Integer, String>();

        TrackResolver(DeezerConnect connect) {
            this.connect = connect;
        }

        void add(Track track) {
            tracks.put(String.valueOf(track.getId()), track);
        }

        @Override
        public void resolve(String trackId, String streamToken, int playerId)
                throws InvalidStreamTokenException, NotAllowedToPlayThatSongException, StreamException {
            if (streamToken != null && streamToken.isEmpty()) {
                throw new InvalidStreamTokenException("Empty stream token");
            }
            Track track = tracks.get(trackId);
            if (track == null) {
                try {
                    track = new Track(new JSONObject(connect.requestSync(new DeezerRequest("track/" + trackId))));
                } catch (IOException | DeezerError | JSONException e) {
                    throw new StreamException("Can't read track " + trackId, e);
                }
                add(track);
            }
            String stream = track.getStream();
            if (streamToken != null && !TextUtils.isEmpty(stream) && !"false".equals(stream)) {
                urls.put(playerId, stream);
                modes.put(playerId, StreamMode.MOD);
            } else if (!TextUtils.isEmpty(track.getPreviewUrl())) {
                urls.put(playerId, track.getPreviewUrl());
                modes.put(playerId, StreamMode.PREVIEW);
            } else {
                throw new NotAllowedToPlayThatSongException("No stream for track " + trackId);
            }
            infos.put(playerId, trackId);
        }

        @Override
        public String getStreamUrl(int playerId) {
            return urls.get(playerId);
        }

        @Override
        public StreamMode getStreamMode(int playerId) {
            return modes.get(playerId);
        }

        @Override
        public String getStreamInfo(int playerId) {
            return infos.get(playerId);
        }
    }

    /** In place of the native audio player: a clock that moves the position while playing. */
    private static final class ClockPlayer extends ListenerHolder {

        private static final AtomicInteger IDS = new AtomicInteger();

        private final int id = IDS.incrementAndGet();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private long interval = 250;
        private long position;
        private long trackLength;
        private boolean playing;
        private long lastTick;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                advance();
                handler.postDelayed(this, interval);
                notifyProgress(position);
            }
        };

        private void advance() {
            long now = SystemClock.uptimeMillis();
            position = Math.min(trackLength, position + now - lastTick);
            lastTick = now;
        }

        @Override
        public int getId() {
            return id;
        }

        /** No audio is played, so there is no audio session. */
        @Override
        public int getAudioSessionId() {
            // This stub plays nothing, so it has no audio session and reports 0; a player that
            // really outputs audio on Android reports the id of its own session.
            return 0;
        }

        @Override
        public long getPosition() {
            if (playing) {
                advance();
            }
            return position;
        }

        @Override
        public long getTrackDuration() {
            return trackLength;
        }

        @Override
        public void setTrackLength(long length) {
            trackLength = length;
        }

        @Override
        public void init(long startPosition, int sourceIndex) {
            stop();
            position = startPosition;
        }

        @Override
        public void play() {
            if (!playing) {
                playing = true;
                lastTick = SystemClock.uptimeMillis();
                handler.postDelayed(tick, interval);
            }
        }

        @Override
        public void pause() {
            if (playing) {
                advance();
                playing = false;
                handler.removeCallbacks(tick);
            }
        }

        @Override
        public void stop() {
            pause();
            position = 0;
        }

        @Override
        public void seek(long position) {
            if (playing) {
                advance();
            }
            this.position = Math.max(0, position);
        }

        @Override
        public void release() {
            stop();
        }

        @Override
        public void setPlayerProgressInterval(long interval) {
            if (interval > 0) {
                this.interval = interval;
            }
        }

        @Override
        public boolean setStereoVolume(float left, float right) {
            // In this stub both volume arguments are ignored and true is returned, because there
            // is no audio output whose volume could be set.
            return true;
        }
    }

    private static final class HttpStreamFactory implements StreamSourceFactory {
        @Override
        public AudioStream createStream(String url, byte[] data) throws URISyntaxException, IOException {
            return new HttpStream(new URI(url).toURL());
        }
    }

    /** Downloads the stream's URL and reports its buffering; the bytes are not decoded. */
    private static final class HttpStream implements AudioStream {

        /** 128 kbit/s. */
        private static final long BYTES_PER_MS = 16;

        private final java.net.URL url;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private volatile OnBufferErrorListener errorListener;
        private volatile OnBufferProgressListener progressListener;
        private volatile OnBufferStateChangeListener stateListener;
        private volatile boolean stopped;
        private volatile long total = -1;
        private volatile long read;
        private Thread thread;

        HttpStream(java.net.URL url) {
            this.url = url;
        }

        @Override
        public void setOnBufferErrorListener(OnBufferErrorListener listener) {
            errorListener = listener;
        }

        @Override
        public void setOnBufferProgressListener(OnBufferProgressListener listener) {
            progressListener = listener;
        }

        @Override
        public void setOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public long getTrackLength() {
            long bytes = total > 0 ? total : read;
            // In this stub the length is reckoned from the byte count at a fixed 16 bytes per
            // millisecond and is not read from decoded audio. For example, 3,200,000 bytes give
            // 200,000 ms, about 3 min 20 s, whatever the real bitrate of the file. Before the
            // download reports a size, the bytes read so far are used, so the value grows while it
            // buffers.
            return bytes / BYTES_PER_MS;
        }

        @Override
        public void start() throws IOException {
            postState(BufferState.STARTED, 0);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    download();
                }
            }, "garlemex-stream");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void stop() {
            stopped = true;
            if (thread != null) {
                thread.interrupt();
            }
        }

        private void download() {
            HttpURLConnection connection = null;
            double percent = 0;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                total = connection.getContentLengthLong();
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[16384];
                    int n;
                    long lastReported = -1;
                    while (!stopped && (n = in.read(buffer)) > 0) {
                        read += n;
                        if (total > 0) {
                            percent = Math.min(100., read * 100. / total);
                            if ((long) percent != lastReported) {
                                lastReported = (long) percent;
                                postProgress(percent);
                            }
                        }
                    }
                } finally {
                    in.close();
                }
                if (!stopped) {
                    total = read;
                    if (percent < 100) {
                        postProgress(100);
                    }
                    postState(BufferState.STOPPED, 100);
                }
            } catch (final IOException e) {
                final double at = percent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        OnBufferErrorListener listener = errorListener;
                        if (!stopped && listener != null) {
                            listener.onBufferError(e, at);
                        }
                    }
                });
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void postProgress(final double percent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnBufferProgressListener listener = progressListener;
                    if (!stopped && listener != null) {
                        listener.onBufferProgress(percent);
                    }
                }
            });
        }

        private void postState(final BufferState state, final double percent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    OnBufferStateChangeListener listener = stateListener;
                    if (!stopped && listener != null) {
                        listener.onBufferStateChange(state, percent);
                    }
                }
            });
        }
    }
}
