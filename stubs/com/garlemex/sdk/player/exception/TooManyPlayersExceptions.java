// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): one of the
// player's exceptions.
package com.garlemex.sdk.player.exception;

public class TooManyPlayersExceptions extends Exception {
    public TooManyPlayersExceptions() {
        super();
    }

    public TooManyPlayersExceptions(String message) {
        super(message);
    }
}
