package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

/**
 * Names of the intent actions of the push registration, made from the application id so that
 * they are the app's own.
 */
public class GCMPackageHelper {

    private GCMPackageHelper() {
    }

    /**
     * Action that asks GOGCMRegistrationService to register with the push server.
     */
    public static String getActionRegisterIntentName(Context context) {
        // Prefixing the package name keeps the action the app's own. The service compares against
        // these exact strings, so both sides must build them here.
        return context.getPackageName() + ".gcm.intent.REGISTER";
    }

    /**
     * Action that asks GOGCMRegistrationService to unregister from the push server.
     */
    public static String getActionUnregisterIntentName(Context context) {
        return context.getPackageName() + ".gcm.intent.UNREGISTER";
    }
}
