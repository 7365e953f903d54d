package com.allevan.android.goevent.goframework.metrics;

/**
 * Gives the name under which a screen is reported to the metrics services.
 */
public interface GOMetricsNameProvider {

    /**
     * The returned name is the one the metrics services see for this screen.
     */
    String getMetricsViewName();
}
