/*
 * Notify action that also puts a URL in the notification payload. It is valid only when the URL is
 * non-empty and the parent's title and message validation passes.
 */
package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

public class GOBeaconActionOpenURL extends GOBeaconActionNotify {
    @SerializedName("url")
    private String url;

    @Override
    public void launch(Context context, String uniqueId) {
        // Uses the same id scheme as the parent, "uniqueId_actionId", and adds the url.
        BeaconNotificationPayload notificationPayload = new BeaconNotificationPayload(uniqueId + "_" + actionId, title, message, url);
        BeaconNotificationBuilder notification = new BeaconNotificationBuilder(notificationPayload);

        GONotificationManager.from(context).notify(notification);
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // Short-circuit order means the parent validation, which may load text and overwrite title
        // and message, runs only when a URL is present.
        return url != null && !url.isEmpty() && super.tryToMakeValid(context);
    }
}
