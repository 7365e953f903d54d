/*
 * Builds a reminder for a show stored in the local SQLite database. It reads the show's title,
 * object type, id and start date and time, turns the type and id into an internal link, and asks
 * GOAlertManager for a message about the time left before the start. Missing data, a start in the
 * past or an empty message each report a failure to the listener. The whole build runs
 * synchronously on the calling thread.
 */
package com.allevan.android.goevent.goframework.notification;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.notification.model.notification.ReminderNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.ReminderNotificationPayload;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Date;
import java.util.Locale;

public class ReminderNotificationBuilder extends AbsNotificationBuilder<ReminderNotificationPayload> {

    public ReminderNotificationBuilder(ReminderNotificationPayload payload) {
        super(payload);
    }

    @Override
    public void buildNotification(Context context, NotificationBuildListener listener) {
        // The show id is formatted with %1$d, so the payload's show id must be an integral value.
        // Locale.US keeps the digits ASCII whatever the device locale.
        String sql = String.format(Locale.US,
                "SELECT ShowsExtended.object_type          AS ObjectType, ShowsExtended.object_id            AS Id, ShowsExtended.object_title                AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.date_start           AS DateStart, ShowsExtended.time_start           AS TimeStart FROM ShowsExtended WHERE ShowsExtended._id = %1$d",
                payload.getShowId());

        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(), sql);

        String internalUrl = null;
        String title = null;
        Date beginning = null;

        if (cursor != null) {
            // Only the first row is read. An empty result leaves the title, link and start null,
            // which ends in the database failure below.
            if (cursor.moveToFirst()) {
                title = GCCursor.getString(cursor, "Title");
                int id = GCCursor.getInt(cursor, "Id");
                int type = GCCursor.getInt(cursor, "ObjectType");
                Date date = GCCursor.getDate(cursor, "DateStart");
                Date time = GCCursor.getTime(cursor, "TimeStart");

                // The start is combined from separate date and time columns. If either is null,
                // beginning stays null and the build fails.
                if (date != null && time != null) {
                    beginning = GCDateUtils.datetimeWithDateAndTime(date, time);
                }
                internalUrl = buildInternalUrl(id, type);
            }

            cursor.close();
        }

        // All three values are required. An object type other than 0, 2 or 4 gives a null link,
        // which also lands in the database failure branch.
        if (!TextUtils.isEmpty(internalUrl) && !TextUtils.isEmpty(title) && beginning != null) {

            // Milliseconds until the start. For example, a show starting at 18:00 checked at 17:30
            // gives 1,800,000, which is passed on to build the message text.
            long diff = beginning.getTime() - System.currentTimeMillis();

            if (diff <= 0) {
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Trying to remind for a past event; Maybe system time is set to a wrong value?"));
                return;
            }

            String body = GOAlertManager.getMessageAlertTimeBefore(context, title, diff);
            if (TextUtils.isEmpty(body)) {
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("could not build message for this reminder"));
                return;
            }

            listener.onNotificationBuildSuccess(new ReminderNotification(payload.getId(), body, internalUrl));
        } else {
            listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Error fetching item from db"));
        }
    }

    /**
     * does the same as {@link #buildNotification(Context, NotificationBuildListener)}
     * @param context
     * @param listener a listener callback
     */
    @Override
    public void buildAsyncNotification(Context context, NotificationBuildListener listener) {
        // Runs the same database query on the calling thread, so the listener has been called by
        // the time this returns.
        buildNotification(context, listener);
    }

    private String buildInternalUrl(int id, int type) {
        // object types: 0 event, 2 artist, 4 venue
        switch (type) {
            case 0:
                return "internal://event/" + id;
            case 2:
                return "internal://artist/" + id;
            case 4:
                return "internal://venue/" + id;
        }
        return null;
    }
}
