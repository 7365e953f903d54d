// Stand-in for the Spotify Android authentication library (com.spotify.sdk.android.authentication,
// outside code that cannot be had), with the members that the app's GOSpotify calls: the login
// request, which gives the accounts service's authorize address.
package com.spotify.sdk.android.authentication;

import android.net.Uri;
import android.text.TextUtils;

public class AuthenticationRequest {

    private final String clientId;
    private final AuthenticationResponse.Type responseType;
    private final String redirectUri;
    private final String[] scopes;

    private AuthenticationRequest(Builder builder) {
        this.clientId = builder.clientId;
        this.responseType = builder.responseType;
        this.redirectUri = builder.redirectUri;
        this.scopes = builder.scopes;
    }

    String getRedirectUri() {
        return redirectUri;
    }

    /**
     * https://accounts.spotify.com/authorize with the client id, response type, redirect URI and
     * scopes.
     */
    Uri toUri() {
        Uri.Builder builder = Uri.parse("https://accounts.spotify.com/authorize").buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", responseType == AuthenticationResponse.Type.TOKEN ? "token" : "code")
                .appendQueryParameter("redirect_uri", redirectUri);
        if (scopes != null && scopes.length > 0) {
            builder.appendQueryParameter("scope", TextUtils.join(" ", scopes));
        }
        return builder.build();
    }

    public static class Builder {

        private final String clientId;
        private final AuthenticationResponse.Type responseType;
        private final String redirectUri;
        private String[] scopes;

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScopes(String[] scopes) {
            this.scopes = scopes;
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(this);
        }
    }
}
