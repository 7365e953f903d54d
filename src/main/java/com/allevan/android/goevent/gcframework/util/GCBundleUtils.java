package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

public class GCBundleUtils {

    /**
     * @return true if the two bundles given contain the same data
     *         (i.e. the key sets are equals and for each, the value is equals to the value in the given bundle).
     */
    public static boolean areBundlesEqual(Bundle b1, Bundle b2) {
        // Two nulls are equal; one null is not.
        if (b1 == null) {
            return b2 == null;
        } else if (b2 == null) {
            return b1 == null;
        } else if (b1.size() != b2.size()) {
            return false;
        } else {
            for (String key : b1.keySet()) {
                Object val1 = b1.get(key);
                Object val2 = b2.get(key);
                // Nested bundles are compared recursively since Bundle does not override equals.
                if (val1 instanceof Bundle && val2 instanceof Bundle) {
                    if (!areBundlesEqual((Bundle) val1, (Bundle) val2)) {
                        return false;
                    }
                } else if (val1 == null) {
                    // A null value must match a key present in b2 with null; an absent key also
                    // returns null from get, hence the containsKey check.
                    if (val2 != null || !b2.containsKey(key)) {
                        return false;
                    }
                } else if (!val1.equals(val2)) {
                    return false;
                }
            }
            return true;
        }
    }

}
