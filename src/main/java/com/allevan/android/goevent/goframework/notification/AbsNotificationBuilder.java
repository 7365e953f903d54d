package com.allevan.android.goevent.goframework.notification;

import android.content.Context;

import com.google.gson.GsonBuilder;

/**
 * Turns a payload (what a push message, an alarm or a beacon gives) into a notification, handed
 * to the listener when built. GONotificationManager builds synchronously while the app is in the
 * background and asynchronously while an activity is shown.
 *
 * @param <T> the payload type this builder reads
 */
public abstract class AbsNotificationBuilder<T extends AbsNotificationBuilder.NotificationPayload> {

    /**
     * The data a notification is built from.
     */
    public interface NotificationPayload {
        String getId();
        String getMessage();
    }

    protected T payload;

    /**
     * Kept in a protected field so subclasses read it directly when they build.
     */
    public AbsNotificationBuilder(T payload) {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }

    /**
     * Builds the notification on the calling thread and ends with exactly one listener call.
     */
    public abstract void buildNotification(Context context, NotificationBuildListener listener);

    /**
     * Same as buildNotification, but work that may take long (network) runs off the calling
     * thread.
     */
    public abstract void buildAsyncNotification(Context context, NotificationBuildListener listener);

    /**
     * A new GsonBuilder for the notification web services, whose dates are written as
     * "yyyy-MM-dd HH:mm:ss", as GONotificationManager stores them.
     */
    protected GsonBuilder getGsonBuilderInstance() {
        // A new builder on each call, so settings one caller adds never reach another.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
    }
}
