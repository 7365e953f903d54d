/*
 * Keeps a list of name providers and turns their view names into view events sent through
 * GOMetricsManager. sendViewMetric() asks every registered provider in insertion order. The
 * one-argument form sends for a single provider whether or not it is registered. Both go through
 * trackView, which drops empty names and the "NO_ANALYTICS" marker.
 */
package com.allevan.android.goevent.goframework.metrics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.ArrayList;
import java.util.List;

public class GOMetricsComponent {

    private static final String TAG = "GOMetricsComponent";

    private Context context;
    /**
     * ArrayList allows duplicates, so a provider added twice is reported twice, and one remove
     * call drops only its first occurrence.
     */
    private List<GOMetricsNameProvider> providers;

    public GOMetricsComponent(Context context) {
        this.context = context;
        this.providers = new ArrayList<>();
    }

    /**
     * Add an object to provide the viewName
     */
    public void actAsMetricsNameProvider(GOMetricsNameProvider provider) {
        this.providers.add(provider);
    }

    /**
     * Remove an object from the metrics name providers
     */
    public void removeMetricsProvider(GOMetricsNameProvider provider) {
        this.providers.remove(provider);
    }

    /**
     * Sends tracking metric events for each object added previously
     */
    public void sendViewMetric() {
        String viewName;
        for (GOMetricsNameProvider provider : providers) {
            viewName = provider.getMetricsViewName();
            trackView(viewName);
        }
    }

    public void sendViewMetric(@NonNull GOMetricsNameProvider provider) {
        String viewName = provider.getMetricsViewName();
        trackView(viewName);
    }

    private void trackView(String viewName) {
        // A null name, "" or "NO_ANALYTICS" sends nothing; any other name, such as "Agenda", is
        // sent.
        if (!TextUtils.isEmpty(viewName) && !"NO_ANALYTICS".equals(viewName)) {
            GOMetricsManager metricsManager = GOMetricsManager.from(context);
            metricsManager.sendView(viewName);
        }
    }


}
