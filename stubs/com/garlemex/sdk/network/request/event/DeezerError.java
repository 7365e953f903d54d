// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the error of
// a request or a session.
package com.garlemex.sdk.network.request.event;

public class DeezerError extends Exception {
    public DeezerError(String message) {
        super(message);
    }

    public DeezerError(String message, Throwable cause) {
        super(message, cause);
    }
}
