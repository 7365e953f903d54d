/*
 * A reminder notification that is never persisted. The reminder text is its title and an internal
 * link is its button URL; it has no body or button label, and its type is 0.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import com.google.gson.annotations.SerializedName;

public class ReminderNotification extends AbsNotification {

    @SerializedName("id")
    private String notificationId;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String buttonUrl;

    public ReminderNotification(String id, String title, String buttonUrl) {
        this.notificationId = id;
        this.title = title;
        this.buttonUrl = buttonUrl;
        this.isPersistent = false;
    }

    @Override
    public String getId() {
        return notificationId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getButtonUrl() {
        return buttonUrl;
    }

    @Override
    public String getButtonLabel() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }
}
