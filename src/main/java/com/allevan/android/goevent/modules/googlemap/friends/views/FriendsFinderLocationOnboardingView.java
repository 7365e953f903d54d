package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

/**
 * Onboarding stage that gets the fine location permission and both location providers turned on.
 * It moves on once both are in place, checked again each time the screen resumes.
 */
public class FriendsFinderLocationOnboardingView extends FriendsFinderOnboardingView {

    /**
     * The stage is checked again whether the permission was granted or refused. A grant can move
     * on, and a refusal marks the button as not valid.
     */
    private PermissionHelper.RequestPermissionListener permissionListener = new PermissionHelper.RequestPermissionListener() {
        @Override
        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
            updateStage();
        }

        @Override
        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
            updateStage();
        }

        @Override
        public void moreExplanationsNeeded(String permission, int requestCode) {
            // The subtitles already explain why the location is needed; ask again straight away.
            FragmentActivity activity = parentFragment.getActivity();
            if (activity != null) {
                // The same listener is passed again, so the answer to this second request also
                // comes back here.
                PermissionHelper.with(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, requestCode, this, false, true);
            }
        }
    };

    // UI callbacks : called when the user interacts with the UI.
    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "activate_location", "onboarding", null);

            FragmentActivity activity = parentFragment.getActivity();
            // The tap is counted even when no activity is there to act on.
            if (activity == null) {
                return;
            }

            FriendsFinderManager manager = FriendsFinderManager.from(getContext());
            // One step is taken per tap. The permission comes first, and the providers are handled
            // on a later tap.
            if (!manager.isLocationPermissionGranted()) {
                PermissionHelper.with(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener);
            } else if (!manager.isLocationProvidersEnabled()) {
                // The providers can only be switched on in the system settings; onResume checks
                // them again on return.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else {
                // Both are already in place, so the stage moves on.
                updateStage();
            }
        }
    };

    public FriendsFinderLocationOnboardingView(Context context, FriendsFinderOnboardingFragment parentFragment) {
        super(context, parentFragment);

        mTitleTextView.setText(GOTextManager.from(getContext()).getString(106508));
        mCTAButton.setText(GOTextManager.from(getContext()).getString(106509));
        mCTAButton.setOnClickListener(locationClickListener);
        mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(106505));
        mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(106514));
    }

    @Override
    public void updateStage() {
        FriendsFinderManager manager = FriendsFinderManager.from(getContext());

        // Checked in this order. When both are in place, the stage moves on. Without the
        // permission, the button is marked not valid. With the permission but the providers off,
        // the button is marked valid and the texts change.
        if (manager.isLocationProvidersEnabledAndPermissionGranted()) {
            parentFragment.nextStage();
        } else if (!manager.isLocationPermissionGranted()) {
            // The subtitles keep their first texts until the permission is given.
            mCTAButton.setCompoundDrawablesWithIntrinsicBounds(getCTAValidityDrawable(false), null, null, null);
        } else {
            // Permission given but the providers are off: say so and how to fix it.
            mCTAButton.setCompoundDrawablesWithIntrinsicBounds(getCTAValidityDrawable(true), null, null, null);
            mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(106510));
            mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(106511));
        }
    }
}
