/*
 * Holds the id and show id of a reminder notification for the notification builder. The values are
 * set once in the constructor, and getMessage always returns null, so the payload carries no
 * message text.
 */
package com.allevan.android.goevent.goframework.notification.model.payload;

import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;

public class ReminderNotificationPayload implements AbsNotificationBuilder.NotificationPayload {

    private String id;
    private int showId;

    public ReminderNotificationPayload(String id, int showId) {
        this.id = id;
        this.showId = showId;
    }

    @Override
    public String getId() {
        return id;
    }

    public int getShowId() {
        return showId;
    }

    @Override
    public String getMessage() {
        return null;
    }

}
