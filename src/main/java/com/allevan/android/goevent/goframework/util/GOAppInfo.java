/*
 * Gathers what the application reports about itself: its label and version from the package
 * manager, the versions of its schedule, images and maps, and its store addresses. One shared
 * INSTANCE serves all callers. The methods keep no state and read everything through the context
 * passed to each call. When the package lookup fails, the version getters fall back to the
 * build-time version name or to the caller's default code.
 */
package com.allevan.android.goevent.goframework.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.allevan.android.goevent.BuildConfig;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;

/**
 * What the application tells of itself: its name, versions, the versions of its data and its
 * store address.
 */
public final class GOAppInfo {

    public static final GOAppInfo INSTANCE = new GOAppInfo();

    private GOAppInfo() {
    }

    public String getProjectName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getProjectVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A null info means the package lookup threw NameNotFoundException, so the build-time
        // version name is shown instead.
        return info != null ? info.versionName : BuildConfig.VERSION_NAME;
    }

    public int getApplicationVersionCode(Context context, int defaultValue) {
        PackageInfo info = getPackageInfo(context);
        // The caller picks the fallback, so a failed lookup can be told apart from a real code,
        // for example by passing -1.
        return info != null ? info.versionCode : defaultValue;
    }

    /** The version of the goevent framework that the application is built on. */
    public String getProductVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public String getScheduleVersion(Context context) {
        return String.valueOf(GOUpdateService.getCurrentDatabaseVersion(context));
    }

    public String getImagesVersion(Context context) {
        return String.valueOf(GOUpdateService.getCurrentImagesVersion(context));
    }

    public String getMapVersion(Context context) {
        return GOMapManager.from(context).getMapInfoString();
    }

    /** Versions of the schedule, the images and the maps, as HTML lines. */
    public String getDataVersion(Context context) {
        // The result is HTML: schedule 12 and images 3 give "Schedule 12<br />Images 3<br />"
        // followed by the map credits text, so callers must render it as HTML for the line breaks
        // to show.
        return "Schedule " + getScheduleVersion(context) + "<br />Images " + getImagesVersion(context)
                + "<br />" + GOMapManager.from(context).getMapInfoForCredits();
    }

    public String getApplicationUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /** The store address on the web when web is true, else the store app's address. */
    public String getApplicationUrl(Context context, boolean web) {
        return web ? getApplicationUrl(context) : getApplicationMarketAppUrl(context);
    }

    public String getApplicationMarketAppUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public boolean hasPermissionToLocation(Activity activity) {
        // Only fine location is checked, so a user who granted coarse location alone gets false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for no extra package details. The version name and code are always
            // filled in.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
