/*
 * Shows the onboarding stage that asks the user to turn on location sharing. The constructor fills
 * the inherited title, subtitles and call-to-action button with localized text and attaches the
 * click listener. Tapping the button stores the activation flag in the "goevent" preferences,
 * records a metrics event, starts location monitoring and then asks the parent fragment to
 * advance.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;

public class FriendsFinderSharingActivationOnboardingView extends FriendsFinderOnboardingView {

    // UI callbacks : called when the user interacts with the UI.
    private View.OnClickListener sharingActivationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // mark as activated
            SharedPreferences settings = getContext().getSharedPreferences("goevent", 0);
            // commit() writes synchronously and returns only once the value is stored, so the flag
            // is persisted before the monitoring call below runs.
            settings.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), true).commit();

            GOMetricsManager.from(getContext()).sendEvent("feature_friends_finder", "activate_sharing", "onboarding", null);

            // call start monitoring explicitly
            FriendsFinderManager.from(getContext()).startMonitoringLocationIfNeeded();

            // go to next stage
            parentFragment.nextStage();
        }
    };

    public FriendsFinderSharingActivationOnboardingView(Context context, FriendsFinderOnboardingFragment parentFragment) {
        super(context, parentFragment);

        mTitleTextView.setText(GOTextManager.from(getContext()).getString(106517));
        mCTAButton.setText(GOTextManager.from(getContext()).getString(125));
        mCTAButton.setOnClickListener(sharingActivationClickListener);
        mSubtitleTextView.setText(GOTextManager.from(getContext()).getString(106518));
        mSubtitle2TextView.setText(GOTextManager.from(getContext()).getString(106514));
    }

    /**
     * Nothing to refresh per stage; all content is set once in the constructor.
     */
    @Override
    public void updateStage() {

    }
}
