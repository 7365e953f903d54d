package com.allevan.android.goevent.goframework.notification.model.payload;

import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.notification.AbsNotificationBuilder;

/**
 * What a push message from the backend carries: the alert id, its message and its type (0 plain
 * text, 1 rich content to fetch from the alert web service).
 */
public class GCNotificationPayload implements AbsNotificationBuilder.NotificationPayload {

    /**
     * Keys of the push message data.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TYPE = "type";

    private String id;
    private String message;
    private int type;

    public GCNotificationPayload(String id, String message, int type) {
        this.id = id;
        this.message = message;
        this.type = type;
    }

    /**
     * Reads the push message data; a missing or unreadable type counts as plain text (0).
     */
    public static GCNotificationPayload fromMessageData(Bundle data) {
        // Plain text unless the data carries a type that parses as a number.
        int type = 0;
        String typeString = data.getString(KEY_TYPE);
        if (!TextUtils.isEmpty(typeString)) {
            try {
                // The value is trimmed so " 1 " reads as 1; "1.0" or any other non-integer throws
                // and falls back to 0.
                type = Integer.parseInt(typeString.trim());
            } catch (NumberFormatException e) {
                type = 0;
            }
        }
        // Id and message are null when their keys are absent; they are passed on unchecked.
        return new GCNotificationPayload(data.getString(KEY_ID), data.getString(KEY_MESSAGE), type);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }
}
