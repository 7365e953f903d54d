package com.allevan.android.goevent.goframework.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.util.Time;

import java.util.Locale;

/**
 * One playable item: a track of a playlist or a live stream. The extra URL is the link the item
 * was loaded from (playlist, radio or feed), and its session id ties the item to the screen that
 * asked for it. Durations are in milliseconds.
 */
public class GOAudioTrackItem implements Parcelable {

    private GOAudioConstants.AudioType audioType;
    private String extraURL;

    private long trackId;
    private String trackName;
    private String trackUrl;
    /**
     * Public, so it can be set without the setter; in milliseconds, 0 or less meaning unknown.
     */
    public long trackDuration;
    private String artistName;
    private String albumName;
    private String shareURL;

    private String albumImageURL;
    private String albumThumbnailURL;
    private String artistImageURL;
    private String artistThumbnailURL;

    public GOAudioTrackItem(GOAudioConstants.AudioType audioType, String extraURL) {
        this.audioType = audioType;
        this.extraURL = extraURL;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must be added to both at the
     * same place.
     */
    protected GOAudioTrackItem(Parcel in) {
        // The enum goes through Serializable; a null type reads back as null.
        audioType = (GOAudioConstants.AudioType) in.readSerializable();
        extraURL = in.readString();
        trackId = in.readLong();
        trackName = in.readString();
        trackUrl = in.readString();
        trackDuration = in.readLong();
        artistName = in.readString();
        albumName = in.readString();
        shareURL = in.readString();
        albumImageURL = in.readString();
        albumThumbnailURL = in.readString();
        artistImageURL = in.readString();
        artistThumbnailURL = in.readString();
    }

    /* Source */

    public GOAudioConstants.AudioType getAudioType() {
        return audioType;
    }

    public String getExtraURL() {
        return extraURL;
    }

    /**
     * The id of the session the item belongs to, computed from its extra URL: every item loaded
     * from the same link shares it.
     */
    public int getSessionId() {
        // Not stored: it follows the extra URL, which is only set by the constructors.
        return GOAudioUtils.getSessionID(extraURL);
    }

    /**
     * A live item is a continuous stream (radio) rather than a track.
     */
    public boolean isLiveItem() {
        // A null type counts as not live.
        return audioType != null && audioType.isRadio();
    }

    /* Track */

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    /**
     * The address the player streams: a media URL, or a URI for the Spotify player.
     */
    public String getTrackUrl() {
        return trackUrl;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    /**
     * The duration as shown to the user, "m:ss" (for example 215000 gives "3:35"); empty when
     * unknown.
     */
    public String getTrackDuration() {
        if (trackDuration <= 0) {
            return "";
        }
        // Integer division drops the part of a second: 215999 also shows "3:35".
        long seconds = trackDuration / Time.GD_SECOND;
        // Minutes are not capped, so an hour gives "60:00"; Locale.US keeps ASCII digits whatever
        // the device language.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public long getTrackDurationAsLong() {
        return trackDuration;
    }

    public void setTrackDuration(long trackDuration) {
        this.trackDuration = trackDuration;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getShareURL() {
        return shareURL;
    }

    public void setShareURL(String shareURL) {
        this.shareURL = shareURL;
    }

    /* Images */

    public String getAlbumImageURL() {
        return albumImageURL;
    }

    public void setAlbumImageURL(String albumImageURL) {
        this.albumImageURL = albumImageURL;
    }

    public String getAlbumThumbnailURL() {
        return albumThumbnailURL;
    }

    public void setAlbumThumbnailURL(String albumThumbnailURL) {
        this.albumThumbnailURL = albumThumbnailURL;
    }

    public String getArtistImageURL() {
        return artistImageURL;
    }

    public void setArtistImageURL(String artistImageURL) {
        this.artistImageURL = artistImageURL;
    }

    public String getArtistThumbnailURL() {
        return artistThumbnailURL;
    }

    public void setArtistThumbnailURL(String artistThumbnailURL) {
        this.artistThumbnailURL = artistThumbnailURL;
    }

    /**
     * The picture of the item: the album cover, else the artist picture.
     */
    public String getImageURL() {
        // Empty counts as missing; the result is null or empty when neither picture is set.
        return !TextUtils.isEmpty(albumImageURL) ? albumImageURL : artistImageURL;
    }

    /**
     * The small picture of the item: the album thumbnail, else the artist thumbnail, else the
     * picture itself.
     */
    public String getImageThumbnailURL() {
        if (!TextUtils.isEmpty(albumThumbnailURL)) {
            return albumThumbnailURL;
        }
        if (!TextUtils.isEmpty(artistThumbnailURL)) {
            return artistThumbnailURL;
        }
        // May still be null or empty when the item has no picture at all.
        return getImageURL();
    }

    /* Object */

    /**
     * Two items are the same when they come from the same link, with the same type, and stand for
     * the same track.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GOAudioTrackItem)) {
            return false;
        }
        GOAudioTrackItem other = (GOAudioTrackItem) o;
        // Names, artist, album, duration and images are left out: two loads of the same track are
        // equal even if their details differ.
        return audioType == other.audioType
                && trackId == other.trackId
                && TextUtils.equals(extraURL, other.extraURL)
                && TextUtils.equals(trackUrl, other.trackUrl);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal items hash alike.
        int result = audioType != null ? audioType.hashCode() : 0;
        result = 31 * result + (extraURL != null ? extraURL.hashCode() : 0);
        // Folds the 64-bit id into 32 bits, as Long.hashCode does.
        result = 31 * result + (int) (trackId ^ (trackId >>> 32));
        result = 31 * result + (trackUrl != null ? trackUrl.hashCode() : 0);
        return result;
    }

    /* Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor, field by field.
        dest.writeSerializable(audioType);
        dest.writeString(extraURL);
        dest.writeLong(trackId);
        dest.writeString(trackName);
        dest.writeString(trackUrl);
        dest.writeLong(trackDuration);
        dest.writeString(artistName);
        dest.writeString(albumName);
        dest.writeString(shareURL);
        dest.writeString(albumImageURL);
        dest.writeString(albumThumbnailURL);
        dest.writeString(artistImageURL);
        dest.writeString(artistThumbnailURL);
    }

    /**
     * Parcelable requires a public static field with this exact name.
     */
    public static final Parcelable.Creator<GOAudioTrackItem> CREATOR = new Parcelable.Creator<GOAudioTrackItem>() {
        @Override
        public GOAudioTrackItem createFromParcel(Parcel in) {
            return new GOAudioTrackItem(in);
        }

        @Override
        public GOAudioTrackItem[] newArray(int size) {
            return new GOAudioTrackItem[size];
        }
    };
}
