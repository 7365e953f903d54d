/*
 * Shows a full-screen placeholder in its empty state, built in code instead of from a layout: a
 * frame with the general background color holds a StatefulView that is given an empty title and
 * image. The metrics view name comes from an optional argument, so callers can label where the
 * placeholder appears.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class GOEmptyFragment extends GOFragment {

    public static final String ARGS_METRIC_VIEW = "com.allevan.android.goevent.extra.METRIC_VIEW";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        //Root FrameLayout
        final FrameLayout rootView = new FrameLayout(getContext());
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The color and the title text are looked up through the app's managers by key or id
        // rather than through Android resources.
        rootView.setBackgroundColor(GOColorManager.from(getActivity()).getColor("application_general_background"));

        //Empty View
        final StatefulView emptyView = new StatefulView(getActivity());
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setEmptyTitle(GOTextManager.from(emptyView.getContext()).getString(50700));
        emptyView.setImageResources("design_general_empty");
        // The state is set only after the title and image are configured.
        emptyView.setState(StatefulView.STATE_EMPTY);

        rootView.addView(emptyView);

        return rootView;
    }

    @Override
    public String getMetricsViewName() {
        // With no arguments, or without this key, the fragment reports NO_ANALYTICS.
        if (getArguments() != null && getArguments().containsKey(ARGS_METRIC_VIEW)) {
            return getArguments().getString(ARGS_METRIC_VIEW);
        }
        return "NO_ANALYTICS";
    }

}
