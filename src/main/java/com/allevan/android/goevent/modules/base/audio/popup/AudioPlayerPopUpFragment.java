/*
 * Compact popup version of the audio player. It shows only the current track zone, with no tracks
 * list or streaming button, and one round button that plays, stops or pauses and also draws
 * progress. It follows player broadcasts only while open: onOpen registers the receiver and draws
 * the current state, and onClose unregisters it. If an open is requested before the activity
 * exists, refreshOnAttach sets a flag and onActivityCreated performs the open later.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment;

public class AudioPlayerPopUpFragment extends AbstractAudioPlayerFragment implements GCPopup.GCPopupListener {

    /**
     * Set by refreshOnAttach and cleared once onActivityCreated has run onOpen.
     */
    private boolean pendingOpen = false;

    @Override
    protected int getCurrentTrackZoneLayoutId() {
        return R.layout.audioplayer_popup_current_track_zone_little;
    }

    @Override
    public boolean isFull() {
        return false;
    }

    @Override
    protected int getTracksZoneLayoutId() {
        // -1 makes the base class skip the tracks stub.
        return -1;
    }

    @Override
    protected int getStreamingServiceButtonLayoutId() {
        // -1 makes the base class skip the streaming stub.
        return -1;
    }

    @Override
    protected void updateCurrentTrackZone(int status, int id, final Bundle b) {
        // Broadcasts can arrive after the fragment has lost its activity or view; the update is
        // then dropped.
        if (getActivity() == null || getView() == null) {
            return;
        }

        AudioPlayerButton mPlayerButton = ((AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button));
        // Track details come from the audio manager, not from the broadcast's id or bundle.
        GOAudioTrackItem mCurrentTrack = mAudioManager.getCurrentTrack();

        switch (status) {
            case 1: // playing
                // When the player handles pausing, the button offers Pause; otherwise it offers
                // Stop.
                if (mAudioManager.isHandlingPause()) {
                    mPlayerButton.setState(AudioPlayerButton.State.Pause);
                } else {
                    mPlayerButton.setState(AudioPlayerButton.State.Stop);
                }

                getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
                getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
                break;
            // No break: after the toast, control falls into case 0, which resets the button and
            // hides the loading text.
            case 3: // error, then shown as stopped
                if (getActivity() != null) {
                    GCToastUtils.showShortToast(getActivity(), GOTextManager.from(getActivity()).getString(101105), "ERROR_DEFAULT");
                }
            case 0:
                mPlayerButton.setState(AudioPlayerButton.State.Play);

                getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.GONE);
                getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.VISIBLE);
                break;
            case 2: // buffering
                mPlayerButton.setState(AudioPlayerButton.State.Loading);

                getView().findViewById(R.id.audioplayer_current_track_zone_loading).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.audioplayer_current_track_zone_track_infos).setVisibility(View.GONE);
                break;
            // Any other status leaves the button and visibility untouched, but the track text
            // below is still refreshed.
            default:
                break;
        }

        // With no current track, the labels and image keep their previous content.
        if (mCurrentTrack != null) {
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_title)).setText(mCurrentTrack.getTrackName());
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_title)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setText(mCurrentTrack.getArtistName());
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setText(mCurrentTrack.getTrackDuration());
            ((TextView) getView().findViewById(R.id.audioplayer_current_track_zone_subtitle2)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

            // Loads the track image, showing the named default picture as the placeholder.
            GOImageManager.from(getContext()).setImageWithPlaceHolder(mCurrentTrack.getImageURL(), ((ImageView)getView().findViewById(R.id.audioplayer_current_track_zone_image)), "audioplayerwidget_artistpicture_defaultsmall");
        }
    }

    @Override
    protected void updateTracksZone(int status, int id, Bundle b) {
        // We dont need to do something here, no tracks in that UI adaptation
    }

    @Override
    protected void updateProgress(int status, int id, Bundle b) {
        if (getActivity() == null || getView() == null) {
            return;
        }

        AudioPlayerButton mPlayerButton = ((AudioPlayerButton) getView().findViewById(R.id.audioplayer_current_track_zone_player_button));
        GOAudioTrackItem mCurrentTrack = mAudioManager.getCurrentTrack();

        if (mCurrentTrack != null) {
            // Progress arrives in milliseconds, defaulting to 0, and the total comes from the
            // track. For example, 45000 ms of a 180000 ms track gives 45000*100/180000 = 25
            // percent.
            int currentMs = b.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);
            long totalMs = mCurrentTrack.getTrackDurationAsLong();
            // A zero or negative duration skips the update, which also avoids dividing by zero.
            if (totalMs > 0) {
                mPlayerButton.setProgress((int) (currentMs * 100 / totalMs));
            }
        }
    }

    @Override
    public String getMetricsViewName() {
        return "/media/player/popup";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the skeleton and the small current track zone; the rest of this
        // method styles that zone.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ((TextView) v.findViewById(R.id.audioplayer_current_track_zone_loading)).setText(GOTextManager.from(getActivity()).getString(110));
        ((TextView) v.findViewById(R.id.audioplayer_current_track_zone_loading)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerPopup_trackInfo_text"));

        // All three button states use drawables tinted with list_cell_title. The progress ring
        // draws list_cell_title over a list_cell_pressed background.
        AudioPlayerButton button = ((AudioPlayerButton) v.findViewById(R.id.audioplayer_current_track_zone_player_button));
        button.setPlayDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_play", "list_cell_title"));
        button.setPauseDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_pause", "list_cell_title"));
        button.setStopDrawable(new AutoColorDrawableAutoPressed(getContext(), "audioplayer_button_stop", "list_cell_title"));
        button.getProgressCircle().setBackgroundPaintColor(GOColorManager.from(getContext()).getColor("list_cell_pressed"));
        button.getProgressCircle().setProgressPaintColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

        ((AudioPlayerButton) v.findViewById(R.id.audioplayer_current_track_zone_player_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback, or pauses it when the player handles pause, and starts it again.
                mAudioManager.togglePlayStop();
            }
        });

        // The popup hides the action bar that the current track layout contains.
        v.findViewById(R.id.audioplayer_current_track_zone_action_bar).setVisibility(View.GONE);


        return v;
    }

    /**
     * Defers onOpen to onActivityCreated, for opens requested before the fragment's activity
     * exists.
     */
    public void refreshOnAttach() {
        pendingOpen = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flag is cleared after opening, so a later activity creation does not reconnect on
        // its own.
        if (pendingOpen) {
            onOpen();
            pendingOpen = false;
        }
    }

    @Override
    public void onOpen() {
        // Connecting first lets later broadcasts update the view. The initial draw then uses the
        // player's current status, with id -1 and an empty bundle, which updateCurrentTrackZone
        // does not read.
        connect(getPlayerReceiver(), true, true);
        updateCurrentTrackZone(mAudioManager.getPlayerStatus(), -1, Bundle.EMPTY);
        onFragmentActive();
    }

    @Override
    public void onClose() {
        // Unregisters the same receiver instance that onOpen registered, so updates stop while the
        // popup is closed.
        disconnect(getPlayerReceiver());
        onFragmentInactive();
    }
}
