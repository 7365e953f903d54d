// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the store that
// keeps a DeezerConnect's session (access token and expiry) in the app's shared preferences.
package com.garlemex.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String PREFS = "garlemex-sdk-session";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires";

    public boolean save(DeezerConnect connect, Context context) {
        return prefs(context).edit()
                .putString(TOKEN, connect.getAccessToken())
                .putLong(EXPIRES, connect.getAccessExpires())
                .commit();
    }

    /** Gives the stored session back to the connect; true when it is still valid. */
    public boolean restore(DeezerConnect connect, Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            return false;
        }
        connect.setAccessToken(token);
        connect.setAccessExpires(prefs.getLong(EXPIRES, 0L));
        return connect.isSessionValid();
    }

    public void clear(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
