package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the app with GCM under the festival's sender id. GCM answers with a registration id,
 * which GOGCMReceiver hands to GOGCMRegistrationService to register it with the push server.
 */
public class GCMExtendedRegistrar {

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GCMExtendedRegistrar() {
    }

    public static void register(Context context) {
        // The id does not come back from this call. It arrives later as a REGISTRATION broadcast
        // to GOGCMReceiver.
        GCMRegistrar.register(context, SENDER_ID);
    }
}
