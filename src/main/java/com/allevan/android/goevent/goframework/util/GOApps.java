/*
 * Lists package names of known Twitter clients, Facebook and music apps, and checks through
 * PackageManager whether a given package is installed. The Twitter names are also gathered into a
 * fixed, read-only list.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GOApps {

    /**
     * Built at class load by createTwitterAppList. The String constants it reads are compile-time
     * constants, so their values are inlined even though they are declared below this field.
     */
    public static final List<String> TWITTER_APPS = createTwitterAppList();

    public static final String PLUME_PREMIUM = "com.levelup.touiteurpremium";
    public static final String PLUME = "com.levelup.touiteur";
    public static final String SEESMIC = "com.seesmic";
    public static final String TWEET_DECK = "com.thedeck.android.app";
    public static final String TWEET_CASTER = "com.handmark.tweetcaster";
    public static final String TWIDROID = "com.twidroid";
    public static final String TWITTER = "com.twitter.android";
    public static final String FALCON_PRO = "com.jv.falcon.pro";
    public static final String CARBON = "com.dotsandlines.carbon";
    public static final String TALON = "com.klinker.android.twitter";

    public static final String FACEBOOK = "com.facebook.katana";
    
    public static final String RDIO = "com.rdio.android.ui";
    public static final String SPOTIFY = "com.spotify.music";
    public static final String APPLEMUSIC = "com.apple.android.music";


    private GOApps() {}

    /**
     * The list is wrapped unmodifiable, so any add or remove on TWITTER_APPS throws
     * UnsupportedOperationException. Order follows the add calls.
     */
    private static List<String> createTwitterAppList() {
        List<String> appList = new ArrayList<String>();
        appList.add(PLUME);
        appList.add(PLUME_PREMIUM);
        appList.add(SEESMIC);
        appList.add(TWEET_DECK);
        appList.add(TWEET_CASTER);
        appList.add(TWIDROID);
        appList.add(TWITTER);
        appList.add(FALCON_PRO);
        appList.add(CARBON);
        appList.add(TALON);
        return Collections.unmodifiableList(appList);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package that is not installed, and
     * that is mapped to false. Flags 0 request no extra metadata. The context must be non-null.
     */
    public static boolean isAppInstalled(Context context, String packagename){
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packagename, 0);
            return info != null;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
