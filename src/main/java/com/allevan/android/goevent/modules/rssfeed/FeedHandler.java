package com.allevan.android.goevent.modules.rssfeed;

import android.content.ContentResolver;

import com.allevan.android.goevent.gcframework.util.GCHandlerException;

import java.io.InputStream;

/**
 * Parses one downloaded feed and stores its items through the content resolver. RssService fetches
 * getUrl() and hands the response body to parseAndApply.
 */
public abstract class FeedHandler {

    /**
     * Parses the feed and stores its items.
     *
     * @return the count returned by the bulk insert, reported to the list as new items
     */
    public abstract int parseAndApply(InputStream is, ContentResolver contentResolver) throws GCHandlerException;

    /**
     * The URL of the feed. Its hash is also the rss_type of the stored items.
     */
    public abstract String getUrl();
}
