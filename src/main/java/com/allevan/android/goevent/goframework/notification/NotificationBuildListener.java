/*
 * Callback through which notification builders report a build result: a finished AbsNotification
 * on success, or a NotificationException whose message gives the reason.
 */
package com.allevan.android.goevent.goframework.notification;

import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;

public interface NotificationBuildListener {

    void onNotificationBuildSuccess(AbsNotification notification);
    void onNotificationBuildFailure(NotificationException error);

    public class NotificationException extends Exception {
        public NotificationException(String detailMessage) {
            super(detailMessage);
        }
    }
}
