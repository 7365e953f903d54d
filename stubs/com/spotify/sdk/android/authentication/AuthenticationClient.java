// Stand-in for the Spotify Android authentication library (com.spotify.sdk.android.authentication,
// outside code that cannot be had), with the members that the app's GOSpotify calls: opening the
// login activity for a result, and reading the response from that result.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AuthenticationClient {

    static final String EXTRA_AUTHORIZE_URI = "com.spotify.sdk.android.authentication.AUTHORIZE_URI";
    static final String EXTRA_RESPONSE_URI = "com.spotify.sdk.android.authentication.RESPONSE_URI";

    public static void openLoginActivity(Activity contextActivity, int requestCode, AuthenticationRequest request) {
        Intent intent = new Intent(contextActivity, LoginActivity.class);
        intent.putExtra(EXTRA_AUTHORIZE_URI, request.toUri().toString());
        contextActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * A result other than RESULT_OK, or without a redirect address, is EMPTY (the login was
     * cancelled).
     */
    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getStringExtra(EXTRA_RESPONSE_URI) == null) {
            return AuthenticationResponse.fromUri(null);
        }
        return AuthenticationResponse.fromUri(Uri.parse(intent.getStringExtra(EXTRA_RESPONSE_URI)));
    }
}
