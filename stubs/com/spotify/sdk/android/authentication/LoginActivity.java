// Stand-in for the Spotify Android authentication library (com.spotify.sdk.android.authentication,
// outside code that cannot be had): its login activity. It asks the accounts service's authorize
// address (no page is shown: the user is taken as agreeing) and answers, as its result, the
// redirect address that the service sends back, which carries the code or the error.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String authorizeUri = getIntent().getStringExtra(AuthenticationClient.EXTRA_AUTHORIZE_URI);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String location = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUri).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.getResponseCode();
                    location = connection.getHeaderField("Location");
                    connection.disconnect();
                } catch (Exception e) {
                    Log.e("LoginActivity", "Authorization failed", e);
                }
                final String responseUri = location;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (responseUri != null) {
                            Intent result = new Intent();
                            result.putExtra(AuthenticationClient.EXTRA_RESPONSE_URI, responseUri);
                            setResult(RESULT_OK, result);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
