/*
 * Support-library fragment base that keeps an active flag, which onFragmentActive and
 * onFragmentInactive switch on and off. When it launches an activity, it reads presentation extras
 * from the intent: a modal intent gets a bottom-up transition and a blur intent gets a capture of
 * the current screen. isFragmentInModal reads the same modal extra from the host activity's own
 * intent. The back and search hooks return false unless a subclass handles them.
 */
package com.allevan.android.goevent.gcframework;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;

public class GCFragment extends Fragment
{
    private boolean active = false;
    
    /* life cycle */

    @Override
    public Context getContext()
    {
        // Returns the application context, not the activity, and uses getActivity() directly, so
        // it must only be called while the fragment is attached.
        return getActivity().getApplicationContext();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        getActivity().invalidateOptionsMenu(); // rebuild the options menu every time the user comes back
    }
    
    /* fragment active / inactive */
    
    public void onFragmentActive()
    {
        active = true;
    }
    
    public void onFragmentInactive()
    {
        active = false;
    }
    
    protected boolean isActive()
    {
        return active;
    }
    
    public void activateFragmentIfInactive()
    {
        // Stops a subclass override of onFragmentActive from running again on a fragment that is
        // already active.
        if (active == false)
            onFragmentActive();
    }
    
    // activities
    
    @Override
    public void startActivity(Intent intent)
    {
        FragmentActivity activity = getActivity();
        
        // When the fragment is detached, the intent is dropped and nothing is launched.
        if (activity == null)
            return;
        
        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) // if modal, do animation
            activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
        
        // The host activity launches the intent directly, so this path does not go through the
        // fragment's own request handling.
        activity.startActivity(intent);
        
        if (intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) // if blur background, copy current screen
            GCBlurEffectUtils.copyCurrentScreen(activity);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Unlike startActivity, the launch goes through the fragment's super call first, so the
        // result comes back to this fragment. The modal and blur steps follow, and they are
        // skipped when there is no activity.
        super.startActivityForResult(intent, requestCode);
        
        FragmentActivity activity = getActivity();
        
        if (activity != null && intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false)) // if modal, do animation
            activity.overridePendingTransition(R.anim.push_in_from_bottom, R.anim.stay_fixed);
        
        if (activity != null && intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", false)) // if blur background, copy current screen
            GCBlurEffectUtils.copyCurrentScreen(activity);
    }
    
    /* modal */
    
    protected boolean isFragmentInModal()
    {
        return getActivity() != null ? getActivity().getIntent().getBooleanExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", false) : true; // return true by default, when there is no activity
    }
    
    /* events forwarding, to be overriden */
    
    public boolean onBackPressed()
    {
        // Returning false tells the caller the event was not consumed; an override returns true to
        // consume it.
        return false;
    }
    
    public boolean onSearchRequested()
    {
        return false;
    }
}
