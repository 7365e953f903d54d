package com.allevan.android.goevent.goframework.audio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.android.GONativePlayer;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezerRadioArtistPlayer;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezerRadioPlayer;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezerTrackPlayer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyPlayer;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A Service used to play long media file in background.
 * To interact with it : bind to the service and make the relevant calls to the object returned.
 */
public class GOAudioService extends Service implements GOAudioPlayerListener {

    /* ************************************** *
     * ************************************** *
     *             Private Properties         *
     * ************************************** *
     * ************************************** */

    private static final String LOG_TAG = GOAudioService.class.getSimpleName();

    /**
     * Used to cancel the playback notification before each new item and to repost it when a
     * thumbnail finishes loading; it shares one notification id with startForeground.
     */
    private NotificationManager notificationManager;
    /**
     * A single builder, created in onCreate and reused by every updateNotification call and by the
     * asynchronous thumbnail callback, so each rebuild keeps whatever title, text and icon were
     * set last.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created lazily in updateNotification on API 26 and above, and then reused; it only supplies
     * the session token for the media notification style.
     */
    private MediaSessionCompat mediaSession;

    /**
     * Assigned in playItem only after preparePlayer succeeds; the focus listener, the player
     * callbacks and the metrics helpers read it.
     */
    private GOAudioTrackItem currentItem;
    /**
     * Set only by playItems and kept as passed, not copied; playNext and playPrevious walk it, and
     * a status 6 callback advances through it.
     */
    private ArrayList<GOAudioTrackItem> playlist;
    /**
     * Index into playlist, kept in range by playNext and playPrevious, which wrap at both ends.
     */
    private int playlistPosition;
    /**
     * When true, notifyAudioChange leaves the notification alone, and startPlayback and
     * stopTimingIfNeeded skip metrics.
     */
    private boolean foregroundMode;

    /**
     * Caches whether focus is held, so a repeated requestAudioFocus returns true without asking
     * AudioManager again; only releaseAudioFocus clears it.
     */
    private boolean hasAudioFocus = false;

    /**
     * Returned from onBind; it holds this service only weakly.
     */
    private final Binder binder = new MediaPlaybackBinder(this);
    private AudioManager audioManager;

    /**
     * A shut-down executor cannot be restarted, so startQobuzPopup builds a fresh one each time.
     * isShutdown() doubles as the "popup not running" flag.
     */
    private ScheduledExecutorService popupScheduler;
    /**
     * Handle of the repeating popup task; stopQobuzPopup reads its remaining delay before shutting
     * the scheduler down.
     */
    private ScheduledFuture popupFuture;
    private Runnable popupTask;

    /**
     * The single active backend. preparePlayer replaces it only when the item needs a different
     * player class, and releasePlayer releases it but keeps the reference.
     */
    private GOAbstractAudioPlayer player;

    /**
     * Seconds before the first popup. startQobuzPopup may overwrite it with the remaining delay
     * saved by stopQobuzPopup.
     */
    private long popupDelay;
    /**
     * Seconds between popups, computed once in onCreate as popupDelay times a multiplier. With
     * both fallbacks this is 30 × 6 = 180.
     */
    private long popupInterval;

    private long defaultPopupDelay = 30;    //in seconds
    private long defaultPopupIntervals = 6; //multiplier of popupDelay

    /**
     * Reacts to focus changes for the focus requested in requestAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // On a transient loss the player is released and the notification dropped, but
            // hasAudioFocus stays true.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Pause playback
                releasePlayer();
                stopForeground(true);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Resume playback
                try {
                    // Focus is kept on transient loss, so the listener is still registered when
                    // this branch runs.
                    startPlayback();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error while preparing player");
                    // A failed restart is reported as status 3, and that status path calls stop()
                    // itself.
                    onGCAudioPlayerAudioStateChanged(3,
                            currentItem.getSessionId(),
                            Bundle.EMPTY);
                    releaseAudioFocus();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Stop playback
                releasePlayer();
                // On a permanent loss focus is abandoned and the flag cleared, so the next play
                // must request focus again.
                releaseAudioFocus();
            }
        }
    };

    /* ***************************************** *
     * ***************************************** *
     *              Service override             *
     * ***************************************** *
     * ***************************************** */

    @Override
    public void onCreate() {
        super.onCreate();

        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE );

        // Creating the executor and shutting it down at once leaves it in the "not running" state.
        // The first startQobuzPopup therefore schedules the task, and stopQobuzPopup does nothing
        // while popupFuture is still null.
        popupScheduler = Executors.newSingleThreadScheduledExecutor();
        popupScheduler.shutdown();

        try {
            // The delay comes from a text key. A missing value or non-numeric text throws, and the
            // 30-second default is used.
            popupDelay = Long.parseLong(GOTextManager.from(getApplicationContext())
                    .getString(503020));
        } catch (Exception e) {
            Log.e(GOAudioService.class.getSimpleName(), "Error retrieving popup delay.", e);
            popupDelay = defaultPopupDelay;
        }

        try {
            // Multiplies whatever popupDelay ended up as, including the fallback. If the
            // multiplier text fails to parse, 6 is used instead: a delay of 30 then gives 180
            // seconds.
            popupInterval = popupDelay * Long.parseLong(GOTextManager.from(getApplicationContext())
                    .getString(503021));
        } catch (Exception e) {
            Log.e(GOAudioService.class.getSimpleName(), "Error retrieving popup number of intervals.", e);
            popupInterval = popupDelay * defaultPopupIntervals;
        }

        // Runs on the scheduler thread at each tick. It marks the first popup as shown, so later
        // starts resume from the stored remaining delay, then sends a local broadcast.
        popupTask = new TimerTask() {
            @Override
            public void run() {
                QobuzUtils.setIsFirstQobuzPopup(false);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP"));
            }
        };

        // The service becomes foreground as soon as it is created, with a bare ongoing
        // notification. Later updates reuse the same id, so they replace this notification instead
        // of adding another.
        notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_audioplayer).setOngoing(true);
        startForeground(4269415, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only logs; teardown happens through stop() below in any case.
        if (player != null && player.isPlaying()) {
            Log.e(LOG_TAG, "MediaPlaybackService being destroyed while still playing.");
        }

        stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Builds an intent for the main activity that carries a nested intent opening the full player
     * fragment over a blurred background. CLEAR_TOP with SINGLE_TOP makes an existing main
     * activity receive it rather than stacking a new one. It is protected so a subclass can route
     * the notification tap elsewhere.
     */
    protected Intent getNotificationIntent() {
        Intent rootIntent = new Intent(this, MainMobileActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("com.allevan.android.goevent.args.PLAYING", true);
        Intent playerIntent = FeatureHelper.createModalFragmentActivity(this, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
        playerIntent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
        rootIntent.putExtra("com.allevan.android.goevent.extra.INTENT", playerIntent);
        rootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rootIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return rootIntent;
    }

    /* ****************************** *
     * ****************************** *
     *        Binder interaction      *
     * ****************************** *
     * ****************************** */

    public final void stop() {
        // The player is released first, while currentItem still names the item, so its metrics
        // timing is stopped. Releasing focus then also drops the foreground notification.
        releasePlayer();
        releaseAudioFocus();
    }

    public GOAudioTrackItem getCurrentGCAudioTrackItem() {
        return currentItem;
    }

    /**
     * Flow: adjust the popup for the item type, clear the old notification, pick or reuse a
     * player, record the item, get focus, then start. Every failure is reported to listeners as
     * status 3, which also stops playback. A null item is ignored.
     */
    public void playItem(final GOAudioTrackItem item, final boolean inForegroundMode) {
        if (item != null) {

            // The popup countdown runs only while a Qobuz item is selected; any other item pauses
            // it and saves its remaining delay.
            if (item.getAudioType() == GOAudioConstants.AudioType.AudioTypeQobuz) {
                startQobuzPopup();
            } else {
                stopQobuzPopup();
            }

            notificationManager.cancel(4269415);

            try {
                // Runs before currentItem is replaced. When it swaps players, its stop() still
                // sees the previous item and closes that item's metrics timing. An unsupported
                // type throws here and leaves currentItem unchanged.
                preparePlayer(item);

                currentItem = item;
                foregroundMode = inForegroundMode;
                // Without focus nothing plays, and the failure is reported through status 3.
                if (requestAudioFocus()) {
                    // When the Spotify token can be refreshed, playback waits for the refresh
                    // callback instead of starting now.
                    if (currentItem.getAudioType() == GOAudioConstants.AudioType.AudioTypeSpotify
                            && GOSpotify.canRefreshToken(getApplicationContext())) {
                        GOSpotify.refreshToken(getApplicationContext(), new GOSpotify.TokenSwapListener() {
                            @Override
                            public void onSwapped() {
                                try {
                                    // Prepared again because the refreshed token can change which
                                    // player preparePlayer selects.
                                    preparePlayer(currentItem);
                                    startPlayback();
                                } catch (Exception e) {
                                    onGCAudioPlayerAudioStateChanged(3,
                                            currentItem.getSessionId(),
                                            Bundle.EMPTY);
                                }
                            }

                            @Override
                            public void onFailure() {
                                Bundle bundle = new Bundle();
                                // Listeners receive this flag in the status 3 bundle when the
                                // token refresh fails.
                                bundle.putBoolean("needLoginKey", true);
                                onGCAudioPlayerAudioStateChanged(3,
                                        currentItem.getSessionId(),
                                        bundle);
                            }

                        });

                    } else {
                        startPlayback();
                    }
                    // Runs right after startPlayback, or right after the refresh is requested, so
                    // in the Spotify case it happens before onSwapped starts playback.
                    player.setCurrentItem(currentItem);
                } else {
                    onGCAudioPlayerAudioStateChanged(3,
                            item.getSessionId(),
                            Bundle.EMPTY);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error while preparing player", e);
                onGCAudioPlayerAudioStateChanged(3,
                        item.getSessionId(),
                        Bundle.EMPTY);
            }
        }
    }

    /**
     * Only acts when no popup schedule is running. Once the first popup has been shown, the
     * initial delay becomes the remaining delay saved at the last stop. For example, stopped with
     * 12 of 30 seconds left, the next start waits 12 seconds and then repeats every popupInterval.
     */
    private void startQobuzPopup() {
        if (popupScheduler.isShutdown()) {
            if (!QobuzUtils.getIsFirstQobuzPopup()) {
                popupDelay = QobuzUtils.getDelayQobuzPopup();
            }

            popupScheduler = Executors.newSingleThreadScheduledExecutor();
            popupFuture = popupScheduler.scheduleAtFixedRate(popupTask,
                    popupDelay,
                    popupInterval,
                    TimeUnit.SECONDS);
        }
    }

    private void stopQobuzPopup() {
        if (!popupScheduler.isShutdown()) {
            // Saves the seconds left before the next popup so startQobuzPopup can resume the
            // countdown instead of restarting it.
            QobuzUtils.setDelayQobuzPopup(popupFuture.getDelay(TimeUnit.SECONDS));
            popupScheduler.shutdown();
        }
    }

    /**
     * For each audio type, an existing player of the right class is reused, and only its metrics
     * timing is stopped. Otherwise stop() tears down the old player and focus, and a new player is
     * created with this service as its listener. Unknown types throw, and playItem catches the
     * exception.
     */
    private void preparePlayer(GOAudioTrackItem item) throws Exception {
        switch (item.getAudioType()) {
            case AudioTypeSoundcloud:
            case AudioTypeQobuz:
            case AudioTypeLive:
            case AudioTypePlaylist:
            case AudioTypeAppleMusic:
                if (player == null || !(player instanceof GONativePlayer)) {
                    stop();
                    // The constructor flag is true for every type in this group except
                    // AudioTypeLive.
                    player = new GONativePlayer(item.getAudioType() != GOAudioConstants.AudioType.AudioTypeLive);
                    player.setListener(this);
                } else {
                    stopTimingIfNeeded();
                }
                break;
            case AudioTypeSpotify:
                // The dedicated Spotify player is used only for premium users whose token is valid
                // or refreshable. Everyone else falls back to the native player.
                if (GOSpotify.isUserPremium(this) && (GOSpotify.isTokenValid(this) || GOSpotify.canRefreshToken(this))) {
                    if (player == null || !(player instanceof GOSpotifyPlayer)) {
                        stop();
                        player = new GOSpotifyPlayer();
                        player.setListener(this);
                    } else {
                        stopTimingIfNeeded();
                    }
                } else {
                    if (player == null || !(player instanceof GONativePlayer)) {
                        stop();
                        // In this branch the item is always Spotify, so the flag is always true.
                        player = new GONativePlayer(item.getAudioType() != GOAudioConstants.AudioType.AudioTypeLive);
                        player.setListener(this);
                    } else {
                        stopTimingIfNeeded();
                    }
                }
                break;
            case AudioTypeDeezerPlaylist:
                if (player == null || !(player instanceof GODeezerTrackPlayer)) {
                    stop();
                    player = new GODeezerTrackPlayer(getApplication());
                    player.setListener(this);
                } else {
                    stopTimingIfNeeded();
                }
                break;
            case AudioTypeDeezerLive:
                if (player == null || !(player instanceof GODeezerRadioPlayer)) {
                    stop();
                    player = new GODeezerRadioPlayer(getApplication());
                    player.setListener(this);
                } else {
                    stopTimingIfNeeded();
                }
                break;
            case AudioTypeDeezerArtistLive:
                if (player == null || !(player instanceof GODeezerRadioArtistPlayer)) {
                    stop();
                    player = new GODeezerRadioArtistPlayer(getApplication());
                    player.setListener(this);
                } else {
                    stopTimingIfNeeded();
                }
                break;
            default:
                throw new UnsupportedOperationException("Not implemeted for now");
        }
    }

    public void playItems(ArrayList<GOAudioTrackItem> items, int position, boolean inForegroundMode) {
        // A null or empty list stops playback and leaves the stored playlist unchanged.
        if (items == null || items.size() == 0) {
            stop();
        } else {
            // position must be a valid index. Otherwise get throws before the playlist or position
            // is updated.
            GOAudioTrackItem item = items.get(position);
            playlist = items;
            playlistPosition = position;
            playItem(item, inForegroundMode);
        }
    }

    public boolean isCurrentItem(GOAudioTrackItem item) {
        // The argument must be non-null whenever an item is current, since equals is called on it.
        return (currentItem != null && item.equals(currentItem));
    }

    /**
     * Any status other than 0 is treated as playing, and the call stops it; status 0 starts
     * playback of currentItem again.
     */
    public void togglePlayStop() {
        if (player == null || currentItem == null) {
            return;
        }
        if (getPlayerStatus() != 0) {

            // The popup is paused only when stopping a Qobuz item.
            if (currentItem.getAudioType() == GOAudioConstants.AudioType.AudioTypeQobuz) {
                stopQobuzPopup();
            }

            // A player that handles pause is paused so it can be resumed; other players are
            // released and restarted from scratch by startPlayback.
            if (player.isHandlingPause()) {
                stopTimingIfNeeded();
                player.pause();
            } else {
                releasePlayer();
            }
            // Releasing focus also removes the foreground notification.
            releaseAudioFocus();
        } else {

            // Starting a non-Qobuz item stops any popup left running. A Qobuz item's popup is not
            // restarted on this path.
            if (currentItem.getAudioType() != GOAudioConstants.AudioType.AudioTypeQobuz) {
                stopQobuzPopup();
            }

            if (requestAudioFocus()) {
                try {
                    // A released player is started from the beginning here; this path does not
                    // call resume.
                    startPlayback();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error while preparing player");
                    onGCAudioPlayerAudioStateChanged(3,
                            currentItem.getSessionId(),
                            Bundle.EMPTY);
                }
            } else {
                onGCAudioPlayerAudioStateChanged(3,
                        currentItem.getSessionId(),
                        Bundle.EMPTY);
            }
        }
    }

    /**
     * Focus is released, which also drops the foreground notification, before the player pauses.
     */
    public void pause() {
        if (player == null) {
            return;
        }
        releaseAudioFocus();
        player.pause();
    }

    /**
     * Resuming needs focus again. A refusal is reported as status 3, which stops the player.
     */
    public void resume() {
        if (player == null || currentItem == null) {
            return;
        }
        if (requestAudioFocus()) {
            player.resume();
        } else {
            onGCAudioPlayerAudioStateChanged(3,
                    currentItem.getSessionId(),
                    Bundle.EMPTY);
        }
    }

    /**
     * Advances with wrap-around: with size 3, position 2 becomes 0. The return value is false on
     * every path.
     */
    public boolean playNext() {

        if (playlist == null || playlist.size() == 0) {
            return false;
        }

        int size = playlist.size();

        if (playlistPosition == size - 1) {
            playlistPosition = 0;
        } else {
            ++playlistPosition;
        }

        playItem(playlist.get(playlistPosition), foregroundMode);

        return false;
    }

    /**
     * Steps back with wrap-around: with size 3, position 0 becomes --size, which is 2.
     */
    public boolean playPrevious() {

        if (playlist == null || playlist.size() == 0) {
            return false;
        }

        int size = playlist.size();

        if (playlistPosition == 0) {
            playlistPosition = --size;
        } else {
            --playlistPosition;
        }

        playItem(playlist.get(playlistPosition), foregroundMode);

        return false;
    }

    public boolean isHandlingPause() {
        // False while no player exists.
        return player != null ? player.isHandlingPause() : false;
    }

    public int getPosition() {
        return this.playlistPosition;
    }

    /* **************************** *
     * **************************** *
     *        Player callback       *
     * **************************** *
     * **************************** */

    @Override
    public void onGCAudioPlayerAudioStateChanged(int status, int id, Bundle bundle) {
        // Entry point for every player status.
        switch (status) {
            // The broadcast goes out before stop(), so the notification handling in
            // notifyAudioChange still sees the current state.
            case 3:
                notifyAudioChange("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED", 3, id, bundle);
                stop();
                break;
            case 6:
                // With no playlist, playback stops, and the broadcast is status 0 for a non-live
                // item and status 3 for a live or missing item. With a playlist, the next item
                // plays and the last item wraps to the first, so a playlist repeats.
                if (playlist == null || playlist.size() == 0) {
                    stop();
                    if (currentItem != null && !currentItem.isLiveItem()) {
                        notifyAudioChange("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED", 0, id, bundle);
                    } else {
                        notifyAudioChange("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED", 3, id, bundle);
                    }
                } else {
                    playNext();
                }
                break;
            case 5:
                // Status 5 goes out under the progress action; other statuses go out under the
                // state action.
                notifyAudioChange("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS", status, id, bundle);
                break;
            default:
                notifyAudioChange("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED", status, id, bundle);
                break;
        }
    }

    /* ****************************** *
     * ****************************** *
     *          Broadcasting          *
     * ****************************** *
     * ****************************** */

    protected void notifyAudioChange(String action, int status, int id, Bundle bundle) {
        // Notification changes happen only outside foreground mode: status 1 builds or refreshes
        // the notification, and statuses 0, 2 and 3 remove it.
        if (!foregroundMode) {
            switch (status) {
                case 0:
                case 2:
                case 3:
                    stopForeground(true);
                    break;
                case 1:
                    updateNotification(currentItem);
                    break;
                default:
                    break;
            }
        }
        Intent intent = buildAudioChangeIntent(action, status, id, bundle);
        // This method is protected, and the null check lets an override of buildAudioChangeIntent
        // return null to suppress the broadcast.
        if (intent != null) {
            sendBroadcast(intent);
        }
    }

    /**
     * Packs status, id and bundle as extras. The package category and the audio-service category
     * let receivers filter these system-wide broadcasts.
     */
    protected Intent buildAudioChangeIntent(String action, int status, int id, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra("com.allevan.android.goevent.gcframework.audio.STATUS", status);
        intent.putExtra("com.allevan.android.goevent.gcframework.audio.ID", id);
        intent.putExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE", bundle);
        if (intent != null) {
            intent.addCategory(getPackageName());
            intent.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE");
        }

        return intent;
    }

    private void updateNotification(GOAudioTrackItem item) {
        String title;
        String subtext;

        // Title and subtext are chosen from the item. A track name with no artist gets a text-key
        // subtitle, and no track name falls back to the app name with the same subtitle.
        if (!TextUtils.isEmpty(item.getTrackName())) {
            title = item.getTrackName();
            if (TextUtils.isEmpty(item.getArtistName())) {
                subtext = GOTextManager.from(this).getString(101112);    //TODO maybe just empty
            } else {
                subtext = item.getArtistName();
            }
        } else {
            title = getString(R.string.app_name);
            subtext = GOTextManager.from(this).getString(101112);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request code
        // 0, so the nested player intent stays current.
        notificationBuilder.setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(subtext)
                .setTicker(title)
                .setContentIntent(PendingIntent.getActivity(
                        this,
                        0,
                        getNotificationIntent(),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // The media style is applied only on API 26 and above, using one lazily created session.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mediaSession == null) {
                mediaSession = new MediaSessionCompat(getApplicationContext(),
                        getPackageName());
            }
            notificationBuilder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mediaSession.getSessionToken()));
        }

        String url = item.getImageThumbnailURL();
        if (!TextUtils.isEmpty(url)) {
            // A cached thumbnail is used directly.
            Bitmap bitmap = ImageCache.getInstance().get(url);
            if (bitmap == null) {
                // On a cache miss the launcher icon is shown for now, and the thumbnail load is
                // requested.
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                // Refresh the notification once the thumbnail is loaded
                SimpleTarget<Bitmap> imageTarget = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Edits the shared builder when the image arrives and reposts under the
                        // same id, so the content is whatever the builder holds at that moment.
                        notificationBuilder.setLargeIcon(bitmap);
                        notificationManager.notify(4269415, notificationBuilder.build());

                    }
                };
                GOImageManager.from(this).setImageWithTarget(url, imageTarget);
            } else {
                notificationBuilder.setLargeIcon(bitmap);
            }
        } else {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        }

        // Promotes the service again and shows the rebuilt notification under the shared id.
        startForeground(4269415, notificationBuilder.build());
    }

    /* ************************ *
     * ************************ *
     *        Audio focus       *
     * ************************ *
     * ************************ */

    private boolean requestAudioFocus() {
        // Requests music-stream focus only when not already held; the flag becomes true only when
        // AudioManager grants the request.
        if (!hasAudioFocus) {
            hasAudioFocus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

            return hasAudioFocus;
        } else {
            return true;
        }
    }

    private void releaseAudioFocus() {
        // Does nothing when focus is not held, so calling it twice is harmless. When it acts, the
        // foreground notification is also removed.
        if (hasAudioFocus) {
            stopForeground(true);
            audioManager.abandonAudioFocus(audioFocusListener);
            hasAudioFocus = false;
        }
    }

    /* ****************************** *
     * ****************************** *
     *          Player helper         *
     * ****************************** *
     * ****************************** */

    public int getPlayerStatus() {
        // Returns 0 when no player exists, which togglePlayStop reads as stopped.
        return player != null ? player.getPlayerStatus() : 0;
    }

    private void startPlayback() throws Exception {
        // A no-op without both an item and a player. Outside foreground mode it also logs the
        // start event and opens a metrics timing that stopTimingIfNeeded later closes.
        if (currentItem != null && player != null) {
            player.play(this, currentItem);

            if (!foregroundMode) {
                sendPlayEvent(currentItem);
                startMetricsTiming(currentItem);
            }

        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Timing is closed before the release. The reference is kept so preparePlayer can
            // reuse the same instance.
            stopTimingIfNeeded();

            //Release it at last
            player.release();
        }
    }

    private void stopTimingIfNeeded() {
        // Matches startPlayback, which opens timing only outside foreground mode, so each timing
        // start has a matching stop.
        if (currentItem != null && !foregroundMode) {
            stopMetricsTiming(currentItem);
        }
    }

    private void sendPlayEvent(final GOAudioTrackItem item) {
        // The category depends on whether the item is live, for example "media_audio_radio_" plus
        // the service's metrics type. The label is the extra URL for live items, or "artist -
        // track" otherwise, so artist "A" and track "B" give "A - B".
        GOMetricsManager.from(this).sendEvent(
                String.format(Locale.US, (item.isLiveItem() ? "media_audio_radio_%s" : "media_audio_track_%s"), GOAudioUtils.getMetricsType(item.getAudioType())),
                "start",
                (item.isLiveItem() ? item.getExtraURL() : String.format(Locale.US, "%s - %s", item.getArtistName(), item.getTrackName())),
                null);

        Bundle args = new Bundle();

        args.putString("event_service", GOAudioUtils.getMetricsType(item.getAudioType()));
        args.putString("event_type", (item.isLiveItem() ? "radio" : "track"));
        args.putString("event_title", (item.isLiveItem() ? null : item.getTrackName()));
        args.putString("event_artist", (item.isLiveItem() ? null : item.getArtistName()));
        args.putString("event_identifier", item.getShareURL());


        // A second, structured event; title and artist are null for live items.
        GOMetricsManager.from(this).sendUserEvent("audio_listened", args);
    }


    private void startMetricsTiming(final GOAudioTrackItem item)
    {
        // Keyed by the same category, action and label as stopMetricsTiming, so the two calls
        // address the same timing.
        GOMetricsManager.from(this).startTiming(
                String.format(Locale.US, (item.isLiveItem() ? "media_audio_radio_%s" : "media_audio_track_%s"), GOAudioUtils.getMetricsType(item.getAudioType())),
                "play",
                item.isLiveItem() ? item.getExtraURL() :
                        String.format(Locale.US, "%s - %s", item.getArtistName(), item.getTrackName()));
    }

    private void stopMetricsTiming(final GOAudioTrackItem item)
    {
        // Must build exactly the keys used in startMetricsTiming, or the timing it opened is not
        // the one closed.
        GOMetricsManager.from(this).stopTiming(
                String.format(Locale.US, (item.isLiveItem() ? "media_audio_radio_%s" : "media_audio_track_%s"), GOAudioUtils.getMetricsType(item.getAudioType())),
                "play",
                item.isLiveItem() ? item.getExtraURL() :
                        String.format(Locale.US, "%s - %s", item.getArtistName(), item.getTrackName()));
    }

    /* ************************************* *
     * ************************************* *
     *                Binder class           *
     * ************************************* *
     * ************************************* */

    public static class MediaPlaybackBinder extends Binder {


        /**
         * Weak, so a client holding the binder does not keep the service alive. Most methods
         * dereference it unchecked and throw NullPointerException once the service has been
         * collected.
         */
        private WeakReference<GOAudioService> serviceRef;

        public MediaPlaybackBinder(GOAudioService service) {
            serviceRef = new WeakReference<>(service);
        }

        public void stop() {
            serviceRef.get().stop();
        }

        public int getPlayerStatus() {
            return serviceRef.get().getPlayerStatus();
        }

        public GOAudioTrackItem getCurrentTrackItem() {
            // The only binder method that tolerates a missing service; it returns null in that
            // case.
            return (serviceRef != null && serviceRef.get() != null) ? serviceRef.get().getCurrentGCAudioTrackItem() : null;
        }

        public void playItem(GOAudioTrackItem item, boolean inForegroundMode) {
            serviceRef.get().playItem(item, inForegroundMode);
        }

        public void playItems(ArrayList<GOAudioTrackItem> items, int position, boolean inForegroundMode) {
            serviceRef.get().playItems(items, position, inForegroundMode);
        }

        public boolean isCurrentItem(GOAudioTrackItem item) {
            return serviceRef.get().isCurrentItem(item);
        }

        public void togglePlayStop() {
            serviceRef.get().togglePlayStop();
        }

        public void pause() {
            serviceRef.get().pause();
        }

        public void resume() {
            serviceRef.get().resume();
        }

        public boolean playNext() {
            return serviceRef.get().playNext();
        }

        public boolean playPrevious() {
            return serviceRef.get().playPrevious();
        }

        public boolean isHandlingPause() {
            return serviceRef.get().isHandlingPause();
        }

        public int getPosition() {
            return serviceRef.get().getPosition();
        }

    }
}
