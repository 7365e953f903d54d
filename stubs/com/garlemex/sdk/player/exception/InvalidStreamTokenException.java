// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): one of the
// player's exceptions.
package com.garlemex.sdk.player.exception;

public class InvalidStreamTokenException extends Exception {
    public InvalidStreamTokenException() {
        super();
    }

    public InvalidStreamTokenException(String message) {
        super(message);
    }
}
