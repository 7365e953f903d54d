/*
 * Wraps a list of friends for one detail-list row. Its view is built in code as a
 * GOFavoritedByFriendsView rather than inflated from a layout.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GOFavoritedByFriendsView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.List;

public class GOFavoritedByFriendsItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private List<Friend> friends;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOFavoritedByFriendsItem(List<Friend> friends) {
        // Stores the caller's list reference as given, without copying. Later changes to that list
        // are therefore visible through getFriends.
        this.friends = friends;
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Public methods
    // **********************************************************************************************

    public List<Friend> getFriends() {
        // Returns the same list instance that was passed in, including null.
        return friends;
    }

    // endregion Public methods

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        // Only the context is used and the parent argument is ignored. Each call builds a new
        // view.
        return new GOFavoritedByFriendsView(context);
    }

    // endregion Item

}
