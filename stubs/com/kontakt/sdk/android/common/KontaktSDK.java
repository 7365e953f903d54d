// Stand-in for the Kontakt.io beacon SDK's KontaktSDK (com.kontakt.sdk.android.common), with only
// the member that GOBeaconManager calls. There is no API key or cloud here: initialising does
// nothing.
package com.kontakt.sdk.android.common;

import android.content.Context;

public final class KontaktSDK {

    private KontaktSDK() {
    }

    public static void initialize(Context context) {
        // nothing to set up
    }
}
