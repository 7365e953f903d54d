// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker), which is in
// the unserved play-services-analytics-impl (see GoogleAnalytics). The members the app calls: each
// hit it is given is recorded in SENT (a copy, with the tracking id and the current screen name
// added under "trackingId" and "screenName"); hits given while the app is opted out are recorded
// with "optedOut" set to "true".
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private volatile String screenName;
    private volatile boolean advertisingIdCollection;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public boolean isAdvertisingIdCollectionEnabled() {
        return advertisingIdCollection;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> copy = new LinkedHashMap<>(hit);
        copy.put("trackingId", trackingId);
        if (screenName != null) {
            copy.put("screenName", screenName);
        }
        // The real tracker sends nothing while the app is opted out, but here the hit is still
        // kept, marked as opted out.
        if (analytics.getAppOptOut()) {
            copy.put("optedOut", "true");
        }
        SENT.add(Collections.unmodifiableMap(copy));
    }
}
