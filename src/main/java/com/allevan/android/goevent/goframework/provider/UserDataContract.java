package com.allevan.android.goevent.goframework.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Field and table name constants for
 * {@link com.allevan.android.goevent.goframework.provider.UserDataProvider}.
 */
public class UserDataContract {

    /**
     * Every CONTENT_URI below sits under this authority: markers, favorite_actions,
     * recommendations and recommendationsfroms.
     */
    public static final String CONTENT_AUTHORITY = "com.allevan.summertime.userdata";
    private static final Uri baseUri = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * URIs for the Markers table served by UserDataProvider.
     */
    public static class Markers implements BaseColumns {
        /**
         * Fully qualified URI for "marker" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("markers").build();

        /**
         * Build {@link Uri} for requested {@link Markers#_ID}.
         */
        public static Uri buildMarkerUri(long markerId) {
            // Negative ids yield null instead of a URI.
            if (markerId < 0)
                return null;
            else
                return ContentUris.withAppendedId(CONTENT_URI, markerId);
        }
    }

    /**
     * URI for the FavoriteActions table: each add or removal of a favorite, kept until it is sent
     * to the account server.
     */
    public static class FavoriteActions implements BaseColumns {
        /**
         * Fully qualified URI for "favorite action" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("favorite_actions").build();
    }

    /**
     * URIs for the Recommendations table: the music recommender's results.
     */
    public static class Recommendations {
        /**
         * Fully qualified URI for "recommendation" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("recommendations").build();

        /**
         * Build {@link Uri} for the requested recommendation row.
         */
        public static Uri buildRecommendationsUri(long recommendationId) {
            // Negative ids yield null.
            if (recommendationId < 0)
                return null;
            else
                return ContentUris.withAppendedId(CONTENT_URI, recommendationId);
        }
    }

    /**
     * URI for the RecommendationsFroms table: the sources that led to each recommendation.
     */
    public static class RecommendationsFroms implements BaseColumns {
        /**
         * Fully qualified URI for "recommendation origin" resources.
         */
        public static final Uri CONTENT_URI =
                baseUri.buildUpon().appendPath("recommendationsfroms").build();
    }
}
