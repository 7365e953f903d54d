/*
 * Plays a streamed track by driving a NativePlayer through a state machine of inner AbstractState
 * subclasses, one for each PlayerState. Public calls such as init, play, pause, stop and release
 * go to the current state, whose handler may switch state through setState; an
 * IllegalStateException from a handler is reported to player-error listeners instead of being
 * thrown. Three inner listeners feed events back: NativeListener moves the position,
 * BufferListener tracks the AudioStream download percentage, and LiveListener stops or releases
 * the player on live-session events. After each progress or buffer change, dispatchPlaybackState
 * compares the played and downloaded percentages to move between playing, waiting and completed.
 * Position and buffer progress are shared by all of these and are reset on each stop and on each
 * successful init.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.log.ListeningLog;
import com.garlemex.sdk.log.ListeningLogger;
import com.garlemex.sdk.network.live.LiveSession;
import com.garlemex.sdk.network.live.LiveSessionListener;
import com.garlemex.sdk.network.live.event.LiveEvent;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.DeezerErrorType;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.InvalidStreamTokenException;
import com.garlemex.sdk.player.exception.NotAllowedToPlayThatSongException;
import com.garlemex.sdk.player.exception.StreamLimitationException;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * The stream player
 */
public final class StreamPlayer extends AbstractPlayer {

    /** The player's current state */
    private AbstractState state = new StoppedState();
    /** Holds the current position in milliseconds */
    private long position;
    /** Indicates whether the user is allowed to seek or not */
    private boolean seekAllowed;
    /** Indicates the download progress */
    private double bufferProgress;
    /** The stream to play */
    private AudioStream stream;

    /**
     * Started in the constructor and shut down when the player enters RELEASED. It receives one
     * ListeningLog for each initialized track.
     */
    private final ListeningLogger logger;
    /**
     * Created for each track in InitializingState. It is set to null as soon as it has been handed
     * to the logger, so it is logged at most once per init.
     */
    private ListeningLog listeningLog;

    private final NativePlayer nativePlayer;
    private final DataLoader dataLoader;
    private final StreamSourceFactory sourceFactory;
    /**
     * A single instance acts as the error, progress and state-change listener for every stream the
     * player creates.
     */
    private final BufferListener bufferListener = new BufferListener();

    private final StreamResolver streamResolver;
    /**
     * The user token, used to resolve a track when no offline token was given.
     */
    private final String streamToken;

    /**
     * Null when no offline token was passed, which is why every use checks it for null.
     */
    private final LiveSession liveSession;
    private final LiveSessionListener liveListener = new LiveListener();
    /**
     * When non-null, it turns on the live session and is used instead of the user token when
     * resolving streams.
     */
    private final String offlineToken;

    /**
     * Indicates if the application is developed in debug mode (if yes, seeking is always allowed)
     */
    private final boolean skipLimitCheck;

    /**
     * The native listener is registered first so the native player can report progress and errors.
     * The constructor ends by entering STARTED, which notifies state listeners once.
     */
    public StreamPlayer(NativePlayer playerManager, StreamResolver streamResolver, StreamSourceFactory sourceFactory,
                 DataLoader dataLoader, LiveSession liveSession, ListeningLogger logger, String offlineToken,
                 String userToken, boolean isDebug) {
        this.offlineToken = offlineToken;
        this.streamToken = userToken;
        this.nativePlayer = playerManager;
        this.nativePlayer.setNativePlayerListener(new NativeListener());
        this.streamResolver = streamResolver;

        this.sourceFactory = sourceFactory;
        this.dataLoader = dataLoader;

        this.skipLimitCheck = isDebug;

        // The live session is set up and connected only when an offline token exists; otherwise
        // the session argument is ignored.
        if (offlineToken != null) {
            this.liveSession = liveSession;
            this.liveSession.setListener(liveListener);
            this.liveSession.connect();
        } else {
            this.liveSession = null;
        }

        this.logger = logger;
        this.logger.start();

        setState(new StartedState());
    }

    /**
     * Clamps the reported progress to the range 0 to track duration. For example, 205000 ms on a
     * 200000 ms track becomes 200000, which lets dispatchPlaybackState detect completion by
     * equality. Only playback progress (isProgress true) counts toward listening time. The change
     * from the old position is added to the log, and once the total passes 30000 ms the log is
     * sent and dropped.
     */
    private void updatePosition(long progress, boolean isProgress) {
        final long oldPosition = position;

        position = progress;
        if (progress < 0) {
            position = 0;
        } else if (progress > getTrackDuration()) {
            position = getTrackDuration();
        }

        if (isProgress) {
            if (listeningLog != null) {
                listeningLog.addListeningTime(position - oldPosition);

                if (null != listeningLog && listeningLog.getListeningTime() > 30000) {
                    logger.log(listeningLog);
                    listeningLog = null;
                }
            }
        }
    }

    /**
     * Order matters: the new state is stored and announced to state listeners before its onEnter
     * runs. An onEnter that calls setState itself, such as a failed init that stops, therefore
     * produces a second notification after the first.
     */
    private void setState(AbstractState state) {
        if (state == null) {
            throw new IllegalStateException("The Player can't have a null state.");
        }
        this.state = state;
        notifyPlayerStateChange(this.state.getPlayerState(), position);
        this.state.onEnter();
    }

    /**
     * Compares the played and downloaded percentages. On a 200000 ms track at 30000 ms (15%), a
     * 22% buffer leaves a 7-point margin and is sufficient, while 20% leaves 5 and is not. A fully
     * downloaded buffer stays sufficient until the position reaches the end.
     */
    private boolean isBufferSufficient() {
        double positionPercent = position * 100. / getTrackDuration();
        if (bufferProgress == 100) {
            return positionPercent < 100.;
        }
        return bufferProgress - positionPercent >= 6.;
    }

    /**
     * Dispatches the new Playback state according to the updated progress and the updated buffer
     * progress.
     */
    private void dispatchPlaybackState() {
        // No playback decisions are made before a track is loaded or after stop or release, so
        // buffer and progress events in these states leave the state unchanged.
        if (this.state.getPlayerState() == PlayerState.STOPPED) {
            return;
        }
        if (this.state.getPlayerState() == PlayerState.RELEASED) {
            return;
        }
        if (this.state.getPlayerState() == PlayerState.INITIALIZING) {
            return;
        }
        // Playback completed state
        if (position > 0 && position == getTrackDuration()) {
            try {
                this.state.onPlaybackCompleted();
            } catch (IllegalStateException e) {
                notifyPlayerError(e, position);
            }
            return;
        }
        // Other states
        final boolean isBufferSufficient = isBufferSufficient();
        // States that have nothing to do for an event override the handler as empty, and an
        // IllegalStateException raised by a handler is passed to the error listeners.
        try {
            if (isBufferSufficient) {
                this.state.onBufferSufficient();
            } else {
                this.state.onBufferInsufficient();
            }
        } catch (IllegalStateException e) {
            notifyPlayerError(e, position);
        }
    }

    /**
     * Progress may only grow, except for 0, which stop and init use to reset it. The backward
     * check runs before clamping, so an incoming 120 after 100 passes the check and is stored as
     * 100.
     */
    private void setBufferProgress(double bufferProgress) {
        if (bufferProgress != 0 && bufferProgress < this.bufferProgress) {
            throw new IllegalStateException("Buffer progress can't go backward.");
        }
        this.bufferProgress = bufferProgress;
        if (bufferProgress < 0) {
            this.bufferProgress = 0;
        } else if (bufferProgress > 100) {
            this.bufferProgress = 100;
        }
    }

    @Override
    public int getAudioSessionId() {
        return nativePlayer.getAudioSessionId();
    }

    @Override
    public PlayerState getPlayerState() {
        return state.getPlayerState();
    }

    @Override
    public long getPosition() {
        return nativePlayer.getPosition();
    }

    @Override
    public long getTrackDuration() {
        return nativePlayer.getTrackDuration();
    }

    /**
     * Unlike the other forwarding methods, init reports any Exception from the state, not only
     * IllegalStateException.
     */
    @Override
    public void init(long position, String url, int preBuffer) {
        try {
            state.onInit(position, url, preBuffer);
        } catch (Exception e) {
            notifyPlayerError(e, this.position);
        }
    }

    @Override
    public boolean isAllowedToSeek() {
        return seekAllowed;
    }

    @Override
    public void pause() {
        try {
            state.onPause();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    @Override
    public void play() {
        try {
            state.onPlay();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    @Override
    public void release() {
        try {
            state.onRelease();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    /**
     * Seeking acts only when the stream allows it and the player is in a state with a loaded
     * track, such as PLAYING, PAUSED or WAITING_FOR_DATA; in the listed states the call returns
     * without effect.
     */
    @Override
    public void seek(long position) {
        seek:
        while (seekAllowed) {
            final PlayerState prePauseState = getPlayerState();
            switch (prePauseState) {
                case STARTED:
                case INITIALIZING:
                case READY:
                case STOPPED:
                case RELEASED:
                    return;
                default:
            }

            if (position < 0) {
                position = 0;
            }

            // The target must stay 6 points behind the downloaded percentage. Example: on a 200000
            // ms track with 40% buffered, a target of 150000 ms (75%) is pulled back to floor(34 *
            // 200000 / 100) = 68000 ms, and the loop runs again, where 34% now passes. With only
            // 5% buffered the pulled-back value is negative and the seek is dropped. With 100%
            // buffered, any target above 94% jumps to the end.
            final double oldPositionPercent = position * 100. / getTrackDuration();
            if (oldPositionPercent > bufferProgress - 6.) {
                if (bufferProgress != 100) {
                    position = (long) Math.floor((bufferProgress - 6.) * getTrackDuration() / 100);
                    if (position <= 0) { // if downloaded not enough nothing to do
                        return;
                    } else {
                        continue seek;
                    }
                } else {
                    position = getTrackDuration(); // if downloaded completely, jump to end
                }
            }
            // Position and listeners are updated before the native seek, so dispatchPlaybackState
            // can switch the state first, for example to PLAYBACK_COMPLETED when the target is the
            // end.
            updatePosition(position, false);
            dispatchPlaybackState();
            notifyPlayerProgress(position);

            // ----- Begin de safe seek -----------
            pause();
            nativePlayer.seek(position);
            if (prePauseState == PlayerState.PLAYING && isBufferSufficient()) {
                play();
            }
            // ----- End of safe seek -----------
            return;
        }
    }

    @Override
    public void setPlayerProgressInterval(long interval) {
        nativePlayer.setPlayerProgressInterval(interval);
    }

    @Override
    public boolean setStereoVolume(float left, float right) {
        return nativePlayer.setStereoVolume(left, right);
    }

    @Override
    public void stop() {
        try {
            state.onStop();
        } catch (IllegalStateException e) {
            notifyPlayerError(e, this.position);
        }
    }

    private final class NativeListener implements NativePlayerListener {

        /**
         * The position is clamped and logged first, so progress listeners get the clamped value
         * before the state machine reacts to it.
         */
        @Override
        public void onProgress(long progress) {
            updatePosition(progress, true);
            notifyPlayerProgress(position);
            dispatchPlaybackState();
        }

        @Override
        public void onError(Exception error) {
            // A native error resets the position to 0 and stops the player unless it is already
            // released. Calling stop while in STOPPED does nothing.
            updatePosition(0, false);
            notifyPlayerError(error, position);
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
            }
        }
    }

    private final class BufferListener implements OnBufferErrorListener,
            OnBufferProgressListener, OnBufferStateChangeListener {

        @Override
        public void onBufferError(Exception e, double bufferProgress) {
            setBufferProgress(bufferProgress);
            notifyBufferError(e, StreamPlayer.this.bufferProgress);
            if (!(e instanceof DeezerError) && getPlayerState() != PlayerState.RELEASED) {
                stop();
            }
        }

        @Override
        public void onBufferProgress(double bufferProgress) {
            // Each positive progress event gives the native player the stream's track length
            // again, before the new percentage is stored and dispatched.
            if (stream != null && bufferProgress > 0) {
                nativePlayer.setTrackLength(stream.getTrackLength());
            }

            setBufferProgress(bufferProgress);
            notifyBufferProgress(StreamPlayer.this.bufferProgress);
            dispatchPlaybackState();
        }

        @Override
        public void onBufferStateChange(BufferState bufferState, double bufferProgress) {
            // Listeners receive the stored, clamped percentage, not the raw argument.
            setBufferProgress(bufferProgress);
            notifyBufferStateChange(bufferState, StreamPlayer.this.bufferProgress);
            dispatchPlaybackState();
        }
    }

    private final class LiveListener implements LiveSessionListener {

        /**
         * A stream limitation stops playback but, unlike the other live errors, does not release
         * the player, so init can be called again.
         */
        @Override
        public void onStreamLimitation() {
            notifyPlayerError(new StreamLimitationException(), position);
            if (getPlayerState() != PlayerState.RELEASED) {
                stop();
            }
        }

        @Override
        public void onEvent(LiveEvent event) {
            // A demand for authentication, or any event not listed, ends the player: after the
            // error is reported it stops and releases, which also disconnects the live session. A
            // lost connection is ignored.
            switch (event.getType()) {
                case ERROR_NEED_API_AUTH:
                    notifyPlayerError(DeezerErrorType.OAUTH_FAILURE.toError(), position);
                    if (getPlayerState() != PlayerState.RELEASED) {
                        stop();
                        release();
                    }
                    break;
                case CONNECTION_LOST:
                    break;
                default:
                    notifyPlayerError(DeezerErrorType.UNKNOWN_FAILURE.toError(), position);
                    if (getPlayerState() != PlayerState.RELEASED) {
                        stop();
                        release();
                    }
            }
        }

    }

    /**
     * Entered from the constructor; it overrides init and stop, which lead to INITIALIZING or
     * STOPPED.
     */
    private final class StartedState extends AbstractState {

        private StartedState() {
            super(PlayerState.STARTED);
        }

        @Override
        public void onInit(long position, String url, int preBuffer) {
            setState(new InitializingState(position, url, preBuffer));
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        @Override
        public void onEnter() {
        }
    }

    /**
     * Resolves the stream and starts the download as soon as it is entered. The url and preBuffer
     * passed to init arrive here as trackId and sourceIndex.
     */
    private final class InitializingState extends AbstractState {

        private final long startPosition;
        private final String trackId;
        private final int sourceIndex;

        /**
         * Instantiates a new status.
         *
         * @param startPosition The track start position.
         * @param trackId       The track identifier.
         * @param sourceIndex   The source index.
         */
        private InitializingState(long startPosition, String trackId, int sourceIndex) {
            super(PlayerState.INITIALIZING);
            this.startPosition = startPosition;
            this.trackId = trackId;
            this.sourceIndex = sourceIndex;
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        /**
         * Runs in two phases. Resolving and loading come first, and their failures stop the player
         * before reporting a player error, so listeners see STOPPED first. Creating and starting
         * the stream comes second, and its URI or I/O failures are reported as buffer errors.
         */
        @Override
        public void onEnter() {
            String streamUrl;
            byte[] streamData;
            try {

                if (liveSession != null) {
                    liveSession.startTrack(startPosition);
                }

                // The offline token is used instead of the user token when both exist.
                String streamToken = offlineToken != null ? offlineToken : StreamPlayer.this.streamToken;
                streamResolver.resolve(trackId, streamToken, nativePlayer.getId());
                streamUrl = streamResolver.getStreamUrl(nativePlayer.getId());
                nativePlayer.init(startPosition, sourceIndex);
                // Seeking is allowed in debug mode, or when the resolver reports the MOD stream
                // mode for this player's id.
                seekAllowed = skipLimitCheck
                        || streamResolver.getStreamMode(nativePlayer.getId()) == StreamResolver.StreamMode.MOD;
                streamData = dataLoader.load(startPosition, trackId);
            } catch (InvalidStreamTokenException | StreamException | NotAllowedToPlayThatSongException | IllegalStateException e) {
                stop();
                notifyPlayerError(e, position);
                return;
            }

            try {
                // The previous stream's listeners are cleared so that late events from it cannot
                // change this player's buffer progress.
                if (stream != null) {
                    stream.setOnBufferErrorListener((OnBufferErrorListener) null);
                    stream.setOnBufferProgressListener((OnBufferProgressListener) null);
                    stream.setOnBufferStateChangeListener((OnBufferStateChangeListener) null);
                }
                stream = sourceFactory.createStream(streamUrl, streamData);
                stream.setOnBufferErrorListener(bufferListener);
                stream.setOnBufferProgressListener((OnBufferProgressListener) bufferListener);
                stream.setOnBufferStateChangeListener(bufferListener);
                listeningLog = new ListeningLog(startPosition,
                        streamResolver.getStreamMode(nativePlayer.getId()), streamResolver.getStreamInfo(nativePlayer.getId()));

                // Buffer and position are reset before READY is announced. READY is entered before
                // stream.start, so buffer events caused by starting arrive in READY, where they
                // leave the state unchanged.
                setBufferProgress(0.);
                updatePosition(0, false);
                setState(new ReadyState());
                stream.start();
            } catch (URISyntaxException | IOException e) {
                stop();
                notifyBufferError(e, bufferProgress);
            }
        }
    }

    /**
     * The track is loaded but not playing. play picks PLAYING or WAITING_FOR_DATA from the buffer;
     * for example, with nothing downloaded yet (0 - 0 < 6) it waits.
     */
    private final class ReadyState extends AbstractState {

        private ReadyState() {
            super(PlayerState.READY);
        }

        @Override
        public void onBufferInsufficient() {
        }

        @Override
        public void onPlay() {
            if (isBufferSufficient()) {
                setState(new PlayingState());
            } else {
                setState(new WaitingState());
            }
        }

        @Override
        public void onBufferSufficient() {
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        @Override
        public void onEnter() {
        }
    }

    /**
     * Entering this state sets the native track length from the stream and starts native playback.
     * A low buffer moves it to WAITING_FOR_DATA, and reaching the end moves it to
     * PLAYBACK_COMPLETED.
     */
    private final class PlayingState extends AbstractState {

        private PlayingState() {
            super(PlayerState.PLAYING);
        }

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
            setState(new PausedState());
        }

        @Override
        public void onBufferInsufficient() {
            setState(new WaitingState());
        }

        @Override
        public void onBufferSufficient() {
        }

        @Override
        public void onPlaybackCompleted() {
            setState(new PlaybackCompletedState());
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        @Override
        public void onEnter() {
            nativePlayer.setTrackLength(stream.getTrackLength());
            nativePlayer.play();
        }
    }

    /**
     * Native playback is paused, and buffer changes do not resume it. play re-checks the buffer
     * the same way READY does.
     */
    private final class PausedState extends AbstractState {

        private PausedState() {
            super(PlayerState.PAUSED);
        }

        @Override
        public void onPlay() {
            if (isBufferSufficient()) {
                setState(new PlayingState());
            } else {
                setState(new WaitingState());
            }
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onBufferInsufficient() {
        }

        @Override
        public void onBufferSufficient() {
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        @Override
        public void onEnter() {
            nativePlayer.pause();
        }
    }

    /**
     * Our status has changed into a waiting for data status.
     */
    private final class WaitingState extends AbstractState {

        /**
         * Instantiates a new status.
         */
        private WaitingState() {
            super(PlayerState.WAITING_FOR_DATA);
        }

        @Override
        public void onPause() {
            setState(new PausedState());
        }

        @Override
        public void onBufferInsufficient() {
        }

        @Override
        public void onBufferSufficient() {
            // Once dispatchPlaybackState finds enough buffer, playback resumes by itself. pause
            // instead moves the player to PAUSED.
            setState(new PlayingState());
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        @Override
        public void onEnter() {
            nativePlayer.pause();
        }
    }

    /**
     * Our status has changed into a playback completed status.
     */
    private final class PlaybackCompletedState extends AbstractState {

        /**
         * Instantiates a new status.
         */
        private PlaybackCompletedState() {
            super(PlayerState.PLAYBACK_COMPLETED);
        }

        @Override
        public void onPlay() {
            // Rewinds to the start before playing again, also on a stream that allows no seeking.
            if (seekAllowed) {
                seek(0);
            } else {
                // Without seek permission, the position and the native player are reset directly,
                // bypassing the buffer limits applied in seek.
                updatePosition(0, false);
                nativePlayer.seek(0);
            }
            setState(new PlayingState());
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onBufferInsufficient() {
        }

        @Override
        public void onBufferSufficient() {
        }

        @Override
        public void onPlaybackCompleted() {
        }

        @Override
        public void onStop() {
            setState(new StoppedState());
        }

        @Override
        public void onEnter() {
            // The native player is paused rather than stopped, so play can rewind and restart the
            // same stream.
            nativePlayer.pause();
        }
    }

    /**
     * Entering this state stops native playback and the download, then resets the position and
     * buffer. From here, init starts a new track and release ends the player.
     */
    private final class StoppedState extends AbstractState {

        private StoppedState() {
            super(PlayerState.STOPPED);
        }

        @Override
        public void onBufferInsufficient() {
        }

        @Override
        public void onBufferSufficient() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onEnter() {
            nativePlayer.stop();
            if (null != stream) {
                stream.stop();
            }
            updatePosition(0, false);
            setBufferProgress(0.);
        }

        @Override
        public void onInit(long position, String url, int preBuffer) {
            setState(new InitializingState(position, url, preBuffer));
        }

        @Override
        public void onRelease() {
            setState(new ReleasedState());
        }
    }

    /**
     * Entering this state frees the native player, disconnects any live session and shuts down the
     * logger. A second release does nothing.
     */
    private final class ReleasedState extends AbstractState {

        private ReleasedState() {
            super(PlayerState.RELEASED);
        }

        @Override
        public void onEnter() {
            nativePlayer.release();

            if (liveSession != null) {
                liveSession.disconnect();
            }

            logger.shutdown();
        }

        @Override
        public void onRelease() {
        }
    }
}
