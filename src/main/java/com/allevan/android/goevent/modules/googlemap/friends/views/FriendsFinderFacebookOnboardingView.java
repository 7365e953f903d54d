package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

import java.util.List;

/**
 * Onboarding stage that signs the user in with Facebook and gets the friends permission. It moves
 * on by itself once FriendsFinderManager reports the permission granted.
 */
public class FriendsFinderFacebookOnboardingView extends FriendsFinderOnboardingView implements FriendsFinderManager.FriendFinderManagerListener {

    // UI callbacks : called when the user interacts with the UI.
    private View.OnClickListener facebookLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tap is counted even when the fragment is detached and no login starts.
            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "facebook_login", "onboarding", null);

            FragmentActivity activity = parentFragment.getActivity();
            if (activity != null) {
                FriendsFinderManager.from(getContext()).loginFacebook(activity);
            }
        }
    };

    public FriendsFinderFacebookOnboardingView(Context context, FriendsFinderOnboardingFragment parentFragment) {
        super(context, parentFragment);

        mTitleTextView.setText(GOTextManager.from(getContext()).getString(106513));
        mCTAButton.setText(GOTextManager.from(getContext()).getString(106503));
        mCTAButton.setOnClickListener(facebookLoginClickListener);
        mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(106536));
        mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(106514));
    }

    @Override
    protected void onAttachedToWindow() {
        // Listens only while shown; the base class then refreshes the stage.
        FriendsFinderManager.from(getContext()).addListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once the view is off screen, no status change can move the stage, and the manager stops
        // calling this view.
        FriendsFinderManager.from(getContext()).removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void updateStage() {
        // Any other status leaves the texts set in the constructor unchanged.
        FriendsFinderManager.FacebookFriendsFinderStatus status = FriendsFinderManager.from(getContext()).getFacebookFriendsFinderStatus();

        if (status == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {
            parentFragment.nextStage();
        } else if (status == FriendsFinderManager.FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION) {
            // Signed in but the friends permission was refused: say so and how to fix it.
            mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(106515));
            mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(106516));
            // The button gets the not-valid mark on its left side.
            mCTAButton.setCompoundDrawablesWithIntrinsicBounds(getCTAValidityDrawable(false), null, null, null);
        }
    }

    /*
     ** INTERFACE FriendFinderManagerListener
     */

    @Override
    public void onFacebookUserFriendPermissionChanged(FriendsFinderManager.FacebookFriendsFinderStatus status) {
        // The manager is still going through its listeners, and moving on detaches this view,
        // which removes it from them: the stage is updated on the next message instead.
        post(new Runnable() {
            @Override
            public void run() {
                // The view can be detached between the post and the run. Updating then would move
                // a stage that is no longer shown.
                if (isAttachedToWindow()) {
                    updateStage();
                }
            }
        });
    }

    /**
     * Only the permission change matters for this stage.
     */
    @Override
    public void onFriendsListUpdated(List<Friend> friends) {
    }

    @Override
    public void onFriendsListUpdateError(int error) {
    }

    @Override
    public void onLocationProviderChanged() {
    }
}
