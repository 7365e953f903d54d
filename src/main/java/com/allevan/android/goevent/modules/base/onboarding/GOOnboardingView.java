/*
 * Runs onboarding as a view. It keeps only the configured step fragments for which the activity's
 * permission check fails and shows them one at a time in the pager container with a dot indicator.
 * When no steps remain, it tells the listener. The constructor does all setup and ends by showing
 * the first step, so the listener must already supply its context and activity. Each
 * proceedToNextStep call advances one shared iterator over the step list.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.ColorUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.widget.DotPageIndicatorView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.modules.base.onboarding.steps.OnBoardingStepFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class GOOnboardingView extends RelativeLayout
{
    private OnboardingListener listener;
    private Context            context;
    /**
     * Filtered steps in configuration order; the dot count and step indices both come from this
     * list.
     */
    private ArrayList<OnBoardingStepFragment>    steps        = new ArrayList<>();
    private Iterator<OnBoardingStepFragment>     stepIterator;
    private int                                  currentStepIndex  = 0;
    private FragmentManager                      fragmentManager;
    private GOColorManager                       colorManager;
    private DotPageIndicatorView                 pageIndicator;
    private GOImageManager imageManager;

    public GOOnboardingView(OnboardingListener listener, FragmentManager fragmentManager)
    {
        super(listener.getOnboardingContext());
        this.listener = listener;
        this.context = listener.getOnboardingContext();
        this.fragmentManager = fragmentManager;
        this.colorManager = GOColorManager.from(context);
        this.imageManager = GOImageManager.from(context);
        setupViews();
    }

    private void setupViews()
    {
        inflate(context, R.layout.onboarding, this);
        findViewById(R.id.onboarding_container).setBackgroundColor(colorManager.getColor("onboarding_background"));

        // The logo and footer keep their layout state unless a design drawable is found for them.
        Drawable onboardingLogoDrawable = imageManager.getDesignDrawable("onboarding_festival_logo");
        if(onboardingLogoDrawable != null)
        {
            ImageView festivalLogo = findViewById(R.id.onboarding_logo);
            festivalLogo.setImageDrawable(onboardingLogoDrawable);
            festivalLogo.setVisibility(VISIBLE);
        }

        Drawable footerDrawable = imageManager.getDesignDrawable("onboarding_footer_background");
        if(footerDrawable != null)
        {
            ImageView footer = findViewById(R.id.onboarding_footer);
            footer.setImageDrawable(footerDrawable);
            footer.setVisibility(VISIBLE);
        }
        // Steps load before the indicator is set up because the dot count comes from steps.size().
        loadSteps();

        pageIndicator = findViewById(R.id.onboarding_page_indicator);
        // Inactive dots use the main colour at alpha 127 out of 255, about half opacity, while the
        // current dot uses the colour as is.
        pageIndicator.setDotsColor(ColorUtils.setAlphaComponent(colorManager.getColor("onboarding_main_color"), 127));
        pageIndicator.setCurrentDotColor(colorManager.getColor("onboarding_main_color"));
        pageIndicator.setDotsCount(steps.size());
        // Shows the first step, or finishes at once when no step is left after filtering.
        proceedToNextStep();
    }

    private void loadSteps()
    {
        for (OnBoardingStepFragment item : OnBoardingConfig.getOnboardingListFragments())
        {
            // Steps for which hasPermission returns true are skipped, so with three configured
            // steps and one of them true, two dots and two pages are shown.
            if (!item.hasPermission(listener.getOnboardingActivity()))
            {
                steps.add(item);
            }
        }

        stepIterator = steps.iterator();
    }

    public void proceedToNextStep()
    {
        if (stepIterator.hasNext())
        {
            OnBoardingStepFragment nextStep = stepIterator.next();
            // indexOf returns the first match, so the index follows the iterator as long as each
            // fragment appears once in the list.
            currentStepIndex = steps.indexOf(nextStep);
            pageIndicator.setCurrentDotIndex(currentStepIndex);
            fragmentSwitcherWithAnimation();
        }
        else
        {
            listener.onBoardingIsFinished();
        }
    }

    public void fragmentSwitcherWithAnimation()
    {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The first step appears without the slide animation; later steps enter from the right.
        if(currentStepIndex > 0) {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        }

        // Nothing is committed if the pager container is not in this view, though the index and
        // current dot have already moved.
        if(findViewById(R.id.onboarding_pager) != null) {
            transaction.replace(R.id.onboarding_pager, steps.get(currentStepIndex));
            // Allows the commit even after the activity's state has been saved, so the change can
            // be lost if that state is later restored.
            transaction.commitAllowingStateLoss();
        }
    }
}
