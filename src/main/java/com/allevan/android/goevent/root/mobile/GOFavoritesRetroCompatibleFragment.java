/*
 * Builds the query that lists the user's favorite shows for the favorites screen, reading the show
 * ids from GOFavoriteManager and joining each show to its venue. It returns a cursor loader over
 * that query, or null when the fragment is not attached to an activity.
 */
package com.allevan.android.goevent.root.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;

import java.util.Locale;

public class GOFavoritesRetroCompatibleFragment extends GOFavoritesFragment {
    @Override
    public Loader<Cursor> onCreateLoader (int id, Bundle args) {
        if(getActivity() != null) {
            // The favorite ids are joined with ", " into the IN list. Locale.US keeps the
            // formatting independent of the device locale. When time_end is NULL, the end is taken
            // as start plus 75 minutes: a 23:00 start gives TimeEnd 00:15, and DATE(DATETIME(...))
            // moves DateEnd to the following day. Rows are sorted by ref_date, then by date_start
            // (or ref_date when date_start is NULL), then by start time, then by title.
            String query = String.format(Locale.US,
                    "SELECT ShowsExtended._id AS Id, ShowsExtended.object_type AS ObjectType, ShowsExtended.object_id AS ObjectId, " +
                            "ShowsExtended.ref_date AS ShowDateStart, ShowsExtended.date_start AS DateStart, " +
                            "ShowsExtended.time_start AS TimeStart, " +
                            "CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd, " +
                            "CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, " +
                            "ShowsExtended.object_title AS Title, Venues.title AS Subtitle, " +
                            "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                            "ShowsExtended.tags AS Tags, 1 AS TagType " +
                            "FROM ShowsExtended, Venues " +
                            "WHERE ShowsExtended._id IN (%1$s) " +
                            "AND ShowsExtended.venue_id = Venues._id " +
                            "ORDER BY ShowDateStart ASC, " +
                            "CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, " +
                            "TimeStart ASC, " +
                            "Title ASC",
                    TextUtils.join(", ", GOFavoriteManager.from(getContext()).getShows()));

            // The null argument means the query passes no bind arguments, since the ids are
            // already written into the SQL text.
            return new GOSQLiteCursorLoader(getContext(), query, null);
        }

        // Returned only when the fragment has no activity, so no loader is created in that case.
        return null;
    }
}
