/*
 * Notification from the push backend that is either plain, carrying only a title, or rich. A rich
 * one takes its title, body, button label and URL from an attached GCAdvancedNotification. Whether
 * that rich content is present decides both the texts returned and the type: 1 with it, 0 without.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import com.google.gson.annotations.SerializedName;

public class GCNotification extends AbsNotification {

    @SerializedName("id")
    private String notificationId;

    @SerializedName("title")
    private String title;

    @SerializedName("advanced_notification")
    private GCAdvancedNotification advancedNotification;

    /**
     * Static, so Gson leaves it out of the JSON, and every instance reports the same provider
     * name.
     */
    private static String providerName = "gomanager";

    /**
     * Used when Gson creates the object by reflection, so notifications created this way start as
     * persistent.
     */
    private GCNotification() {
        this.isPersistent = true;
    }

    public GCNotification(String id, String title, GCAdvancedNotification advancedNotification, boolean isPersistent) {
        notificationId = id;
        this.title = title;
        this.advancedNotification = advancedNotification;
        this.isPersistent = isPersistent;
    }

    /**
     * Create a new notification without rich content
     * @param id the id from the backend
     * @param message the title or notification message
     * @param isPersistent whether the notification is persisted
     */
    public GCNotification(String id, String message, boolean isPersistent) {
        this(id, message, null, isPersistent);
    }

    @Override
    public String getId() {
        return notificationId;
    }

    @Override
    public String getTitle() {
        // The rich message replaces the plain title when rich content is present.
        return advancedNotification != null ? advancedNotification.getMessage() : title;
    }

    @Override
    public String getBody() {
        return advancedNotification != null ? advancedNotification.getExtraMessage() : null;
    }

    @Override
    public String getButtonLabel() {
        return advancedNotification != null ? advancedNotification.getButtonLabel() : null;
    }

    @Override
    public String getButtonUrl() {
        return advancedNotification != null ? advancedNotification.getURL() : null;
    }

    @Override
    public int getType() {
        return advancedNotification != null ? 1 : 0;
    }

    @Override
    public String getProvider() {
        return providerName;
    }
}
