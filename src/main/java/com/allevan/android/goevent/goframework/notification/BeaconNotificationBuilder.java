package com.allevan.android.goevent.goframework.notification;

import android.content.Context;

import com.allevan.android.goevent.goframework.notification.model.notification.BeaconNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

/**
 * Builds the notification of a beacon action from its payload; nothing to fetch, so both ways
 * build at once. Beacon notifications are kept in the notifications list.
 */
public class BeaconNotificationBuilder extends AbsNotificationBuilder<BeaconNotificationPayload> {

    public BeaconNotificationBuilder(BeaconNotificationPayload payload) {
        super(payload);
    }

    @Override
    public void buildNotification(Context context, NotificationBuildListener listener) {
        // This always succeeds, and only a null payload field passes through unchanged, such as
        // the url of a notification that opens nothing.
        listener.onNotificationBuildSuccess(new BeaconNotification(payload.getId(), payload.getTitle(), payload.getMessage(), payload.getUrl(), true));
    }

    /**
     * does the same as {@link #buildNotification(Context, NotificationBuildListener)}
     */
    @Override
    public void buildAsyncNotification(Context context, NotificationBuildListener listener) {
        // With nothing to fetch, the listener is still called on the caller's thread, before this
        // method returns.
        buildNotification(context, listener);
    }
}
