package com.allevan.android.goevent.goframework.notification.model.payload;

import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;

/**
 * What a beacon action notifies: a title, a message and, for an "open URL" action, the URL.
 */
public class BeaconNotificationPayload implements AbsNotificationBuilder.NotificationPayload {

    /**
     * No setters, so a payload never changes after it is built.
     */
    private String id;
    private String title;
    private String message;
    private String url;

    /**
     * @param url null when the notification opens nothing
     */
    public BeaconNotificationPayload(String id, String title, String message, String url) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.url = url;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
