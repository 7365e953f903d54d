// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the listener
// of a player wrapper (TrackPlayer, RadioPlayer, ArtistRadioPlayer): track started, track ended,
// all tracks ended, request failed.
package com.garlemex.sdk.player.event;

import com.garlemex.sdk.model.PlayableEntity;

public interface PlayerWrapperListener {
    void onPlayTrack(PlayableEntity track);

    void onTrackEnded(PlayableEntity track);

    void onAllTracksEnded();

    void onRequestException(Exception e, Object requestId);
}
