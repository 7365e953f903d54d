/*
 * Builds and drives a full-screen audio player screen. It shows a current-track zone with a
 * play/pause/stop button and a progress circle, a Facebook share action, an optional
 * streaming-service connect button and, for playlist-like types, a tappable track list. onCreate
 * reads the URL and type from the arguments, onCreateView builds and themes the views, and onStart
 * connects to the player service and starts playback of the single item when no syncing is needed.
 * Synced types instead get their track list in onShowData, which starts playback and refreshes
 * both zones. Spotify token checks in isOutdated and onActivityResult lead through
 * resumeAfterLogin to the streaming listener, which releases the player and reloads the data.
 */
package com.allevan.android.goevent.modules.base.audio.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyListener;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plugs into AbstractAudioPlayerFragment by overriding its layout-id, zone-update and onShow
 * hooks. It implements OnTouchListener so that touches on its root view reach the fling detector.
 */
public class AudioPlayerFullFragment extends AbstractAudioPlayerFragment implements View.OnTouchListener {

    // Static fields

    private static final String TAG = "AudioPlayerFullFragment";

    // Variables

    private Handler handler = new Handler();
    /**
     * Read from the arguments in onCreate. It feeds the session id, the syncing intent, the
     * Spotify playlist checks and the single item that onStart plays.
     */
    private String audioUrl;
    /**
     * Derived from audioUrl. It is compared with the session id of the player's current track to
     * decide whether the player is on this screen's content; callers pass -1 when there is no
     * current track.
     */
    private int sessionId;

    /**
     * When null, onCreateView finishes the activity. Otherwise it selects the layouts, list setup,
     * share label, streaming button and metrics name.
     */
    private GOAudioConstants.AudioType audioType;

    /**
     * Assigned only in onShowData from the service result, so it stays null for types whose tracks
     * are never synced.
     */
    private ArrayList<GOAudioTrackItem> tracks;
    /**
     * Created together with tracks in onShowData. Until then updateTracksZone has nothing to
     * refresh.
     */
    private TracksAdapter tracksAdapter;

    /**
     * Set when a streaming service connects, so that the next onShowData restarts playback from
     * index 0 even if the session id already matches.
     */
    private boolean pendingPlayback               = false;
    /**
     * Saved in onSaveInstanceState and restored in onCreate. Once it is true, isOutdated returns
     * false, so no sync runs and the login is not presented a second time.
     */
    private boolean presentedSpotifyLogin         = false;

    /**
     * Built in onCreate and fed by onTouch. Its FlingListener closes the activity on a downward
     * fling.
     */
    private GestureDetector gestureDetector;
    /**
     * Created only when a streaming-service image exists. resumeAfterLogin and failAfterLogin
     * check it for null before use.
     */
    private AudioServiceConnectionListener streamingListener;

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the login flag so that a recreated fragment does not open the Spotify login
        // again.
        if (savedInstanceState != null) {
            presentedSpotifyLogin = savedInstanceState.getBoolean("didPresentSpotifyLogin", false);
        }

        // The fragment cannot run without its arguments bundle, because every field below and the
        // metrics name read from it.
        if (getArguments() == null) {
            throw new IllegalArgumentException("No Argument for this Fragment: that's impossible... setArguments() - see source for required fields");
        }

        // Restore player and service if player was in background
        if (getArguments().getBoolean("com.allevan.android.goevent.args.PLAYING", false)) {
            // When the fragment is reopened for a player that was playing in the background, the
            // stored background arguments are merged in. putAll overwrites matching keys, so
            // background values win over the fragment's own.
            Bundle args = GOAudioManager.getBackgroundArgs();
            if (args != null) {
                getArguments().putAll(args);
            }
        }

        // Initialize from args
        audioUrl  = getArguments().getString("com.allevan.android.goevent.args.AUDIO_URL");
        // Computed from the possibly merged URL, so a restored background session keeps its id.
        sessionId = GOAudioUtils.getSessionID(audioUrl);
        audioType = (GOAudioConstants.AudioType) getArguments().getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE");

        // The fields are assigned before super.onCreate, so any overridden hook the superclass
        // reaches during creation already sees audioUrl and audioType.
        super.onCreate(savedInstanceState);

        // Initialize gesture detector for flings
        gestureDetector = new GestureDetector(getActivity(), new FlingListener());
    }

    /**
     * Runs only after onCreate has set audioType. It themes every zone and wires the share,
     * streaming and list listeners, then returns the superclass view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No valid type
        if (audioType == null) {
            // No known type means nothing can be played, so the hosting activity closes and no
            // view is returned.
            getActivity().finish();
            return null;
        }

        final GOTextManager textManager = GOTextManager.from(getContext());
        // The superclass inflates the zones from getCurrentTrackZoneLayoutId,
        // getTracksZoneLayoutId and getStreamingServiceButtonLayoutId.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Set fling listener
        view.setOnTouchListener(this);

        // Update color theme
        if (getTracksZoneLayoutId() > 0) {
            // The list separator is colored only when a tracks zone layout exists, because -1 from
            // getTracksZoneLayoutId means no list was inflated.
            GOColorManager.from(getContext()).setListSeparatorColor((ListView) view.findViewById(android.R.id.list), "audioPlayer_artistAndTrack_text");
        }
        // The button's drawables and progress colors are set once here. updateCurrentTrackZone and
        // updateProgress later change only its state and progress.
        AudioPlayerButton playerButton = view.findViewById(R.id.audioplayer_current_track_zone_player_button);
        playerButton.setPlayDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_play", "white"));
        playerButton.setPauseDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_pause", "white"));
        playerButton.setStopDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_stop", "white"));
        playerButton.getProgressCircle().setBackgroundPaintColor(GOColorManager.from(getContext()).getColor("audioPlayerWidgetFull_radialCounter_totalTime"));
        playerButton.getProgressCircle().setProgressPaintColor(GOColorManager.from(getContext()).getColor("audioPlayerWidgetFull_radialCounter_elapsedTime"));
        playerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles playback through the manager. The button's look follows from the
                // state updates the service sends back.
                mAudioManager.togglePlayStop();
            }
        });

        ((TextView) view.findViewById(R.id.audioplayer_current_track_zone_loading)).setText(textManager.getString(110));
        ((TextView) view.findViewById(R.id.audioplayer_current_track_zone_loading)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));

        AutoColorTextView shareButton = view.findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing);
        shareButton.setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
        // Radio types and track types get different share labels from the text manager.
        if (audioType.isRadio()) {
            shareButton.setText(textManager.getString(101102));
        } else {
            shareButton.setText(textManager.getString(101101));
        }
        // One filter darkens the share text both while pressed and while disabled.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(GOColorManager.from(getContext()).getColor("black_75"), PorterDuff.Mode.SRC_ATOP);
        shareButton.setPressedColorFilter(colorFilter);
        shareButton.setDisabledColorFilter(colorFilter);
        GCViewUtils.setBackground(shareButton, GOImageManager.from(getContext()).getStateListDrawable("transparent", "transparent"));

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses whatever the player is playing now. With no current track the tap
                // does nothing.
                GOAudioTrackItem track = mAudioManager.getCurrentTrack();
                if (track != null) {
                    Intent sharingIntent;
                    // A live item shares a formatted message with the project name and its share
                    // URL only. Other items share the track name, artist, URL and image.
                    if (track.isLiveItem()) {
                        String message = String.format(Locale.US, textManager.getString(101107), GOAppInfo.INSTANCE.getProjectName(getContext()));
                        sharingIntent = FacebookShareFragment.createFacebookSharingIntent(
                                getActivity(),
                                message,
                                null,
                                null,
                                track.getShareURL(),
                                null);
                    } else {
                        sharingIntent = FacebookShareFragment.createFacebookSharingIntent(
                                getActivity(),
                                track.getTrackName(),
                                track.getArtistName(),
                                null,
                                track.getShareURL(),
                                track.getImageURL());
                    }

                    // Asks the sharing activity to present itself as a modal.
                    sharingIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                    startActivity(sharingIntent);

                    // Passing true to getMetricsViewName skips the NO_ANALYTICS override, so
                    // shares are always reported with the type-based view name.
                    GOMetricsManager.from(getContext()).sendSocial("facebook", track.isLiveItem() ? "share_radio" : "share_track", getMetricsViewName(true));

                    Bundle eventArguments = new Bundle();
                    eventArguments.putString("event_service", "facebook");
                    eventArguments.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction(track.isLiveItem() ? "share_radio" : "share_track"));
                    eventArguments.putString("event_identifier", getMetricsViewName(true));
                    GOMetricsManager.from(getActivity()).sendUserEvent("share", eventArguments);
                }
            }
        });
        // The share action starts inactive. updateCurrentTrackZone enables it for states 0 and 1,
        // and getLoaderView disables it again.
        shareButton.activate(false);

        // Set up streaming service button when a streaming service is available
        if (AudioUtils.getStreamingServiceImageId(getContext(), audioType) != null) {
            // This block runs only when the type has a streaming-service image, the same condition
            // getStreamingServiceButtonLayoutId uses to inflate this button.
            final Button streamingButton = view.findViewById(R.id.audioplayer_streaming_service_button);

            streamingButton.setTextColor(GOColorManager.from(getContext()).getColorStateList("audioPlayer_artistAndTrack_text", "audioPlayer_artistAndTrack_text_selected", "audioPlayer_artistAndTrack_text_selected"));
            streamingButton.setCompoundDrawablesWithIntrinsicBounds(AudioUtils.getStreamingServiceImageId(getContext(), audioType), null, null, null);

            // The callbacks post onto the handler so that their view changes run on the handler's
            // thread, whatever thread the connection result arrives on.
            streamingListener = new AudioServiceConnectionListener() {
                @Override
                public void onError() {
                    // A failed connection only shows a toast; the button stays as it is.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            GCToastUtils.showShortToast(getContext(),
                                    GOTextManager.from(getContext()).getString(50701),
                                    "ERROR_DEFAULT");
                        }
                    });
                }

                @Override
                public void onComplete(Bundle args) {
                    // After a connection succeeds, the player is released and pendingPlayback is
                    // set before reloadData. The resulting onShowData then replays from index 0,
                    // and the button turns into a plain, non-clickable icon.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onShowLoading(true, Bundle.EMPTY);
                            mAudioManager.release(getActivity());
                            pendingPlayback = true;
                            reloadData();
                            streamingButton.setClickable(false);
                            GCViewUtils.setBackground(streamingButton, null);
                            streamingButton.setText(null);
                        }
                    });
                }
            };

            // An already connected service needs no action, so the button keeps only its icon,
            // with no background, text or click handling.
            if (AudioUtils.isStreamingServiceConnected(getContext(), audioType, audioUrl)) {
                streamingButton.setClickable(false);
                GCViewUtils.setBackground(streamingButton, null);
                streamingButton.setText(null);
            } else {
                // Customize button
                GCViewUtils.setBackground(streamingButton, GOColorManager.from(getActivity()).getButtonRoundedBackgroundDrawable(
                        "audioPlayerFull_streamingService_buttonBackground_normal",
                        "audioPlayerFull_streamingService_buttonBackground_pressed",
                        "audioPlayerFull_streamingService_buttonBackground_selected",
                        null, 0));
                // Apple Music shows only its icon; every other service also gets a text label.
                if (audioType != GOAudioConstants.AudioType.AudioTypeAppleMusic) {
                    streamingButton.setText(textManager.getString(123));
                }

                // AudioUtils supplies the click handler that starts the connection and reports
                // back through streamingListener.
                streamingButton.setOnClickListener(AudioUtils.getStreamingServiceListener(getActivity(), audioType, streamingListener));

            }

        }

        // Only list-based types get row taps; Qobuz also replaces the streaming zone with a
        // sponsor footer.
        switch (audioType) {
            case AudioTypeQobuz:
                setupListView(view);
                setupFooter(view);
                break;
            case AudioTypePlaylist:
            case AudioTypeDeezerPlaylist:
            case AudioTypeSoundcloud:
            case AudioTypeSpotify:
            case AudioTypeAppleMusic:
                setupListView(view);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * A tap on row N hands the whole tracks list to the manager and starts playback at index N
     * with this fragment's arguments.
     */
    protected void setupListView(View view) {
        ((ListView) view.findViewById(android.R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                mAudioManager.playItems(tracks, index, getArguments());
            }
        });
    }

    /**
     * Hides the standard streaming zone and inflates a footer in its place. The footer is
     * clickable only when a sponsor link text exists.
     */
    protected void setupFooter(View view) {
        // Hide default streaming button zone
        mStreamingZone.setVisibility(View.GONE);

        // The stub replaces itself with the footer layout, so the button and text below are looked
        // up from the root view after inflate.
        ViewStub stub = view.findViewById(R.id.audioplayer_streaming_footer_zone);
        stub.setLayoutResource(R.layout.audioplayer_footer);
        View footerView = stub.inflate();
        footerView.setVisibility(View.VISIBLE);

        Button footerButton = view.findViewById(R.id.streaming_footer_button);
        footerButton.setCompoundDrawablesWithIntrinsicBounds(null, AudioUtils.getStreamingServiceImageId(getContext(), audioType), null, null);

        // Set or disable sponsor link
        if (TextUtils.isEmpty(GOTextManager.from(getActivity()).getString(503003))) {
            footerButton.setClickable(false);
        } else {
            footerButton.setOnClickListener(footerClickListener);
        }

        // Set Footer text
        TextView footerText = view.findViewById(R.id.streaming_footer_text);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(GOTextManager.from(getContext()).getString(503000));
    }

    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sponsorLink = GOTextManager.from(getContext()).getString(503003);
            try {
                if (sponsorLink.startsWith("internal://")) {
                    if (GOInternalUrlHelper.isAvailable(getContext(), sponsorLink)) {
                        getActivity().startActivity(GOInternalUrlHelper.getIntent(getContext(), sponsorLink));
                    }
                } else {
                    getActivity().startActivity(GOIntentHelper.getUrlIntent(getContext(), sponsorLink));
                }
            } catch (Exception exception) {
                Log.e(AudioPlayerFullFragment.class.getSimpleName(), "Error opening streaming sponsor link: " + sponsorLink, exception);
            }
        }
    };

    /**
     * For a Spotify playlist with no valid token and no refresh option, the error is shown at
     * once. The streaming zone stays visible so the user can still connect from it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!TextUtils.isEmpty(audioUrl) &&
            GOSpotify.isPlaylistUrl(audioUrl) &&
            !GOSpotify.isTokenValid(getActivity()) &&
            !GOSpotify.canRefreshToken(getActivity())) {
            Bundle args = new Bundle();
            args.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", GOTextManager.from(getActivity()).getString(106303));
            args.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", GOTextManager.from(getActivity()).getString(106304));

            fatalError(getActivity(), args);
            if (mStreamingZone != null) {
                mStreamingZone.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The service connection must exist before the player state is read. onStop disconnects in the
     * matching step.
     */
    @Override
    public void onStart() {
        // When this fragment starts
        super.onStart();
        // We must connect service
        connect(getPlayerReceiver(), true, true);

        // State and session are read before playItem runs. For example, if the player is on
        // session 7 and this screen is session 12, the item starts and the zones are refreshed
        // with 7, which shows the loader until the service reports session 12.
        int state = mAudioManager.getPlayerStatus();
        int sessionId = -1;
        if (mAudioManager.getCurrentTrack() != null) {
            sessionId = mAudioManager.getCurrentTrack().getSessionId();
        }

        // Only types without a syncing intent start playback here; synced types wait for their
        // track list in onShowData.
        if (sessionId != this.sessionId && !requiredService()) {
            GOAudioTrackItem currentTrackItem = new GOAudioTrackItem(audioType, audioUrl);
            currentTrackItem.setShareURL(audioUrl);
            mAudioManager.playItem(currentTrackItem, getArguments());
        }

        updateCurrentTrackZone(state, sessionId, Bundle.EMPTY);
        updateTracksZone(state, sessionId, Bundle.EMPTY);
    }

    /**
     * Pairs with the connect call in onStart, so the receiver is registered only while the
     * fragment is started.
     */
    @Override
    public void onStop() {
        // When this Fragment ends
        super.onStop();
        // We must disconnect service
        disconnect(getPlayerReceiver());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("didPresentSpotifyLogin", presentedSpotifyLogin);
    }

    // Utils

    @Override
    protected Intent getSyncingIntent() {
        return AudioUtils.getSyncingIntent(getContext(), audioType, audioUrl);
    }

    /**
     * For a Spotify playlist without a valid token whose login has not yet been presented, a
     * refresh is tried when possible and the login is opened otherwise. In both cases it returns
     * false so no sync starts. After the login has been presented it stays false; everything else
     * falls back to the superclass.
     */
    @Override
    protected boolean isOutdated() {
        if (!presentedSpotifyLogin && !TextUtils.isEmpty(audioUrl) && GOSpotify.isPlaylistUrl(audioUrl) && !GOSpotify.isTokenValid(getActivity())) {
            if (GOSpotify.canRefreshToken(getActivity())) {
                // A successful refresh resumes as after a login. A failed refresh opens the login
                // screen without setting presentedSpotifyLogin.
                GOSpotify.refreshToken(getActivity(), new GOSpotify.TokenSwapListener() {
                    @Override
                    public void onSwapped() {
                        resumeAfterLogin();
                    }

                    @Override
                    public void onFailure() {
                        GOSpotify.login(getActivity());
                    }
                });
            } else if (!presentedSpotifyLogin) {
                GOSpotify.login(getActivity());
                presentedSpotifyLogin = true;
            }
            return false;
        }

        if (this.presentedSpotifyLogin) {
            return false;
        }

        return super.isOutdated();
    }


    /**
     * Live types get the large current-track layout and list types the small one. Any other type
     * gets -1, meaning no layout.
     */
    @Override
    protected int getCurrentTrackZoneLayoutId() {
        switch (audioType) {
            case AudioTypeDeezerArtistLive:
            case AudioTypeDeezerLive:
            case AudioTypeLive:
                return R.layout.audioplayer_full_current_track_zone_big;
            case AudioTypeQobuz:
            case AudioTypePlaylist:
            case AudioTypeDeezerPlaylist:
            case AudioTypeSoundcloud:
            case AudioTypeSpotify:
            case AudioTypeAppleMusic:
                return R.layout.audioplayer_full_current_track_zone_little;
            default:
                return -1;
        }
    }

    /**
     * Only list-based types get a tracks zone. The -1 result is what makes onCreateView skip the
     * separator coloring.
     */
    @Override
    protected int getTracksZoneLayoutId() {
        switch (audioType) {
            case AudioTypeQobuz:
            case AudioTypePlaylist:
            case AudioTypeDeezerPlaylist:
            case AudioTypeSoundcloud:
            case AudioTypeSpotify:
            case AudioTypeAppleMusic:
                return R.layout.audioplayer_tracks_zone;
            default:
                return -1;
        }
    }

    /**
     * Returns a layout only when the type has a streaming-service image, which keeps it in step
     * with the button setup in onCreateView.
     */
    @Override
    protected int getStreamingServiceButtonLayoutId() {
        if (AudioUtils.getStreamingServiceImageId(getContext(), audioType) != null) {
            return R.layout.audioplayer_streaming_service_button;
        }
        return -1;
    }

    /**
     * Returns early when the fragment is detached, or when the type is synced but has no tracks
     * yet. Non-synced types always pass, and a synced type passes once it holds at least one
     * track.
     */
    @Override
    protected void updateCurrentTrackZone(int state, int sessionId, Bundle args) {
        if (getActivity() == null || getView() == null
                ||
                !(
                    (requiredService() && (tracks != null && tracks.size() != 0)) ||
                    !requiredService()
                )
           ) {
            return;
        }

        AudioPlayerButton playerButton = getView().findViewById(R.id.audioplayer_current_track_zone_player_button);

        // Only updates for this screen's session change the controls; any other session shows the
        // loading state.
        if (sessionId == this.sessionId) {
            switch (state) {
                // State 0 shows the play icon, hides the loading text, reveals the track info and
                // enables sharing.
                case 0:
                    playerButton.setState(AudioPlayerButton.State.Play);
                    getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
                    getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
                    ((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(true);
                    break;
                case 1:
                    // State 1 shows pause when the manager handles pausing and stop otherwise. The
                    // rest of the zone matches state 0.
                    if (mAudioManager.isHandlingPause()) {
                        playerButton.setState(AudioPlayerButton.State.Pause);
                    } else {
                        playerButton.setState(AudioPlayerButton.State.Stop);
                    }
                    getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
                    getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
                    ((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(true);
                    break;
                case 2:
                    // State 2 switches the zone to its loading look.
                    getLoaderView();
                    break;
                case 3:
                    // State 3 opens the Spotify login when needLoginKey is set. Otherwise it shows
                    // a toast, and only non-synced types also end in a fatal error.
                    if (args.getBoolean("needLoginKey", false)) {
                        GOSpotify.login(getActivity());
                    } else {
                        if (getActivity() != null) {
                            GCToastUtils.showShortToast(
                                    getActivity(),
                                    GOTextManager.from(getActivity()).getString(101105),
                                    "ERROR_DEFAULT");
                        }
                        if (!requiredService()) {
                            fatalError(getActivity());
                        }
                    }
                    break;
                default:
                    break;
            }

            // Whenever the session matches, the track text and image are refreshed on every
            // update, whatever the state.
            GOAudioTrackItem track = mAudioManager.getCurrentTrack();
            if (track != null) {
                // Title TextView
                ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_title)).setText(track.getTrackName());
                ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_title)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));

                // Subtitle TextView
                ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setText(track.getArtistName());
                ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));

                // TrackLength
                ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setText(track.getTrackDuration());
                ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));

                // The placeholder image follows the layout size, so the big live layout gets the
                // big default picture.
                String defaultImage = "audioplayerwidget_artistpicture_defaultsmall";
                if (getCurrentTrackZoneLayoutId() == R.layout.audioplayer_full_current_track_zone_big) {
                    defaultImage = "audioplayerwidget_artistpicture_defaultbig";
                }

                // Current track image
                GOImageManager.from(getContext()).setImageWithPlaceHolderAndError(track.getImageURL(),
                        (ImageView) getView().findViewById(R.id.audioplayer_current_track_zone_image),
                        defaultImage,
                        defaultImage);
            }

        } else {

            // Not a song we are interested in

            getLoaderView();
        }
    }

    /**
     * True when the type has a syncing intent, meaning its track list comes from the service
     * rather than from a single URL.
     */
    protected boolean requiredService() {
        return getSyncingIntent() != null;
    }

    /**
     * Acts only on animated calls while attached. A service result replaces the track list and may
     * start playback.
     */
    @Override
    protected void onShowData(boolean animated, Bundle args) {
        super.onShowData(animated, args);

        if (!animated || getActivity() == null || getView() == null) {
            return;
        }

        // Only bundles carrying the service result replace the list; other data events leave
        // tracks untouched.
        if (args.containsKey("com.allevan.android.goevent.service.RESULT")) {
            tracks = args.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");

            // A new adapter wraps the new list on each result, so rows always reflect the latest
            // sync.
            tracksAdapter = new TracksAdapter(getActivity(), tracks);

            ListView listView = getView().findViewById(android.R.id.list);
            listView.setAdapter(tracksAdapter);

            // An empty result has nothing to play, so the error screen is shown instead of the
            // list.
            if (tracks.size() == 0) {
                fatalError(getActivity());
            } else {
                listView.setVisibility(View.VISIBLE);

                int sessionId = -1;
                if (mAudioManager.getCurrentTrack() != null) {
                    sessionId = mAudioManager.getCurrentTrack().getSessionId();
                }
                int playerState = mAudioManager.getPlayerStatus();

                // Playback restarts from index 0 when the player is on another session or after a
                // streaming login set pendingPlayback. The flag is cleared so later data does not
                // restart playback again.
                if (sessionId != this.sessionId || pendingPlayback) {
                    mAudioManager.playItems(tracks, 0, getArguments());
                    pendingPlayback = false;
                }

                // The zones get the state and session read before playItems, the same order as in
                // onStart.
                updateCurrentTrackZone(playerState, sessionId, Bundle.EMPTY);
                updateTracksZone(playerState, sessionId, Bundle.EMPTY);

                // Scrolls the list to the manager's current position, so a resumed session shows
                // its playing row.
                listView.setSelection(mAudioManager.getPosition());
            }

        }
    }

    /**
     * Only redraws the rows; TracksAdapter reads the current item and status from the manager
     * itself.
     */
    @Override
    protected void updateTracksZone(int state, int sessionId, Bundle args) {
        if (tracksAdapter != null) {
            tracksAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same attach and track-list guard as updateCurrentTrackZone, so progress never draws
     * before the list exists.
     */
    @Override
    protected void updateProgress(int state, int sessionId, Bundle args) {
        if (getActivity() == null || getView() == null
                ||
                !(
                    (requiredService() && (tracks != null && tracks.size() != 0)) ||
                    !requiredService()
                )
           ) {
            return;
        }

        AudioPlayerButton playerButton = getView().findViewById(R.id.audioplayer_current_track_zone_player_button);

        if (sessionId == this.sessionId) {

            GOAudioTrackItem track = mAudioManager.getCurrentTrack();

            if (track != null) {
                // Progress defaults to 0 when the key is missing.
                int progress = args.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);

                long duration = track.getTrackDurationAsLong();
                if (duration > 0) {
                    // Converts progress to a percentage of the duration in the same unit. For
                    // example, progress 30000 with duration 120000 gives 3000000 / 120000 = 25. A
                    // zero or negative duration leaves the circle as it is.
                    playerButton.setProgress((int) (progress * 100 / duration));
                }
            }
        }
    }

    /**
     * Only an animated error while attached escalates to fatalError, which receives the
     * superclass's error arguments.
     */
    @Override
    protected void onShowError(boolean animated, Bundle args) {
        super.onShowError(animated, args);

        if (animated && getActivity() != null) {
            fatalError(getActivity(), args);
        }
    }

    /**
     * An animated loading event puts the current-track zone into its loading look.
     */
    @Override
    protected void onShowLoading(boolean animated, Bundle args) {
        super.onShowLoading(animated, args);

        if (animated) {
            getLoaderView();
        }
    }

    /**
     * Shows the loading button and text, hides the track info and disables sharing. A detached
     * fragment is ignored.
     */
    private void getLoaderView() {
        if (getView() != null) {

            ((AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button)).setState(AudioPlayerButton.State.Loading);
            getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.GONE);
            ((AutoColorTextView) getView().findViewById(R.id.audioplayer_current_track_zone_action_bar_sharing)).activate(false);

        }
    }

    /**
     * Screen views honour the NO_ANALYTICS argument; shares call the overload with true.
     */
    @Override
    public String getMetricsViewName() {
        return getMetricsViewName(false);
    }

    /**
     * Builds the tracking path from the type, with /playlist/ for list types and /radio/ for live
     * types. Both Deezer live types map to the same name, and unknown or null types yield
     * NO_ANALYTICS.
     */
    protected String getMetricsViewName(boolean isSharing) {
        // IF NO_ANALYTICS
        if (!isSharing && getArguments().getBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", false)) {
            return "NO_ANALYTICS";
        }

        // ELSE
        if (audioType != null) {
            switch (audioType) {
                case AudioTypeQobuz:
                    return String.format(Locale.US, "/media/player/playlist/%s", "qobuz");
                case AudioTypePlaylist:
                    return String.format(Locale.US, "/media/player/playlist/%s", "custom");
                case AudioTypeDeezerPlaylist:
                    return String.format(Locale.US, "/media/player/playlist/%s", "deezer");
                case AudioTypeSoundcloud:
                    return String.format(Locale.US, "/media/player/playlist/%s", "soundcloud");
                case AudioTypeSpotify:
                    return String.format(Locale.US, "/media/player/playlist/%s", "spotify");
                case AudioTypeAppleMusic:
                    return String.format(Locale.US, "/media/player/playlist/%s", "applemusic");
                case AudioTypeLive:
                    return String.format(Locale.US, "/media/player/radio/%s", "custom");
                case AudioTypeDeezerArtistLive:
                    return String.format(Locale.US, "/media/player/radio/%s", "deezer");
                case AudioTypeDeezerLive:
                    return String.format(Locale.US, "/media/player/radio/%s", "deezer");
                case AudioTypeUnknown:
                    return "NO_ANALYTICS";
                default:
                    break;
            }
        }

        return "NO_ANALYTICS";
    }

    /**
     * Every touch on the root view is consumed and passed to the fling detector.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Lets the Spotify helper read the login result. Success resumes the screen and failure
     * reports an error through the streaming listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        GOSpotify.onLoginActivityResult(getContext(), requestCode, resultCode, data, new GOSpotifyListener() {
            @Override
            public void onConnectionSucceed(int requestResult) {
                resumeAfterLogin();
            }

            @Override
            public void onConnectionFailed(int requestResult) {
                failAfterLogin();
            }
        });
    }

    /**
     * Reuses the streaming listener's success path, whose onComplete ignores its argument, to
     * release the player and reload. It then hides the error view and shows the zones that
     * fatalError may have hidden.
     */
    private void resumeAfterLogin() {
        if (streamingListener != null) {
            streamingListener.onComplete(null);
        }

        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
        if (mStreamingZone != null) {
            mStreamingZone.setVisibility(View.VISIBLE);
        }
        if (mCurrentTrackZone != null) {
            mCurrentTrackZone.setVisibility(View.VISIBLE);
        }
        if (mTracksZone != null) {
            mTracksZone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed login only produces the listener's error toast.
     */
    private void failAfterLogin() {
        if (streamingListener != null) {
            streamingListener.onError();
        }
    }

    @Override
    public boolean isFull() {
        return true;
    }

    /**
     * Holds a row's accessory views so that recycled cells skip the view construction. It is
     * stored on the cell as its tag.
     */
    private static class ViewHolder {
        public TextView counterView;
        public ImageView playIndicator;
        public TextView durationView;
    }

    /**
     * Closes the activity on a fling that is mainly vertical and downward. For example, velocityX
     * 200 with velocityY 1500 closes; velocityY -1500 or velocityX 1600 does not.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityY) > Math.abs(velocityX) && velocityY > 0) {
                getActivity().finish();
            }

            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Resource id 0 is passed because getView builds its own cells and never inflates a layout.
     */
    private class TracksAdapter extends ArrayAdapter<GOAudioTrackItem> {

        // Constructors

        public TracksAdapter(final Context context, final List<GOAudioTrackItem> trackItems) {
            super(context, 0, trackItems);
        }

        // ArrayAdapter

        @Override
        public View getView(final int itemIndex, final View cellView, final ViewGroup parent) {
            // Get Element Context
            final Context context = getContext();

            // A recycled cell is reused as is; a new one is built, themed and tagged with its
            // holder once.
            GOListViewCellAccessorized view = (GOListViewCellAccessorized) cellView;
            if (view == null) {
                view = new GOListViewCellAccessorized(context);
                view.setTitleColor(GOColorManager.from(getContext()).getColorStateList("audioPlayerFull_trackInfo_text"));
                view.setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("audioPlayerFull_trackInfo_text"));
                view.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable(
                        "transparent",
                        "audioPlayer_tracksZone_cellItem_pressedBackgroundColor",
                        "audioPlayer_tracksZone_cellItem_selectedBackgroundColor"));
                view.setListSeparatorColor(GOColorManager.from(getContext()).getColor("audioPlayer_artistAndTrack_text"));

                ViewHolder viewHolder = new ViewHolder();
                // The counter is the first left accessory. The play indicator below is created but
                // attached only when the row's track is playing.
                viewHolder.counterView = new TextView(context, null, R.style.Goevent_Widget_AudioPlayerItemView_Counter);
                view.setLeftAccessoryView(viewHolder.counterView);
                viewHolder.counterView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewHolder.playIndicator = new ImageView(context);
                viewHolder.playIndicator.setImageDrawable(GOImageManager.from(context).getDesignAutocoloredDrawable(
                        "audioplayer_trackszone_playindicator"));
                viewHolder.durationView = new TextView(context);
                view.setRightAccessoryView(viewHolder.durationView);
                viewHolder.durationView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) view.getTag();

            // Set up the view

            final GOAudioTrackItem trackItem = getItem(itemIndex);
            view.getTitleView();
            view.setTitle(trackItem.getTrackName());
            view.setSubtitle(trackItem.getArtistName());
            viewHolder.durationView.setText(trackItem.getTrackDuration());

            // The player's current item gets a bold title and active colors. It shows the play
            // indicator in states 1 and 2 and its number in other states.
            if (mAudioManager.isCurrentItem(trackItem)) {
                int playerStatus = mAudioManager.getPlayerStatus();
                setActiveBoldText(view.getTitleView());
                setActiveTextColor(view.getSubtitle());
                setActiveTextColor(viewHolder.durationView);

                if (playerStatus == 1 ||
                    playerStatus == 2) {
                    view.setLeftAccessoryView(viewHolder.playIndicator);
                } else {
                    // Counters are 1-based: row index 0 shows "1".
                    viewHolder.counterView.setText(Integer.toString(itemIndex + 1));
                    setActiveTextColor(viewHolder.counterView);
                    view.setLeftAccessoryView(viewHolder.counterView);
                }
            } else {
                setDisabledTextColor(view.getTitleView());
                setDisabledTextColor(view.getSubtitle());
                setDisabledTextColor(viewHolder.durationView);
                viewHolder.counterView.setText(Integer.toString(itemIndex + 1));
                setDisabledTextColor(viewHolder.counterView);
                view.setLeftAccessoryView(viewHolder.counterView);
            }
            return view;
        }

        /**
         * Dimmed normal color, with the selected color for both other states of the list.
         */
        private void setDisabledTextColor(TextView view) {
            view.setTextColor(GOColorManager
                    .from(getContext()).getColorStateList(
                            "audioPlayer_artistAndTrack_text_disabled",
                            "audioPlayer_artistAndTrack_text_selected",
                            "audioPlayer_artistAndTrack_text_selected"));
        }

        /**
         * Full normal color, with the same selected color for the other states as the dimmed
         * version.
         */
        private void setActiveTextColor(TextView view) {
            view.setTextColor(GOColorManager
                    .from(getContext()).getColorStateList(
                            "audioPlayer_artistAndTrack_text",
                            "audioPlayer_artistAndTrack_text_selected",
                            "audioPlayer_artistAndTrack_text_selected"));
        }

        /**
         * Keeps the current typeface and makes it bold on top of the active colors.
         */
        private void setActiveBoldText(TextView view) {
            setActiveTextColor(view);
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
        }
    }
}
