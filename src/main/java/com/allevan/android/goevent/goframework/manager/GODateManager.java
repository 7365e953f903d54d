/*
 * Finds the festival days and the actual time span of each day's shows from the Shows table,
 * limited to the start and end dates held by GOConfigManager, and maps timestamps onto those days.
 * The unfiltered list is cached in the shared instance, and the lookup methods read that cache.
 * Every instance method is synchronized, so concurrent first calls run one query, and flush drops
 * the cache so the next call queries again. BackgroundDatesLoader runs the query on an AsyncTask
 * and hands the result to its listeners.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GODateManager implements GOManager {

    private static GODateManager instance;
    public static GODateManager from(Context context) {
        if (instance == null) {
            instance = new GODateManager(context);
        }

        return instance;
    }

    /**
     * Null until the first unfiltered getDates call. After that, the same list object is returned
     * to every caller until flush.
     */
    private List<DateInfo> cachedDates = null;
    private Context context;

    private GODateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized List<DateInfo> getDates() {
        return getDates(null);
    }

    /**
     * Only the unfiltered result is cached. Each call with a formatter runs a fresh query and
     * returns a new list.
     */
    public synchronized List<DateInfo> getDates(final DateTagFormatter tagFormatter) {
        if (tagFormatter == null) {
            if (cachedDates == null) {
                cachedDates = queryDates(null);
            }

            return cachedDates;
        } else {
            return queryDates(tagFormatter);
        }
    }

    private List<DateInfo> queryDates(final DateTagFormatter tagFormatter) {

        final List<DateInfo> result = new ArrayList<DateInfo>();

        final String configurationStartDate = GOConfigManager.from(context).getString("general_date_start");
        final String configurationEndDate = GOConfigManager.from(context).getString("general_date_end");

        // If either configured bound is missing, no query runs and an empty list (not null) is
        // returned. A null cursor below has the same result.
        if (TextUtils.isEmpty(configurationStartDate) || TextUtils.isEmpty(configurationEndDate)) {
            return result;
        }

        final SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();

        // Returns one row per ref_date. SQLite's datetime(date, time) combines each show's date
        // and time, so MaxDatetime can fall on the next calendar day for late shows.
        // ##TAG_FILTER## marks where a formatter inserts extra conditions; without a formatter the
        // placeholder is removed.
        String sql = String.format(Locale.US,
                "SELECT " +
                        "Shows.ref_date AS RefDate, " +
                        "MIN(datetime(Shows.date_start, Shows.time_start)) AS MinDatetime, " +
                        "MAX(datetime(Shows.date_end, Shows.time_end)) AS MaxDatetime " +
                "FROM Shows " +
                "WHERE Shows.ref_date >= DATE('%1$s') " +
                    "AND Shows.ref_date <= DATE('%2$s') ##TAG_FILTER## " +
                "GROUP BY Shows.ref_date " +
                "ORDER BY Shows.ref_date ASC",
                configurationStartDate,
                configurationEndDate
        );

        if (tagFormatter != null) {
            sql = tagFormatter.replaceTagFilterInDateManagerRequest(sql);
        } else if (sql.contains("##TAG_FILTER##")) {
            sql = sql.replaceAll("##TAG_FILTER##", "");
        }

        final Cursor c = GCSQLiteUtils.rawQuery(db, sql);
        if (c == null) {
            return result;
        }

        if (c.moveToFirst()) {
            do {
                final DateInfo date = new DateInfo();

                date.date = GCCursor.getDate(c, "RefDate");
                date.startDateTime = GCCursor.getDatetime(c, "MinDatetime");
                date.endDateTime = GCCursor.getDatetime(c, "MaxDatetime");

                result.add(date);
            } while (c.moveToNext());
        }

        c.close();
        return result;
    }

    public synchronized Date computeRealDate(Date dateTime) {
        final List<DateInfo> dates = getDates();

        // Days are in ascending order and the first match wins. Example: if day one has shows
        // until 02:00 the next morning, 01:30 that morning is inside day one's range, so day one
        // is returned before day two is checked. null means the time belongs to no festival day.
        for (final DateInfo date : dates) {
            // Same calendar day
            if (GCDateUtils.isSameDay(date.date, dateTime) ||
                    // Or within the day's show time range
                    (date.startDateTime != null && date.endDateTime != null &&
                            dateTime.getTime() >= date.startDateTime.getTime() &&
                            dateTime.getTime() <= date.endDateTime.getTime())) {

                return date.date;
            }
        }

        return null;
    }

    public synchronized Date getClosestDate(final Date now) {
        return getClosestDate(now, getDates());
    }

    /**
     * Returns the day that contains now, or else the first later day. A day counts as later when
     * its first show starts after now, or, when it has no start time, when its date is after now.
     * Before the first day, the first day is returned; once now is past every day, the result is
     * null.
     */
    public synchronized Date getClosestDate(final Date now, final List<DateInfo> dates) {

        for (final DateInfo date : dates) {
            // Same calendar day
            if (GCDateUtils.isSameDay(date.date, now) ||
                    // Or within the day's show time range
                    (date.startDateTime != null && date.endDateTime != null &&
                            now.getTime() >= date.startDateTime.getTime() &&
                            now.getTime() <= date.endDateTime.getTime())) {

                return date.date;
            }

            if (date.startDateTime != null && now.getTime() < date.startDateTime.getTime()) {
                return date.date;
            }

            if (date.startDateTime == null && now.getTime() < date.date.getTime()) {
                return date.date;
            }
        }

        return null;
    }

    public synchronized Date getGeneralRealDateStart() {
        final List<DateInfo> dates = getDates();
        if (dates != null && dates.size() > 0) {
            return dates.get(0).date;
        }
        return null;
    }

    public synchronized Date getGeneralRealDateTimeEnd() {
        final List<DateInfo> dates = getDates();
        // Uses the latest show end of the last day when known. Otherwise it falls back to the
        // configured end date plus one day.
        if (dates != null && dates.size() > 0 && dates.get(dates.size() - 1).endDateTime != null) {
            return dates.get(dates.size() - 1).endDateTime;
        }

        final String dateEndString = GOConfigManager.from(context).getString("general_date_end");
        Date date = GCSQLiteUtils.dateFromSQLiteDate(dateEndString);
        date = GCDateUtils.dateByAddingDays(date, 1L);
        return date;
    }

    @Override
    public synchronized void flush(Context context) {
        if (cachedDates != null) {
            cachedDates = null;
        }
    }

    /**
     * doInBackground runs on a worker thread, and onPostExecute delivers the result to each
     * listener on the main thread. A listener added after delivery is never called.
     */
    public static class BackgroundDatesLoader extends AsyncTask<Void, Void, List<DateInfo>> {

        public interface DateLoaderListener {
            void onDatesLoaded(final List<DateInfo> dates);
        }

        private final GODateManager dateManager;
        private final DateTagFormatter formatter;

        private final ArrayList<DateLoaderListener> listeners = new ArrayList<DateLoaderListener>();

        public BackgroundDatesLoader(final Context context, final DateLoaderListener dateLoaderListener) {
            this(context, null, dateLoaderListener);
        }

        public BackgroundDatesLoader(final Context context, final DateTagFormatter tagFormatter, final DateLoaderListener dateLoaderListener) {
            dateManager = GODateManager.from(context);
            formatter = tagFormatter;
            listeners.add(dateLoaderListener);
        }

        public void addDateLoaderListener(final DateLoaderListener dateLoaderListener) {
            listeners.add(dateLoaderListener);
        }

        @Override
        protected List<DateInfo> doInBackground(Void... params) {
            // With no formatter this fills or reuses the shared cache, so the listeners receive
            // the same list object that other callers hold.
            return dateManager.getDates(formatter);
        }

        @Override
        protected void onPostExecute(List<DateInfo> dateInfos) {
            super.onPostExecute(dateInfos);

            for (final DateLoaderListener listener : listeners) {
                listener.onDatesLoaded(dateInfos);
            }
        }

    }
}
