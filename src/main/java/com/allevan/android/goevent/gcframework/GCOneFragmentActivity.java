/*
 * Single-fragment host activity. On first creation it reads a fragment class and an argument
 * bundle from its intent, builds the fragment through its public no-argument constructor, and
 * places it in the R.id.fragment container; any failure finishes the activity. A title extra is
 * drawn as a bold text view in the center of the menu bar. Back and search events go to the
 * fragment in the container, treated as a GOFragmentWrapper, and activity results are passed on to
 * it. replaceFragment swaps in another fragment later with a fade.
 */
package com.allevan.android.goevent.gcframework;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOFragmentWrapper;

/**
 * A simple activity with only one frame, a fragment.
 *
 * The activity intent will be used to generate the needed fragment.
 */
public class GCOneFragmentActivity extends GCFragmentActivity
{
    /**
     * EXTRA_CLASS carries a Serializable Class and EXTRA_ARGS a parcelable Bundle.
     * EXTRA_FAST_BACKGROUND is a boolean that defaults to true when absent.
     */
    public static final String EXTRA_TITLE = "com.allevan.android.goevent.activity.EXTRA_TITLE";
    public static final String EXTRA_CLASS = "com.allevan.android.goevent.activity.EXTRA_CLASS";
    public static final String EXTRA_ARGS = "com.allevan.android.goevent.activity.EXTRA_ARGS";
    public static final String EXTRA_FAST_BACKGROUND = "com.allevan.android.goevent.activity.EXTRA_FAST_BACKGROUND";
    
    /* life cycle */
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        // The parent applies any theme extra before the content is inflated.
        super.onCreate(savedInstanceState);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        setContentView(getBaseContentIdResId()); // return R.layout.go_base_fragment by default
        
        // Must follow setContentView so that setupMenuBar can find R.id.toolbar.
        setupMenuBar();
        
        // The title is drawn in the menu bar, so it is set once the menu bar exists.
        if (getIntent().hasExtra(EXTRA_TITLE))
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        
        // Checked right after inflation, so a layout without the container fails at once with a
        // clear message.
        if (findViewById(R.id.fragment) == null)
            throw new IllegalArgumentException("Your base content XML need to have a R.id.fragment item...");
        
        // On recreation the fragment manager restores the existing fragment, so a second copy is
        // not added.
        if (savedInstanceState == null)
        {
            try
            {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                
                // If EXTRA_CLASS is missing, fragmentClass is null; the exception this causes is
                // caught below and finishes the activity, as does a class without a public
                // no-argument constructor.
                Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(EXTRA_CLASS);
                Bundle args = getIntent().getParcelableExtra(EXTRA_ARGS);
                
                Fragment fragment = fragmentClass.getConstructor().newInstance();
                
                fragment.setHasOptionsMenu(true);
                fragment.setArguments(args);
                
                // The class name is used as the tag, so the fragment can also be found with
                // findFragmentByTag.
                transaction.replace(R.id.fragment, fragment, fragmentClass.getName());
                // The commit is scheduled rather than run immediately, so onFragmentActive below
                // is called before the fragment is attached.
                transaction.commitAllowingStateLoss();
                
                if (fragment instanceof GOFragmentWrapper)
                    ((GOFragmentWrapper) fragment).onFragmentActive();
            }
            catch (Exception e)
            {
                // Any failure in creating or placing the fragment closes the activity with no
                // message.
                finish();
            }
        }
    }
    
    /* title */
    
    @Override
    public void setTitle(CharSequence title) // we draw the title using our own custom view, not the actionBar
    {
        // Before setupMenuBar has created a bar, the title is dropped; the action bar is not used
        // as a fallback.
        if (getMenuBar() != null)
        {
            AppCompatTextView view = new AppCompatTextView(this);
            
            // Full bar height with vertical centering places the text in the middle of the bar; a
            // long title is cut with an ellipsis at the end.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTypeface(view.getTypeface(), Typeface.BOLD);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setText(title);
            
            getMenuBar().setCenterView(view);
        }
    }
    
    /* fragment manipulation */
    
    @SuppressWarnings("unchecked")
    public Fragment replaceFragment(Class<? extends GOFragment> fragmentClass, Bundle args)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        
        try
        {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            
            // The instance must be a GCFragment so that onFragmentActive can be called on it
            // below.
            GCFragment fragment = (GCFragment) fragmentClass.getConstructor().newInstance();
            
            fragment.setHasOptionsMenu(true);
            fragment.setArguments(args);
            
            // The fade animators apply to both the entering and the leaving fragment. No back
            // stack entry is added, so Back does not bring back the previous fragment.
            transaction.setCustomAnimations(R.animator.fade_in_set, R.animator.fade_out_set);
            transaction.replace(R.id.fragment, fragment);
            transaction.commitAllowingStateLoss();
            
            fragment.onFragmentActive();
            
            return fragment;
        }
        catch (Exception e)
        {
            // On failure the activity finishes and null is returned, so callers must handle null.
            finish();
        }
        
        return null;
    }
    
    /* events, forwarding them to the fragment */
    
    @Override
    public boolean onSearchRequested()
    {
        // Requires the container to hold a GOFragmentWrapper; its answer is returned as the
        // activity's answer.
        GOFragmentWrapper wrapper = ((GOFragmentWrapper) getSupportFragmentManager().findFragmentById(R.id.fragment));
        
        return wrapper.onSearchRequested();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the same request code, result code and data to the fragment in the container,
        // after the framework's own delivery.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onFastBackgroundDrawingRequested()
    {
        // Defaults to true when the intent does not set the extra.
        return getIntent().getBooleanExtra(EXTRA_FAST_BACKGROUND, true);
    }
    
    @Override
    public void onBackPressed()
    {
        GOFragmentWrapper wrapper = ((GOFragmentWrapper) getSupportFragmentManager().findFragmentById(R.id.fragment));

        // Default back handling runs when there is no fragment or when the fragment does not
        // consume the press.
        if (wrapper == null || ! wrapper.onBackPressed())
            super.onBackPressed();
    }
    
    /* view */
    
    protected int getBaseContentIdResId()
    {
        // Subclasses can supply another layout; it must contain R.id.fragment and, for the menu
        // bar, R.id.toolbar.
        return R.layout.go_base_fragment;
    }
}
