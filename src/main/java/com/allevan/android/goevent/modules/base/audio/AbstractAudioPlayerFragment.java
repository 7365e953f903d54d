/*
 * Builds an audio player screen from a shared skeleton layout by filling view stubs with layouts
 * chosen by subclasses, then routes playback broadcasts to subclass update hooks. The receiver
 * sorts intents by action: a playback state change refreshes both the current track zone and the
 * tracks zone, while a progress intent only calls updateProgress. Subclasses get the receiver from
 * getPlayerReceiver and register it themselves. fatalError hides the track zones, fills the error
 * view from a bundle and releases the audio manager.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public abstract class AbstractAudioPlayerFragment extends GOAudioPlayerFragment {

    protected View mCurrentTrackZone;
    protected View mTracksZone;
    protected View mStreamingZone;
    protected View mErrorView;

    /**
     * Status and id fall back to -1 when the extra is absent, and the bundle may be null. Any
     * other action is ignored after the extras are read.
     */
    private final BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            int id = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
            Bundle b = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE");

            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)) {
                updateCurrentTrackZone(status, id, b);
                updateTracksZone(status, id, b);
            } else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS".equals(action)) {
                updateProgress(status, id, b);
            }

        }
    };

    /**
     * Must return a positive layout id, or onCreateView throws.
     */
    protected abstract int getCurrentTrackZoneLayoutId();

    /**
     * A value of zero or below leaves this stub uninflated and mTracksZone null, so later code
     * must null-check it.
     */
    protected abstract int getTracksZoneLayoutId();

    /**
     * Same rule as the tracks zone: zero or below leaves mStreamingZone null.
     */
    protected abstract int getStreamingServiceButtonLayoutId();

    protected abstract void updateCurrentTrackZone(int status, int id, Bundle b);

    protected abstract void updateTracksZone(int status, int id, Bundle b);

    protected abstract void updateProgress(int status, int id, Bundle b);

    protected BroadcastReceiver getPlayerReceiver() {
        return playerStateReceiver;
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate skeleton. */
        View v = inflater.inflate(R.layout.audioplayer_skeleton, container, false);

        /* Inflate current track zone */
        int layoutId = getCurrentTrackZoneLayoutId();
        // The current track zone is mandatory: an id of zero or below, such as -1, ends view
        // creation with an IllegalArgumentException.
        if (layoutId > 0) {
            ViewStub stub = v.findViewById(R.id.audioplayer_current_track_zone);
            stub.setLayoutResource(layoutId);
            mCurrentTrackZone = stub.inflate();
        } else {
            throw new IllegalArgumentException("Your fragment need to have a currentZoneLayout!!!");
        }

        /* Inflate tracks zone */
        layoutId = getTracksZoneLayoutId();
        if (layoutId > 0) {
            ViewStub stub = v.findViewById(R.id.audioplayer_tracks_zone);
            stub.setLayoutResource(layoutId);
            mTracksZone = stub.inflate();
        }

        /* Inflate streaming service zone. */
        layoutId = getStreamingServiceButtonLayoutId();
        if (layoutId > 0) {
            ViewStub stub = v.findViewById(R.id.audioplayer_streaming_service_zone);
            stub.setLayoutResource(layoutId);
            mStreamingZone = stub.inflate();
        }

        // The error view is looked up after the zones. If it is still a ViewStub, it is inflated
        // with the full or popup error layout according to isFull and then hidden until fatalError
        // shows it. If it is already a real view, it is kept as found.
        mErrorView = v.findViewById(R.id.audioplayer_error);

        /* Inflate error view. */
        if (mErrorView instanceof ViewStub) {
            ((ViewStub) mErrorView).setLayoutResource(
                    (isFull() ? R.layout.audioplayer_full_error : R.layout.audioplayer_popup_error));

            // The field must take the inflated view, because a ViewStub is removed from the
            // hierarchy once inflated.
            mErrorView = ((ViewStub) mErrorView).inflate();
            mErrorView.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * With Bundle.EMPTY, both title lookups return null, so the error view shows empty labels.
     */
    protected final void fatalError(Context context) {
        fatalError(context, Bundle.EMPTY);
    }

    /**
     * Title and subtitle are read from the same error keys that AbstractAudioPlaylistService fills
     * in sendErrorToReceiver, so that service's error bundle can be passed straight in. The audio
     * manager is released even when the view is already gone.
     */
    protected final void fatalError(Context context, Bundle bundle) {
        // do nothing if nullified (ie: not present in UI anymore)
        if (getView() != null) {
            if (mCurrentTrackZone != null) {
                mCurrentTrackZone.setVisibility(View.GONE);
            }
            if (mTracksZone != null) {
                mTracksZone.setVisibility(View.GONE);
            }

            if (mErrorView != null) {
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_title)).setText(bundle.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"));
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_title)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_subtitle)).setText(bundle.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"));
                ((TextView) mErrorView.findViewById(R.id.audioplayer_modal_error_subtitle)).setTextColor(GOColorManager.from(getContext()).getColor("audioPlayerFull_trackInfo_text"));
                mErrorView.setVisibility(View.VISIBLE);
            }
        }

        if (mAudioManager != null) {
            mAudioManager.release(getActivity());
        }
    }

    /**
     * Selects the error layout in onCreateView: true gives the full layout, false the popup one.
     */
    public abstract boolean isFull();

}
