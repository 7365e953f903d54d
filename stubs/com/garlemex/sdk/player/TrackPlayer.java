// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the player of
// one track by its id (the web API's track/<id>). It stops after the track, without telling the
// listeners that all tracks ended.
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

public class TrackPlayer extends AbstractPlayerWrapper {

    public TrackPlayer(Application application, DeezerConnect connect,
                       WifiAndMobileNetworkStateChecker networkStateChecker)
            throws DeezerError, TooManyPlayersExceptions {
        super(application, connect, networkStateChecker);
    }

    public void playTrack(long trackId) {
        playTrackFrom("track/" + trackId);
    }

    @Override
    protected void onQueueEnded() {
    }
}
