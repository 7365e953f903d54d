package com.allevan.android.goevent.goframework.notification.model.notification;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A notification shown to the user and stored by GONotificationManager (as JSON, through
 * NotificationAdapter). It keeps the time it was made and whether it was read; persistent ones
 * are listed in the notifications list.
 */
public abstract class AbsNotification {

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("persistent")
    protected boolean isPersistent;

    @SerializedName("unread")
    private boolean unread;

    /**
     * These are defaults for a new notification; values read back from stored JSON replace them
     * when present.
     */
    protected AbsNotification() {
        timestamp = System.currentTimeMillis();
        unread = true;
    }

    public abstract String getId();

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getButtonUrl();

    public abstract String getButtonLabel();

    /**
     * 0 plain text, 1 with a content to open.
     */
    public abstract int getType();

    /**
     * Who sent the notification, for the metrics; notifications made on the device say "local".
     */
    public String getProvider() {
        return "local";
    }

    /**
     * Creation time, in milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isPersistent() {
        return isPersistent;
    }

    /**
     * Only persistent notifications are listed in the notifications list.
     */
    public boolean shouldAppearInList() {
        // This returns the same value as isPersistent; a subclass can override it to list a
        // notification apart from its persistence.
        return isPersistent;
    }

    /**
     * True when opening it shows something: a body or a link.
     */
    public boolean isRich() {
        // Null and empty both count as absent, so a notification with only a title is not rich.
        return !TextUtils.isEmpty(getBody()) || !TextUtils.isEmpty(getButtonUrl());
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * This is one way only: nothing in this class sets unread back to true.
     */
    public void readNotification() {
        unread = false;
    }
}
