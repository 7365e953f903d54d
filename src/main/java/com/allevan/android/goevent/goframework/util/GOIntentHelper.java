/*
 * Turns a raw link into either an in-app HTML fragment request or an external VIEW intent. The
 * link is normalized first and a click metric is sent. A malformed encoding is logged and yields
 * null.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.modules.editorial.HtmlFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GOIntentHelper {

    private static String normalizeUrl(String url) throws UnsupportedEncodingException {
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (IllegalArgumentException e) {
            throw new UnsupportedEncodingException(e.getMessage());
        }

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        return url;
    }

    public static FeatureHelper.FragmentIntent getUrlFragmentIntent(Context context, String url, boolean isPageToLoad) {
        try {
            url = normalizeUrl(url);

            // Sent only after normalization succeeds, with the normalized URL.
            GOMetricsManager.sendMetricsForUrlClicked(context, url);

            Bundle args = new Bundle();
            args.putString("com.allevan.android.goevent.extra.URL", url);
            // isPageToLoad is passed to the fragment as its first-load-in-webview flag.
            args.putBoolean("com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW", isPageToLoad);
            return new FeatureHelper.FragmentIntent(HtmlFragment.class, args);
        } catch (UnsupportedEncodingException e) {
            Log.e("GOIntentHelper", "Bad Url", e);
        }
        return null;
    }

    public static Intent getUrlIntent(Context context, String url) {
        try {
            url = normalizeUrl(url);

            GOMetricsManager.sendMetricsForUrlClicked(context, url);

            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (UnsupportedEncodingException e) {
            Log.e("GOIntentHelper", "Bad Url", e);
        }
        return null;
    }

}
