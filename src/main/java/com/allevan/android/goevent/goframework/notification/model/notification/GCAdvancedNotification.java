/*
 * Rich notification content parsed from the notification endpoint's JSON, and also passable
 * between Android components as a Parcelable. Gson fills the fields through the private
 * no-argument constructor, and the text accessors read only the first localized entry. Parceling
 * flattens the localized list to that single entry. A parcel round trip therefore keeps the link,
 * target, date, id and first texts, but drops any further localized entries.
 */
package com.allevan.android.goevent.goframework.notification.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class GCAdvancedNotification implements Parcelable {

    @SerializedName("golink")
    private String url;

    @SerializedName("target")
    private int target;

    @SerializedName("date")
    private Date date;

    @SerializedName("pk")
    private String notificationId;

    @SerializedName("pushtexti18n_set")
    private ArrayList<LocalizedContent> localizedContents;

    private GCAdvancedNotification() {}

    public String getURL() {
        return url;
    }

    public int getTarget() {
        return target;
    }

    public Date getDate() {
        return date;
    }

    public String getId() {
        return notificationId;
    }

    /**
     * Uses the first localized entry only and gives null when the list is empty; the two getters
     * below do the same.
     */
    public String getMessage() {
        return !localizedContents.isEmpty() ? localizedContents.get(0).getMessage() : null;
    }

    public String getExtraMessage() {
        return !localizedContents.isEmpty() ? localizedContents.get(0).getExtraMessage() : null;
    }

    public String getButtonLabel() {
        return !localizedContents.isEmpty() ? localizedContents.get(0).getButtonLabel() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven values in a fixed order that the Parcel constructor reads back in the same
     * order, so changing one side alone shifts every later value. The date must be non-null here,
     * because its milliseconds are written as a long.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getURL());
        dest.writeInt(getTarget());
        dest.writeLong(getDate().getTime());
        dest.writeString(getId());
        dest.writeString(getMessage());
        dest.writeString(getExtraMessage());
        dest.writeString(getButtonLabel());
    }

    public static final Parcelable.Creator<GCAdvancedNotification> CREATOR
            = new Parcelable.Creator<GCAdvancedNotification>() {
        @Override
        public GCAdvancedNotification createFromParcel(Parcel in) {
            return new GCAdvancedNotification(in);
        }

        @Override
        public GCAdvancedNotification[] newArray(int size) {
            return new GCAdvancedNotification[size];
        }
    };

    private GCAdvancedNotification(Parcel in) {
        this.url = in.readString();
        this.target = in.readInt();
        this.date = new Date(in.readLong());
        this.notificationId = in.readString();
        // Java evaluates arguments left to right, so message, extra message and button label are
        // read in the order writeToParcel wrote them.
        LocalizedContent content = new LocalizedContent(in.readString(), in.readString(), in.readString());
        this.localizedContents = new ArrayList<>();
        localizedContents.add(content);
    }

    /**
     * One entry of the pushtexti18n_set array: message, extra message and button label.
     */
    public class LocalizedContent {
        @SerializedName("message")
        private String message;

        @SerializedName("extra_message")
        private String extraMessage;

        @SerializedName("button_label")
        private String buttonLabel;

        public LocalizedContent(String message, String extraMessage, String buttonLabel) {
            this.message = message;
            this.extraMessage = extraMessage;
            this.buttonLabel = buttonLabel;
        }

        public String getMessage() {
            return message;
        }

        public String getExtraMessage() {
            return extraMessage;
        }

        public String getButtonLabel() {
            return buttonLabel;
        }
    }
}
