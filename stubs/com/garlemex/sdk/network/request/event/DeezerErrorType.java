// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the kinds of
// DeezerError that the SDK raises itself.
package com.garlemex.sdk.network.request.event;

public enum DeezerErrorType {
    OAUTH_FAILURE,
    UNKNOWN_FAILURE;

    public DeezerError toError() {
        return new DeezerError(name());
    }

    public DeezerError toError(String detail) {
        return new DeezerError(name() + ": " + detail);
    }
}
