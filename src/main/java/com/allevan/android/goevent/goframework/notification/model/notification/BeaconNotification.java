package com.allevan.android.goevent.goframework.notification.model.notification;

import com.google.gson.annotations.SerializedName;

/**
 * Notification raised from a beacon; its id is made unique by the creation timestamp.
 */
public class BeaconNotification extends AbsNotification {

    @SerializedName("message")
    private String body;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String buttonUrl;

    @SerializedName("id")
    private String notificationId;

    /**
     * Creates a notification from a beacon
     * We also enforce uniqueness of the id using the notification timestamp
     *
     * @param id the id for this notification
     * @param title the title, or promo text of this beacon
     * @param body the message of this beacon
     * @param buttonUrl the url in case of the button is clicked
     * @param isPersistent whether the notification is persisted
     */
    public BeaconNotification(String id, String title, String body, String buttonUrl, boolean isPersistent) {
        // Adding the timestamp suffix means two notifications for the same beacon id do not
        // collide; for example, "b1" becomes "b1_<timestamp>".
        notificationId = id + "_" + getTimestamp();
        this.title = title;
        this.body = body;
        this.buttonUrl = buttonUrl;
        this.isPersistent = isPersistent;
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
        return body;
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
        // Type 1 means the notification carries a button URL.
        return 1;
    }
}
