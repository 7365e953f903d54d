package com.allevan.android.goevent.goframework.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.GCNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload;

/**
 * Receives what GCM sends the app: a registration id, handed to GOGCMRegistrationService to
 * register it with the push server, and push messages, each turned into a GCNotification through
 * GONotificationManager.
 */
public class GOGCMReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String EXTRA_REGISTRATION_ID = "registration_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context outlives this receiver call, so the service start and the worker
        // thread use it.
        final Context appContext = context.getApplicationContext();

        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            // Only a new id needs the push server; the answer to an unregistration needs nothing.
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (!TextUtils.isEmpty(registrationId)) {
                Intent serviceIntent = new Intent(appContext, GOGCMRegistrationService.class);
                serviceIntent.setAction(GCMPackageHelper.getActionRegisterIntentName(appContext));
                serviceIntent.putExtra(GOGCMRegistrationService.EXTRA_REGISTRATION_ID, registrationId);
                // The action must be the register name, or onHandleIntent ignores the intent.
                appContext.startService(serviceIntent);
            }

        } else if (ACTION_RECEIVE.equals(intent.getAction()) && intent.getExtras() != null) {
            // A message without extras is skipped, since the payload is built only from them.
            final GCNotificationPayload payload = GCNotificationPayload.fromMessageData(intent.getExtras());

            // A rich push fetches its content from the network, so the notification is built off
            // the main thread.
            final PendingResult pendingResult = goAsync();
            // goAsync keeps the broadcast open until finish. finish sits in finally so that a
            // failing notify still releases it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GONotificationManager.from(appContext).notify(new GCNotificationBuilder(payload));
                    } finally {
                        // Checked because goAsync can hand back null.
                        if (pendingResult != null) {
                            pendingResult.finish();
                        }
                    }
                }
            }, "GOGCMReceiver").start();
        }
    }
}
