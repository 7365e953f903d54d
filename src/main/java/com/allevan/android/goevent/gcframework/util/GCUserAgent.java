/*
 * Builds an identification string of the form name/version(Android release), for example
 * "App/1.0(Android 13)", from the app name resource, the installed package's version name and the
 * OS release. Any part that is empty comes out as "Unknown". There is no space between the version
 * and the opening parenthesis.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

import com.allevan.android.goevent.R;

public class GCUserAgent {
    private GCUserAgent() {
    }

    public static String buildFromContext(Context context) {
        StringBuilder sb = new StringBuilder();
        String appName = context.getString(R.string.app_name);
        if (TextUtils.isEmpty(appName))
            appName = "Unknown";
        // The app name passes through Html.escapeHtml, so characters such as '<' or '&' come out
        // HTML-escaped and not raw.
        sb.append(Html.escapeHtml(appName).trim()).append("/");
        String versionName = null;
        try {
            // Any failure of the package lookup is swallowed, leaving the version null so it
            // becomes "Unknown" below.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(versionName))
            versionName = "Unknown";
        sb.append(versionName).append("(Android ");
        String androidVesion = Build.VERSION.RELEASE;
        if (TextUtils.isEmpty(androidVesion))
            androidVesion = "Unknown";
        sb.append(androidVesion).append(")");

        return sb.toString();
    }
}
