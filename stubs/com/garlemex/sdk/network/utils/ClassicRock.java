// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): its network
// utilities as OAuthDialog and LogSender call them (the SDK's names are obfuscated):
// accordion() is the scheme of the sign-in redirect, accordion(url) the parameters of a URL,
// accordion(bytes) the bytes as Base64 text. The redirect scheme is this stand-in's own (see
// DeezerConnect), not the SDK's.
package com.garlemex.sdk.network.utils;

import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class ClassicRock {

    static final String REDIRECT_SCHEME = "garlemexstandin:";

    private ClassicRock() {
    }

    public static String accordion() {
        return REDIRECT_SCHEME;
    }

    /** The query and fragment parameters of a URL, decoded. */
    public static Bundle accordion(String url) {
        Bundle params = new Bundle();
        int start = url.indexOf('?');
        int hash = url.indexOf('#');
        if (start < 0 || (hash >= 0 && hash < start)) {
            start = hash;
        }
        if (start < 0) {
            return params;
        }
        for (String pair : url.substring(start + 1).split("[&#]")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.putString(urlDecode(key), urlDecode(value));
        }
        return params;
    }

    public static String accordion(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
