package com.allevan.android.goevent.goframework.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Field and table name constants for
 * {@link com.allevan.android.goevent.goframework.provider.FeedProvider}.
 */
public class FeedContract {

    public static final String CONTENT_AUTHORITY = "com.allevan.summertime.feed";
    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * URIs and MIME type for the Tweets table served by FeedProvider.
     */
    public static class Tweets implements BaseColumns {
        /**
         * Fully qualified URI for "tweet" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("tweets").build();

        /**
         * MIME type used when requesting a directory of tweets.
         */
        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.goevent.twitter";

        /**
         * Build {@link Uri} for requested {@link Tweets#_ID}.
         */
        public static Uri buildTweetUri(long tweetId) {
            // Negative ids yield null instead of a URI.
            if (tweetId < 0)
                return null;
            else
                return ContentUris.withAppendedId(CONTENT_URI, tweetId);
        }
    }

    /**
     * URIs and MIME types for the Rss table served by FeedProvider.
     */
    public static class Rss implements BaseColumns {
        /**
         * Fully qualified URI for "RSS" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("rss").build();

        /**
         * MIME type used when requesting a directory of RSS entries.
         */
        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.goevent.rss";

        /**
         * MIME type used when requesting a specific Rss item.
         */
        public static final String CONTENT_ITEM_TYPE
                = "vnd.android.cursor.item/rss";

        /**
         * Build {@link Uri} for requested {@link Rss#_ID}.
         */
        public static Uri buildRssUri(long rssId) {
            // Negative ids yield null.
            if (rssId < 0)
                return null;
            else
                return ContentUris.withAppendedId(CONTENT_URI, rssId);
        }
        
        /**
         * This builds .../rss/type/<type>.
         */
        public static Uri buildRssUriForType(int rssType) {
            return CONTENT_URI.buildUpon()
               .appendPath("type")
               .appendPath(Integer.toString(rssType))
               .build();
        }
    }
}
