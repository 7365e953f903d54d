// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the error of
// a stream that cannot be resolved or loaded.
package com.garlemex.sdk.player.impl;

public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }
}
