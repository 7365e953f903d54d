/*
 * Base fragment that ties each screen into the shared services of its host activity. On create it
 * sets up a metrics component with itself as name provider; on resume it triggers update,
 * location, account and rating refreshes and may reset the menu bar; on start or activation it
 * sends a view metric. Services are fetched by name from the host, which must implement
 * GOBaseActivity. Subclasses inflate through inflate() to get segment injection, and navigate
 * through startFragment, which picks a modal activity or the main activity's stack.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsComponent;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOSegmentedMaker;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarOwner;

/**
 * Base class for event fragments
 */
public abstract class GOFragment extends GCFragment implements GOFragmentWrapper, GOMetricsNameProvider {

    public final static String ARGS_NO_TRANSITION_ANIMATION = "com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION";

    private static final String TAG = "GOFragment";
    /**
     * Created in onCreate, so onStart and onFragmentActive rely on onCreate having run first.
     */
    protected GOMetricsComponent metricsComponent;

    /**
     * Set only by inflate() for segmented fragments and null otherwise, which
     * selectSegementIfSegmented checks.
     */
    private GCSegmentedView segmentedView;

    /**
     * Subclasses set this to false to keep their own center view, so onResume does not reset the
     * menu bar.
     */
    protected Boolean displayDefaultLogoInMenubar = true;


    @Override
    public Object getGoeventService(String name) {
        // Casts the host, so it throws ClassCastException if the activity is not a GOBaseActivity
        // and NullPointerException when detached.
        return ((GOBaseActivity) getActivity()).getGoeventService(name);
    }

    /**
     * Use this instead of inflater.inflate so that the segmented view is injected when this fragment is segmented.
     *
     * @param inflater  The inflater
     * @param layout    The layout resource
     * @param container The container
     * @return The inflated view.
     */
    protected View inflate(LayoutInflater inflater, @LayoutRes int layout, ViewGroup container) {
        View view = inflater.inflate(layout, container, false);

        // Segmentation is decided by the arguments, so the same fragment class can appear with or
        // without segments.
        if (GOSegmentedMaker.isSegmentedFragment(getArguments())) {
            segmentedView = GOSegmentedMaker.createSegmentedView(getActivity(), getArguments());
            segmentedView.inject(view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onStart so that both onStart and onFragmentActive can send
        // metrics.
        metricsComponent = new GOMetricsComponent(getContext());
        metricsComponent.actAsMetricsNameProvider(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Trigger an update
        GOUpdateManager updateManager = (GOUpdateManager) getGoeventService("update");
        // A service may be absent, hence each null check; the update runs on every resume.
        if (updateManager != null) {
            updateManager.update();
        }

        // The position is refreshed only when location permission is already granted; no prompt is
        // made here.
        if (GOAppInfo.INSTANCE.hasPermissionToLocation(getActivity())) {
            GOLocationManager locationManager = (GOLocationManager) getGoeventService("location");
            if (locationManager != null) {
                locationManager.updateUserMetricPosition();
            }
        }

        GOAccountManager accountManager = (GOAccountManager) getGoeventService("account");
        FragmentActivity activity = getActivity();
        // The account and rating refreshes both run only while a host activity is present.
        if (activity != null) {
            if (accountManager != null) {
                accountManager.update(false);
            }

            GORatingManager.from(getActivity()).update();
        }

        // containerId stays 0 while the view has no parent, and 0 then fails both id checks below.
        int containerId = 0;
        if (getView() != null && getView().getParent() != null) {
            containerId = ((ViewGroup) getView().getParent()).getId();
        }

        // The default logo is restored only for the fragment in the main fragment slot, inside
        // content_frame or fragment, with a menu bar present; a fragment in any other container
        // leaves the menu bar alone.
        if (displayDefaultLogoInMenubar && getFragmentManager().findFragmentById(R.id.fragment) == this
                && (containerId == R.id.content_frame || containerId == R.id.fragment) && getMenuBar() != null) {
            getMenuBar().resetCenterView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Metrics
        if (isActive()) {
            metricsComponent.sendViewMetric();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // On stop the account update is called without arguments, unlike update(false) in
        // onResume.
        GOAccountManager accountManager = (GOAccountManager) getGoeventService("account");
        if (accountManager != null) {
            accountManager.update();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses return false from onFastBackgroundDrawingRequested to skip GOBackground.
        if (onFastBackgroundDrawingRequested()) {
            GOBackground.setBackground(this);
        }
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
        // Skips the metric when the fragment has no host activity.
        if (getActivity() != null) {
            metricsComponent.sendViewMetric();
        }
    }

    protected void startFragment(GOFragment fragment, Class<? extends GOFragment> clazz) {
        startFragment(fragment, clazz, null);
    }

    /**
     * Helper method. Starts a fragment, in a new modal activity when this fragment is in a modal.
     *
     * @param fragment The fragment to start.
     * @param args     Fragment arguments
     */
    protected void startFragment(GOFragment fragment, Class<? extends GOFragment> clazz, Bundle args) {
        // If we are in a modal fragment, we can't load a fragment
        if (isFragmentInModal()) {
            // Start a "new" detail Activity with a modal fragment
            startActivity(FeatureHelper.createModalFragmentActivity(getActivity(), clazz, args));
        } else {
            ((MainMobileActivity) getActivity()).pushFragment(fragment, clazz, args);
        }
    }

    protected MenuBar getMenuBar() {
        // Returns null when the host owns no menu bar, so callers must check before use.
        return (getActivity() instanceof MenuBarOwner) ? ((MenuBarOwner) getActivity()).getMenuBar() : null;
    }

    /**
     * Instantiates fragClass through its public no-argument constructor, disables its options menu
     * and activates it before committing. Any exception in creation or in the transaction makes
     * the method return null.
     */
    public GOFragment replaceFragment(Class<? extends GOFragment> fragClass, Bundle arguments, @IdRes int container) {
        try {
            GOFragment frag = fragClass.getConstructor().newInstance();
            frag.setHasOptionsMenu(false);
            frag.setArguments(arguments);
            frag.onFragmentActive();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(container, frag);
            // commit is asynchronous, so the returned fragment may not have a view yet.
            ft.commit();
            return frag;
        } catch (final Exception e) {
            //EMPTY
        }

        return null;
    }

    /**
     * If this fragment is a segmented fragment, set the selected segment progrmatically.
     */
    public void selectSegementIfSegmented(int index) {
        // Does nothing for fragments not inflated through inflate() with segment arguments.
        if (segmentedView != null) {
            segmentedView.selectSegment(index);
        }
    }

    /**
     * Override to disallow (whole) background drawing (default: enabled)
     *
     * @return true if fast background drawing is required in this Fragment, false otherwise.
     */
    public boolean onFastBackgroundDrawingRequested() {
        // Enabled by default; GOBackground is applied in onViewCreated while this returns true.
        return true;
    }

    /**
     * Empty by default; subclasses override it.
     */
    public void refreshAtferOTA() {
    }
}
