// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which no Maven Central package serves: the
// member the app calls, written from its caller. It starts nothing; it keeps the kits it is given
// (KITS) and how many times it was set up (WITH_CALLS), for tests to read.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Fabric {

    public static final List<Kit> KITS = Collections.synchronizedList(new ArrayList<Kit>());
    public static final AtomicInteger WITH_CALLS = new AtomicInteger();

    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        WITH_CALLS.incrementAndGet();
        Collections.addAll(KITS, kits);
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
