package com.allevan.android.goevent.derivation.journey;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

/**
 * The fan journey screen: the journey web page at the configured host (text 600112), with a button
 * above it asking for the location permission while it is not granted, since the journey records
 * the venues through geofences.
 */
public class FanJourneyWebFragment extends WebContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base class may return no view; there is then no button to set up.
        if (view == null) {
            return null;
        }

        Button locationButton = view.findViewById(R.id.web_view_button);
        // Checked each time the view is built, so the button is gone once the permission is
        // granted and the view is created again.
        if (!PermissionHelper.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationButton.setText(GOTextManager.from(getContext()).getString(600018));
            locationButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
            GCViewUtils.setBackground(locationButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
            locationButton.setOnClickListener(new LocationPermissionClickListener(locationButton, this));
            locationButton.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the button takes no space above the page.
            locationButton.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected String getWebUrl() {
        return GOTextManager.from(getContext()).getString(600112);
    }

    /**
     * Pages of the journey site stay in the web view; other links open outside.
     */
    @Override
    protected WebViewClient getWebContentViewClient() {
        return new KeepDomainInWebViewContentViewClient();
    }

    /**
     * The fragment's view, which must exist: the permission callbacks use it after a click on it.
     */
    public View requireView() {
        View view = getView();
        // getView() is null before onCreateView returns and after the view is destroyed; failing
        // here shows the cause instead of a later null.
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }

    @Override
    public String getMetricsViewName() {
        return GOMetricsManager.View.Fanjourney.WEB;
    }
}
