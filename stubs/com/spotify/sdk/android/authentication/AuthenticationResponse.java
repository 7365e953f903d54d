// Stand-in for the Spotify Android authentication library (com.spotify.sdk.android.authentication,
// outside code that cannot be had), with the members that the app's GOSpotify calls: the outcome
// of a login, read from the redirect address that the accounts service answered with.
package com.spotify.sdk.android.authentication;

import android.net.Uri;

public class AuthenticationResponse {

    public enum Type {
        CODE,
        TOKEN,
        ERROR,
        EMPTY
    }

    private final Type type;
    private final String code;
    private final String error;

    AuthenticationResponse(Type type, String code, String error) {
        this.type = type;
        this.code = code;
        this.error = error;
    }

    /**
     * The redirect address carries either code=... or error=...; anything else is EMPTY.
     */
    static AuthenticationResponse fromUri(Uri uri) {
        if (uri == null) {
            return new AuthenticationResponse(Type.EMPTY, null, null);
        }
        // This never gives TOKEN; the library also reads access_token from the address fragment.
        String code = uri.getQueryParameter("code");
        if (code != null) {
            return new AuthenticationResponse(Type.CODE, code, null);
        }
        String error = uri.getQueryParameter("error");
        if (error != null) {
            return new AuthenticationResponse(Type.ERROR, null, error);
        }
        return new AuthenticationResponse(Type.EMPTY, null, null);
    }

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}
