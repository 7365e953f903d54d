package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenueInterface;

import java.io.Serializable;

/**
 * A friend shown on the festival map. The friend keeps the id of its marker, so a friend picked
 * in the list finds its marker again. Friends are searched on the map like venues; only the friend
 * is serialized, because the marker is transient.
 */
public class FriendMarker implements SearchableVenueInterface, Serializable {

    /**
     * The marker is not serialized, so it is null in a deserialized copy. In such a copy only the
     * methods that read the friend can be used.
     */
    private final transient Marker marker;
    private Friend friend;

    private FriendMarker(Marker marker, Friend friend) {
        this.marker = marker;
        setFriend(friend);
    }

    public static FriendMarker create(Context context, GoogleMap map, Friend friend) {
        // The anchor at the bottom middle puts the pin's tip on the friend's position.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(friend.getPosition())
                .title(friend.getName())
                .anchor(0.5f, 1f));
        FriendMarker friendMarker = new FriendMarker(marker, friend);
        // The options above set neither z index nor icon, so this gives the marker its unselected
        // look.
        friendMarker.setSelected(false);
        return friendMarker;
    }

    public String getId() {
        return marker.getId();
    }

    public Marker getMarker() {
        return marker;
    }

    public Friend getFriend() {
        return friend;
    }

    /**
     * Takes the friend's newer data (name, position, last update) and moves the marker; the marker
     * and its id stay the same.
     */
    public void updateFriendInfos(Friend friend) {
        setFriend(friend);
        marker.setPosition(friend.getPosition());
        marker.setTitle(friend.getName());
    }

    /**
     * A selected friend is drawn above the venue pins, which sit at z 1 to 3.
     */
    public void setSelected(boolean selected) {
        marker.setZIndex(selected ? 5f : 4f);
        // Azure marks the selected friend, violet the others.
        marker.setIcon(BitmapDescriptorFactory.defaultMarker(selected ? BitmapDescriptorFactory.HUE_AZURE : BitmapDescriptorFactory.HUE_VIOLET));
    }

    private void setFriend(Friend friend) {
        this.friend = friend;
        // Every friend passed in gets the marker id. A newer friend object from a refreshed list
        // can then find this marker. friend must not be null.
        this.friend.setMarkerId(marker.getId());
    }

    // ---------------------------------------------------------------------------------------------
    // SearchableInterface
    // ---------------------------------------------------------------------------------------------

    /**
     * The friend's project id, which stays the same when the friends list is refreshed.
     */
    @Override
    public String getSearchableId() {
        return friend.getUpid();
    }

    @NonNull
    @Override
    public String getSearchableTitle() {
        // The search needs a non-null title, so a friend without a name gets an empty one.
        return friend.getName() != null ? friend.getName() : "";
    }

    @NonNull
    @Override
    public String getSearchableSubtitle() {
        return "";
    }

    @NonNull
    @Override
    public String getSearchableDescription() {
        return "";
    }

    @Override
    public int getSearchableSortOrder() {
        // Friends sort after venues.
        return Integer.MAX_VALUE;
    }

    /**
     * Type 1 marks a friend, as GoogleMapFragment.MarkerType.MARKER_FRIENDS.
     */
    @Override
    public int getSearchableType() {
        return 1;
    }

    @Override
    public Drawable getSearchableImage(Context context) {
        // There is no local image. The friend's picture comes only from getSearchableImageUrl.
        return null;
    }

    @Override
    public String getSearchableImageUrl() {
        return friend.getPicture();
    }

    @Override
    public LatLng getSearchableLatLng() {
        return friend.getPosition();
    }

    @Override
    public boolean getSearchableRateable() {
        return false;
    }

    @Override
    public Drawable getSearchableTagImage(Context context) {
        return null;
    }
}
