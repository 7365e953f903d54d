// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the player of
// an artist's radio: the tracks of the web API's artist/<id>/radio, one after the other.
package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

public class ArtistRadioPlayer extends AbstractPlayerWrapper {

    public ArtistRadioPlayer(Application application, DeezerConnect connect,
                             WifiAndMobileNetworkStateChecker networkStateChecker)
            throws DeezerError, TooManyPlayersExceptions {
        super(application, connect, networkStateChecker);
    }

    public void playArtistRadio(long artistId) {
        playTracksFrom("artist/" + artistId + "/radio");
    }
}
