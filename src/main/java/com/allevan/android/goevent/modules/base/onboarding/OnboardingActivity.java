/*
 * Hosts GOOnboardingView full screen and acts as its listener. It supplies the context and
 * activity the view needs and forwards permission and activity results to PermissionHelper and
 * GOFacebook. It closes itself when the view reports that no steps remain.
 */
package com.allevan.android.goevent.modules.base.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

public class OnboardingActivity extends AppCompatActivity implements OnboardingListener
{
    public static final int REQUEST_ONBOARDING_FINISHED = 8002;
    private GOOnboardingView onboardingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Applies the onboarding theme and hides any action bar before the onboarding view is
        // built.
        setTheme(R.style.GoeventThemeOnboarding);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Status bar colouring needs API 21; older versions keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.onboarding_background));
        }

        onboardingView = new GOOnboardingView(this, getSupportFragmentManager());
        setContentView(onboardingView);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sets the same view instance again on each resume, so the current step stays in place.
        setContentView(onboardingView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionHelper can deliver the outcome of requests made through it.
        PermissionHelper.with(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed()
    {
            // Back sends the whole task to the background instead of leaving onboarding.
            moveTaskToBack(true);
    }

    @Override
    public void proceedToNextStep()
    {
        onboardingView.proceedToNextStep();
    }

    @Override
    public Context getOnboardingContext()
    {
        // The view is built on the application context rather than on this activity.
        return getApplicationContext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets GOFacebook handle results returned to this activity.
        GOFacebook.from(this)
                  .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBoardingIsFinished()
    {
        getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
    }

    @Override
    public AppCompatActivity getOnboardingActivity()
    {
        return this;
    }
}
