// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which no Maven Central package
// serves: the members the app calls, written from its callers. It reports nothing; it keeps the
// user identifier and the keys it is given (USER_IDENTIFIER, KEYS) and every call in order
// (RECORDED, as "method key=value"), for tests to read.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics extends Kit {

    public static final Map<String, String> KEYS = new ConcurrentHashMap<>();
    public static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    public static volatile String USER_IDENTIFIER;

    public Crashlytics() {
    }

    /**
     * Unlike Crashlytics, this records the call even before Fabric.with has run.
     */
    public static void setUserIdentifier(String identifier) {
        USER_IDENTIFIER = identifier;
        RECORDED.add("setUserIdentifier " + identifier);
    }

    public static void setString(String key, String value) {
        // A null value is kept as the empty string (a map can't hold null).
        KEYS.put(key, value == null ? "" : value);
        RECORDED.add("setString " + key + "=" + value);
    }
}
