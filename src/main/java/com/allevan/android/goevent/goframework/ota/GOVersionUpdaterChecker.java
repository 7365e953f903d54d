package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public abstract class GOVersionUpdaterChecker extends GOAbstractUpdaterTask {

    private final String versionUrl;
    private final String key;

    /**
     * Both values stay -1 until check has run.
     */
    private int serverVersion = -1;
    private int localVersion = -1;

    /**
     * Default constructor.
     *
     * @param context          Application context.
     * @param versionFetchUrl  URL where the version file is available.
     * @param archiveFetchUrl  URL where the archive can be downloaded.
     * @param cacheKey         Cached resource key (version in shared preferences).
     */
    public GOVersionUpdaterChecker(Context context, String versionFetchUrl, String archiveFetchUrl,
                                   String cacheKey) {
        super(context, archiveFetchUrl);
        versionUrl = versionFetchUrl;
        key = cacheKey;
    }

    @Override
    protected boolean check() throws Exception {

        SharedPreferences preferences = mContext.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // When nothing is stored this is -1, so any server version of 0 or more counts as newer.
        int storedVersion = preferences.getInt(key, -1);
        InputStream urlStream = new URL(this.versionUrl).openStream();
        // The first line of the version file must be a plain integer. Anything else, including an
        // empty file, throws NumberFormatException.
        serverVersion = Integer.parseInt(new BufferedReader(new InputStreamReader(urlStream),
                                         BUFFER_SIZE).readLine());
        // localVersion is updated only after the server version has parsed.
        localVersion = storedVersion;

        // Only a strictly greater server version triggers a fetch.
        return serverVersion > localVersion;

    }

    protected int getServerVersion() {
        return serverVersion;
    }

    protected int getLocalVersion() {
        return localVersion;
    }

    protected String getKey() {
        return key;
    }

}
