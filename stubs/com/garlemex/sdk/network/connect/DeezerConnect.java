// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the SDK's
// session and its requests. Requests go over HTTP to the SDK's web API (API_URL + the request's
// path, its parameters and the access token in the query); an answer holding an "error" object
// becomes a DeezerError. Sign-in shows the first commit's OAuthDialog on the SDK's connect page,
// with a redirect of this stand-in's own scheme, and keeps the token that the redirect carries.
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.garlemex.sdk.network.utils.ClassicRock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the access token and its expiry in fields guarded by the instance lock, which the sign-in
 * callback, logout, isSessionValid and requestSync's token lookup all take. requestSync blocks on
 * the network and appends the kept token unless the request's parameters already carry one.
 */
public class DeezerConnect implements IDeezerConnect {

    static final String API_URL = "https://api.garlemex.com/";
    static final String CONNECT_URL = "https://connect.garlemex.com/oauth/auth.php";

    private final String appId;
    private String accessToken;
    /** Expiry time in ms since the epoch; 0 for a token that does not expire. */
    private long accessExpires;

    public DeezerConnect(Context context, String appId) {
        this.appId = appId;
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public synchronized String getAccessToken() {
        return accessToken;
    }

    synchronized void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    synchronized long getAccessExpires() {
        return accessExpires;
    }

    synchronized void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    /** The stand-in has no radio token service: the app id stands for the anonymous token. */
    @Override
    public String getRadioToken() {
        return appId;
    }

    public synchronized boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
        final String redirectUri = ClassicRock.accordion() + "//" + appId + "/oauth";
        String url = CONNECT_URL + "?app_id=" + encode(appId) + "&perms=" + encode(TextUtils.join(",", permissions))
                + "&redirect_uri=" + encode(redirectUri) + "&response_type=token";
        new OAuthDialog(activity, url, redirectUri, new DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                String token = values.getString("access_token");
                if (token == null) {
                    listener.onException(new DeezerError("No access token in the sign-in answer"));
                    return;
                }
                long expires = 0;
                try {
                    long seconds = Long.parseLong(values.getString("expires", "0"));
                    expires = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
                } catch (NumberFormatException e) {
                    // A token with an unreadable expiry is kept without one.
                }
                synchronized (DeezerConnect.this) {
                    accessToken = token;
                    accessExpires = expires;
                }
                listener.onComplete(values);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onException(Exception e) {
                listener.onException(e);
            }
        }).show();
    }

    public void logout(Context context) {
        synchronized (this) {
            accessToken = null;
            accessExpires = 0;
        }
    }

    public void requestAsync(DeezerRequest request, RequestListener listener) {
        new AsyncDeezerTask(this, listener).execute(request);
    }

    @Override
    public String requestSync(DeezerRequest request) throws IOException, DeezerError {
        StringBuilder url = new StringBuilder(API_URL).append(request.getPath());
        char separator = request.getPath().indexOf('?') < 0 ? '?' : '&';
        Bundle params = request.getParams();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            url.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(value)));
            separator = '&';
        }
        String token = getAccessToken();
        if (token != null && !params.containsKey("access_token")) {
            url.append(separator).append("access_token=").append(encode(token));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : read(in);
            JSONObject error = errorOf(body);
            if (error != null) {
                throw new DeezerError(error.optString("type", "Error") + ": " + error.optString("message"));
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + request.getPath());
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static JSONObject errorOf(String body) {
        String trimmed = body.trim();
        if (!trimmed.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(trimmed).optJSONObject("error");
        } catch (JSONException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
