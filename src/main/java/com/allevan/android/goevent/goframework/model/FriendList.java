package com.allevan.android.goevent.goframework.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The friends' favourites as the account server sends them: whether the user shares their own
 * favourites ("1" or "0"), and each friend with their favourites.
 */
public class FriendList {
    /**
     * Kept as the server's string, "1" or "0", not a boolean.
     */
    @SerializedName("share_favorites")
    public String shareFavorites;

    @SerializedName("friends")
    public List<Friend> friends;
}
