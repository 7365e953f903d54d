/*
 * Hosts a multi-step onboarding flow inside one FrameLayout and shows one stage view at a time.
 * The stage comes from FriendsFinderManager.OnBoardingManager. onCreateView shows the current
 * stage, and nextStage asks the manager to advance and swaps in the matching view. Reaching
 * COMPLETED, or calling dismiss, leaves for GoogleMapFragment. Stage views call back into
 * nextStage and dismiss, and onResume forwards to the current view so it can refresh itself.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

public class FriendsFinderOnboardingFragment extends GOFragment {

    private FriendsFinderOnboardingView currentView;
    private FrameLayout container;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is built in code rather than inflated, so nextStage can swap its single
        // child in place.
        this.container = new FrameLayout(this.getContext());
        this.container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FriendsFinderManager.OnBoardingManager.Stage currentStage = FriendsFinderManager.OnBoardingManager.
                currentStage(this.getContext());
        FriendsFinderOnboardingView view = createStageView(currentStage);
        if (view != null) {
            this.container.addView(view);
            this.currentView = view;
        }

        return this.container;
    }

    /**
     * Called by stage views to move forward. A stage with a view replaces the child at index 0,
     * which relies on the previous stage view being there. COMPLETED exits, and any other stage
     * without a view changes nothing.
     */
    public void nextStage() {
        FriendsFinderManager.OnBoardingManager.Stage stage = FriendsFinderManager.OnBoardingManager.
                nextOnBoardingStage(this.getActivity());
        FriendsFinderOnboardingView v = createStageView(stage);
        if (v != null) {
            this.container.removeViewAt(0);
            this.container.addView(v);
            currentView = v;
        } else if (stage == FriendsFinderManager.OnBoardingManager.Stage.COMPLETED)
            exitOnboarding();
    }

    /**
     * Only the three stages with screens map to views; every other stage yields null, which
     * callers treat as nothing to show.
     */
    private FriendsFinderOnboardingView createStageView(FriendsFinderManager.OnBoardingManager.Stage stage) {
        if (stage == FriendsFinderManager.OnBoardingManager.Stage.FACEBOOK_LOGIN) {
            return new FriendsFinderFacebookOnboardingView(getActivity(), this);
        } else if (stage == FriendsFinderManager.OnBoardingManager.Stage.LOCATION_ACTIVATION){
            return new FriendsFinderLocationOnboardingView(getActivity(), this);
        } else if (stage == FriendsFinderManager.OnBoardingManager.Stage.SHARING_ACTIVATION){
            return new FriendsFinderSharingActivationOnboardingView(getActivity(), this);
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // currentView stays null when the first stage had no view, so the resume is forwarded only
        // while a stage is shown.
        if (currentView != null)
            currentView.onParentFragmentResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getActivity() != null && !(getActivity() instanceof MainMobileActivity))
            GOFacebook.from(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    private void exitOnboarding() {
        // The host type decides how to reach the map. In MainMobileActivity it either replaces in
        // place or pops this page and starts the map. In GOOneFragmentActivity a modal
        // presentation replaces in place; otherwise the activity finishes and the map is started.
        // Any other host is left as it is.
        if (getActivity() instanceof MainMobileActivity) {
            // check if we come from the left menu, if not, remove previous page (this fragment) from backstack
            if (getArguments().getBoolean("com.allevan.android.goevent.OPEN_FROM_LEFTMENU", false)) {
                ((MainMobileActivity) getActivity()).replaceFragment(GoogleMapFragment.class, getArguments());
            } else {
                getFragmentManager().popBackStack();
                startFragment(this, GoogleMapFragment.class, getArguments());
            }
        } else if (getActivity() instanceof GOOneFragmentActivity) {
            if (getArguments().getBoolean("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) {
                ((GOOneFragmentActivity) getActivity()).replaceFragment(GoogleMapFragment.class, getArguments());
            }
            else {
                getActivity().finish();
                startFragment(this, GoogleMapFragment.class, getArguments());
            }
        }
    }

    public void dismiss() {
        // Marks the onboarding complete in the manager before navigating away, whatever stage was
        // showing.
        FriendsFinderManager.OnBoardingManager.complete(getContext());
        exitOnboarding();
    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }
}
