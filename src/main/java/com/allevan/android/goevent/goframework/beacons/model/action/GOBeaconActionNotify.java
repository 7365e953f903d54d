/*
 * Beacon action that posts a notification. It validates by using the inline title and message if
 * both are non-empty. Otherwise it loads both from the text manager by htmlContentId and strips
 * HTML to plain text. The notification id combines the caller's uniqueId and this action's id.
 */
package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

public class GOBeaconActionNotify extends GOAbstractBeaconAction {

    @SerializedName("id")
    protected String actionId;
    @SerializedName("title")
    protected String title;
    @SerializedName("message")
    protected String message;
    @SerializedName("html_content_id")
    private Integer htmlContentId;

    @Override
    public void launch(Context context, String uniqueId) {
        // With uniqueId "r1" and actionId "a7", the id is "r1_a7". No URL is passed.
        BeaconNotificationPayload notificationPayload = new BeaconNotificationPayload(uniqueId + "_" + actionId, title, message, null);
        BeaconNotificationBuilder notification = new BeaconNotificationBuilder(notificationPayload);

        GONotificationManager.from(context).notify(notification);
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        boolean valid = false;

        // Inline text wins only when title and message are both non-empty. If only one is set, the
        // HTML content replaces both.
        if (title != null && message != null && !title.isEmpty() && !message.isEmpty()) {
            //All good
            valid = true;
        }
        else if (htmlContentId == null) {
            // With no inline text and no content id, there is nothing to show.
            Log.e(GOAbstractBeaconAction.class.getSimpleName(), "Action is invalid; Parent trigger will be ignored");
        }
        else {
            // Fetches two strings for the same content id with selectors 5 and 4, and turns each
            // from HTML into plain text.
            String newTitle = Html.fromHtml(GOTextManager.from(context).getString(htmlContentId, 5, context)).toString();
            String newMessage = Html.fromHtml(GOTextManager.from(context).getString(htmlContentId, 4, context)).toString();

            // Only the title is required; an empty message is still accepted.
            if (newTitle.isEmpty()) {
                Log.e(GOAbstractBeaconAction.class.getSimpleName(), "Action is invalid; We at least need a title; Parent trigger will be ignored");
            } else {
                this.title = newTitle;
                this.message = newMessage;
                valid = true;
            }
        }

        return valid;
    }
}
