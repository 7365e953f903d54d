// Stand-in for the KISSmetrics Android client (com.eightysteve.KISSmetrics.KISSmetricsAPI), which
// no Maven Central package serves: the members the app calls, written from its callers. It sends
// nothing; it records every call it is given in RECORDED, in order, for tests to read.
package com.eightysteve.KISSmetrics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KISSmetricsAPI {

    /** One call given to the client: its method, the event or identity name, its properties. */
    public static final class Call {
        public final String method;
        public final String name;
        public final Map<String, Object> properties;

        Call(String method, String name, Bundle bundle) {
            this.method = method;
            this.name = name;
            Map<String, Object> copy = new LinkedHashMap<>();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    copy.put(key, bundle.get(key));
                }
            }
            this.properties = Collections.unmodifiableMap(copy);
        }

        @Override
        public String toString() {
            return method + "(" + (name == null ? "" : name) + ", " + properties + ")";
        }
    }

    public static final List<Call> RECORDED = Collections.synchronizedList(new ArrayList<Call>());

    private static KISSmetricsAPI shared;

    private final String apiKey;
    private String identity;

    private KISSmetricsAPI(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized KISSmetricsAPI sharedAPI(String apiKey, Context context) {
        if (shared == null || !shared.apiKey.equals(apiKey)) {
            shared = new KISSmetricsAPI(apiKey);
        }
        return shared;
    }

    public String getApiKey() {
        return apiKey;
    }

    /** The identity given last, null after clearIdentity. */
    public String getIdentity() {
        return identity;
    }

    public void identify(String identity) {
        this.identity = identity;
        RECORDED.add(new Call("identify", identity, null));
    }

    public void clearIdentity() {
        identity = null;
        RECORDED.add(new Call("clearIdentity", null, null));
    }

    public void recordEvent(String name, Bundle properties) {
        RECORDED.add(new Call("recordEvent", name, properties));
    }

    public void setProperties(Bundle properties) {
        RECORDED.add(new Call("setProperties", null, properties));
    }

    public void send() {
        RECORDED.add(new Call("send", null, null));
    }
}
