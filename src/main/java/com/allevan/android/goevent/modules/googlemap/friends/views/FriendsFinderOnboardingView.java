/*
 * Base class for onboarding stage screens. It inflates one shared layout with a title, two
 * subtitles, a call-to-action button and a dismiss button, and styles them from the app's colour
 * and text managers. Per-stage content is left to subclasses through updateStage. updateStage runs
 * when the view attaches to a window and again when the parent fragment resumes, and the dismiss
 * button routes to the parent fragment's dismiss.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public abstract class FriendsFinderOnboardingView extends FrameLayout {

    protected TextView mTitleTextView;
    protected TextView mSubtitleTextView;
    protected TextView mSubtitle2TextView;
    protected TextView mDismissButton;
    protected Button mCTAButton;
    protected FriendsFinderOnboardingFragment parentFragment;

    public FriendsFinderOnboardingView(Context context, FriendsFinderOnboardingFragment parentFragment) {
        super(context);
        this.parentFragment = parentFragment;
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first updateStage happens once the view is in the hierarchy, not in the constructor.
        updateStage();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root and then added, so layout params declared on the layout's root
        // element are not applied and the child gets FrameLayout's default params.
        View layout = inflater.inflate(R.layout.friends_finder_onboarding_layout, null);
        addView(layout);

        GOColorManager colorManager = GOColorManager.from(getContext());
        // One title colour is shared by the title and both subtitles.
        @ColorInt int titleColor = colorManager.getColor("list_cell_title");

        mTitleTextView = findViewById(R.id.friend_finder_onboarding_title);
        mTitleTextView.setTextColor(titleColor);

        mCTAButton = findViewById(R.id.friend_finder_onboarding_cta_button);
        mCTAButton.setTextColor(colorManager.getButtonTextColorStateList());
        GCViewUtils.setBackground(mCTAButton, colorManager
                .getButtonBackgroundRoundedRectDrawable(
                        R.dimen.friends_finder_onboard_cta_button_corner_radius));

        mSubtitleTextView = findViewById(R.id.friend_finder_onboarding_subtitle);
        mSubtitleTextView.setTextColor(titleColor);

        mSubtitle2TextView = findViewById(R.id.friend_finder_onboarding_subtitle2);
        mSubtitle2TextView.setTextColor(titleColor);

        mDismissButton = findViewById(R.id.friend_finder_dismiss_button);
        mDismissButton.setTextColor(colorManager.getColorStateList("list_cell_text", "list_cell_pressed"));
        mDismissButton.setText(GOTextManager.from(getContext()).getString(106507));
        mDismissButton.setOnClickListener(dismissListener);
    }

    public abstract void updateStage();

    /**
     * Returns one of two design drawables so subclasses can mark their call-to-action as valid or
     * invalid.
     */
    protected Drawable getCTAValidityDrawable(boolean valid) {
        if (valid) {
            return GOImageManager.from(getContext()).getDesignDrawable("friends_finder_onboarding_cta_button_valid");
        } else {
            return GOImageManager.from(getContext()).getDesignDrawable("friends_finder_onboarding_cta_button_invalid");
        }
    }

    /**
     * Same refresh as on attach, triggered by the parent fragment's onResume.
     */
    public void onParentFragmentResume() {
        updateStage();
    }


    /**
     * Instance field initializers run before the constructor body, so this listener is already set
     * when initViews attaches it to the dismiss button.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parentFragment.dismiss();
        }
    };
}
