package com.allevan.android.goevent.goframework.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCDeviceUniqueIdGenerator;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.google.android.gcm.GCMRegistrar;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Registers the device's GCM registration id with the festival's push server, for the current
 * language, or unregisters it. The registration done is kept in the GCM preferences
 * (GOUtils.getGCMPrefs()); a request that fails is tried again later by an alarm.
 *
 * Actions: GCMPackageHelper.getActionRegisterIntentName (with the id in EXTRA_REGISTRATION_ID, or
 * the one GCM holds) and GCMPackageHelper.getActionUnregisterIntentName.
 */
public class GOGCMRegistrationService extends GCSyncService {

    private static final String TAG = GOGCMRegistrationService.class.getSimpleName();

    public static final String EXTRA_REGISTRATION_ID = "com.allevan.android.goevent.extra.REGISTRATION_ID";

    /**
     * Form fields of the register and unregister requests.
     */
    public static final String POST_PARAM_REGISTRATION_ID = "registration_id";
    public static final String POST_PARAM_LANGUAGE = "lang";
    public static final String POST_PARAM_DEVICE_ID = "device_id";
    public static final String POST_PARAM_USER_ID = "user_id";

    /**
     * Keys of the GCM preferences.
     */
    private static final String PREF_REGISTRATION_ID = "registration_id";
    private static final String PREF_LANGUAGE = "language";

    /**
     * Fifteen minutes. The alarm fires once, so each failure schedules the next try itself.
     */
    private static final long RETRY_DELAY = 15 * Time.GD_MINUTE;

    public GOGCMRegistrationService() {
        super("GOGCMRegistrationService");
    }

    /**
     * True when the push server has this device's registration for the given language.
     */
    public static boolean isRegistered(Context context, int language) {
        SharedPreferences prefs = context.getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE);
        // Both a stored id and the same language are needed. After a language change this is
        // false, so a new registration sends the new language.
        return !TextUtils.isEmpty(prefs.getString(PREF_REGISTRATION_ID, null))
                && prefs.getInt(PREF_LANGUAGE, -1) == language;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The system can deliver a null intent, for example when it restarts the service. There is
        // nothing to do then.
        if (intent == null) {
            return;
        }
        if (GCMPackageHelper.getActionRegisterIntentName(this).equals(intent.getAction())) {
            register(intent.getStringExtra(EXTRA_REGISTRATION_ID));
        } else if (GCMPackageHelper.getActionUnregisterIntentName(this).equals(intent.getAction())) {
            unregister();
        }
    }

    private void register(String registrationId) {
        if (TextUtils.isEmpty(registrationId)) {
            // A retry from the alarm carries no extra, so the id GCM holds is used.
            registrationId = GCMRegistrar.getRegistrationId(this);
        }
        // Without an id, GCM is asked first; its answer comes back here with the id.
        if (TextUtils.isEmpty(registrationId)) {
            GCMExtendedRegistrar.register(this);
            return;
        }

        // The language sent is also stored on success, so isRegistered can spot a later language
        // change.
        int language = GOLocaleManager.from(this).getLanguage();
        FormEncodingBuilder form = new FormEncodingBuilder()
                .add(POST_PARAM_REGISTRATION_ID, registrationId)
                .add(POST_PARAM_LANGUAGE, Integer.toString(language))
                .add(POST_PARAM_DEVICE_ID, GCDeviceUniqueIdGenerator.getDeviceUuid(this))
                .add(POST_PARAM_USER_ID, getSharedPreferences("goevent", Context.MODE_PRIVATE).getString(GOUtils.getGcUserIdKey(), ""));

        // Preferences change only after the server accepts. A failed request leaves the stored
        // registration as it was.
        if (post(GOWebServiceUtils.PUSH_API_REGISTER_PATH, form)) {
            getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE).edit()
                    .putString(PREF_REGISTRATION_ID, registrationId)
                    .putInt(PREF_LANGUAGE, language)
                    .commit();
        } else {
            scheduleRetry(GCMPackageHelper.getActionRegisterIntentName(this));
        }
    }

    private void unregister() {
        SharedPreferences prefs = getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE);
        // The stored id comes first. GCM's own id is the fallback when nothing was stored.
        String registrationId = prefs.getString(PREF_REGISTRATION_ID, null);
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = GCMRegistrar.getRegistrationId(this);
        }
        // The device counts as unregistered at once, whatever the server answers.
        prefs.edit().clear().commit();

        // With no id anywhere, there is nothing to tell the server or GCM.
        if (TextUtils.isEmpty(registrationId)) {
            return;
        }

        FormEncodingBuilder form = new FormEncodingBuilder()
                .add(POST_PARAM_REGISTRATION_ID, registrationId)
                .add(POST_PARAM_DEVICE_ID, GCDeviceUniqueIdGenerator.getDeviceUuid(this));

        if (post(GOWebServiceUtils.PUSH_API_UNREGISTER_PATH, form)) {
            // GCM lets go of the id only after the server dropped it. Until then a retry can still
            // read it back from GCM.
            GCMRegistrar.unregister(this);
        } else {
            // The preferences are already cleared, so the retry finds the id through GCMRegistrar.
            scheduleRetry(GCMPackageHelper.getActionUnregisterIntentName(this));
        }
    }

    /**
     * @return true when the push server answered with a success code
     */
    private boolean post(String url, FormEncodingBuilder form) {
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try {
            Response response = getHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.e(TAG, "Push server error " + response.code() + " for " + url);
            }
            // The body is closed on every answer so the connection is released. isSuccessful means
            // a 2xx code.
            response.body().close();
            return response.isSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Push server not reached: " + url, e);
            return false;
        }
    }

    /**
     * The alarm is the one that GoeventApplication.initGCM cancels: same action, request code 0.
     */
    private void scheduleRetry(String action) {
        Intent intent = new Intent(this, GOGCMRegistrationService.class);
        intent.setAction(action);
        // Request code 0 and flags 0 reuse a matching PendingIntent. Repeated failures for one
        // action therefore replace a single alarm instead of adding more.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device. The retry runs when the device is next awake after the
        // delay.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_DELAY, pendingIntent);
    }
}
