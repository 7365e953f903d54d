// Stand-in for the old GCM client library's GCMRegistrar (com.google.android.gcm, gcm.jar), with
// only the members that the app calls. There is no GCM service here: the registration id is made
// on the device and kept in this stand-in's preferences, and the answer that GCM would send to the
// app is sent the same way, as the broadcast "com.google.android.c2dm.intent.REGISTRATION" to the
// app's package, with the extra "registration_id" after register and "unregistered" after
// unregister. Registering with the app's push server is the app's own work (its receiver of that
// broadcast hands the id to its registration service).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";

    private GCMRegistrar() {
    }

    /** Every device here can take push messages: nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** The manifest isn't checked. */
    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the app isn't registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Registers the app for the given senders: keeps the id it already has, or makes one, and
     * tells the app as GCM would.
     */
    public static void register(Context context, String... senderIds) {
        // The real register always asks the GCM service for an id, but this stub hands back the
        // stored id without any request.
        String registrationId = getRegistrationId(context);
        if (registrationId.length() == 0) {
            registrationId = "standin-" + UUID.randomUUID().toString();
            getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        }
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    /** Forgets the registration id and tells the app as GCM would. */
    public static void unregister(Context context) {
        getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
