// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the player of
// a radio by its id: the tracks of the web API's radio/<id>/tracks, one after the other.
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

public class RadioPlayer extends AbstractPlayerWrapper {

    public RadioPlayer(Application application, DeezerConnect connect,
                       WifiAndMobileNetworkStateChecker networkStateChecker)
            throws DeezerError, TooManyPlayersExceptions {
        super(application, connect, networkStateChecker);
    }

    public void playRadio(long radioId) {
        playTracksFrom("radio/" + radioId + "/tracks");
    }
}
