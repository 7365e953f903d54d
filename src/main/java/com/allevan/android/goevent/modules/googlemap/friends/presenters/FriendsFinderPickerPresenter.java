package com.allevan.android.goevent.modules.googlemap.friends.presenters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderPickerFragment;

import java.util.List;

/**
 * Reads the friends finder state from FriendsFinderManager for the picker screen, passes the
 * user's choices back to it, and refreshes the screen when the manager reports a change.
 */
public class FriendsFinderPickerPresenter implements FriendsFinderManager.FriendFinderManagerListener {

    private FriendsFinderPickerFragment view;

    public FriendsFinderPickerPresenter(FriendsFinderPickerFragment view) {
        this.view = view;
    }

    /**
     * The manager is looked up through the fragment's context on every call. That context is null
     * while the fragment is not attached, so the methods that can run detached check the context
     * or activity first.
     */
    private FriendsFinderManager getManager() {
        return FriendsFinderManager.from(view.getContext());
    }

    public boolean isPostionSharingActivated() {
        return getManager().isFriendSharingActivated();
    }

    /**
     * Shows the setup steps still needed, or the friends list once location and Facebook are
     * ready.
     */
    public void updateViewState() {
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        FriendsFinderManager manager = getManager();
        view.updatePopupViews(
                manager.isLocationProvidersEnabled(),
                manager.isLocationPermissionGranted(),
                manager.getFacebookFriendsFinderStatus() == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION,
                manager.isFriendSharingActivated(),
                // Outside the friend finder period no friend can be seen, whatever the sharing.
                manager.isFriendFinderInActivePeriod());
    }

    /**
     * Without a list yet, the manager's last list is shown and a fresh one is asked for; it
     * arrives through onFriendsListUpdated.
     */
    public void updateFriendsList(List<Friend> friends) {
        if (view.getContext() == null) {
            return;
        }
        FriendsFinderManager manager = getManager();
        // A null list means the caller has none yet. An empty list is shown as it is.
        if (friends == null) {
            manager.getFriendsList();
            friends = manager.getFriends();
        }
        view.updateFriendsList(friends, manager.isFriendSharingActivated());
    }

    public void facebookLogin() {
        FragmentActivity activity = view.getActivity();
        if (activity != null) {
            getManager().loginFacebook(activity);
        }
    }

    public void changePositionSharing(boolean sharing) {
        getManager().setPositionSharing(sharing);
        // The checkbox takes the value that was asked for. It is not read back from the manager.
        view.updateSharePositionCheckbox(sharing);
    }

    /*
     ** INTERFACE FriendFinderManagerListener
     */

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {
        // Manager callbacks can arrive after the fragment is detached. getActivity() is null then,
        // and the screen is left alone.
        if (view.getActivity() != null) {
            updateViewState();
        }
    }

    @Override
    public void onFriendsListUpdated(List<Friend> friends) {
        if (view.getActivity() != null) {
            view.updateFriendsList(friends, getManager().isFriendSharingActivated());
        }
    }

    @Override
    public void onFriendsListUpdateError(int error) {
        // A null list makes the screen show its loading error text.
        if (view.getActivity() != null) {
            view.updateFriendsList(null, getManager().isFriendSharingActivated());
        }
    }

    @Override
    public void onLocationProviderChanged() {
        if (view.getActivity() != null) {
            updateViewState();
        }
    }
}
