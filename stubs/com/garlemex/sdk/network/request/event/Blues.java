// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the kinds of
// error that OAuthDialog raises (the SDK's name is obfuscated); the same kinds as
// DeezerErrorType.
package com.garlemex.sdk.network.request.event;

public enum Blues {
    OAUTH_FAILURE(DeezerErrorType.OAUTH_FAILURE),
    UNKNOWN_FAILURE(DeezerErrorType.UNKNOWN_FAILURE);

    private final DeezerErrorType type;

    Blues(DeezerErrorType type) {
        this.type = type;
    }

    public DeezerError toError() {
        return type.toError();
    }

    public DeezerError toError(String detail) {
        return type.toError(detail);
    }
}
