/*
 * Sets up the app each time its process starts. It compares the version code stored in the
 * "goevent" preferences with the installed one to detect a first run or an upgrade, and clears
 * databases, downloaded resources and GCM preferences to match. It then creates a persistent
 * random user id, collects the manager instances into one list, registers for GCM push, stores the
 * new version code and attaches crash-report keys. The list is later walked by flushManagers. The
 * memory callbacks and onTerminate forward to individual managers.
 */
package com.allevan.android.goevent.root;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;
import com.allevan.android.goevent.derivation.journey.FanJourneyManager;
import com.allevan.android.goevent.goframework.gcm.GCMExtendedRegistrar;
import com.allevan.android.goevent.goframework.gcm.GCMPackageHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOResourceManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOTutorialManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.FeedDatabase;
import com.allevan.android.goevent.goframework.provider.MultimediaDatabase;
import com.allevan.android.goevent.goframework.provider.UserDataDatabase;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class GoeventApplication extends MultiDexApplication {
    private static final String TAG = GoeventApplication.class.getSimpleName();
    /**
     * Filled only in onCreate, in the order the managers are added; flushManagers calls flush on
     * them in that same order.
     */
    private ArrayList<GOManager> managers = new ArrayList<GOManager>();

    @Override
    public void onCreate() {
        super.onCreate();

        // The "goevent" preferences hold the stored version code, the generated user id and the
        // notification opt-in flag read in initGCM.
        final SharedPreferences sharedPreferences = getSharedPreferences("goevent", Context.MODE_PRIVATE);
        int appVersionCode = GOAppInfo.INSTANCE.getApplicationVersionCode(this, 0);
        // A value of -1 means no version was ever stored. With 12 stored and 13 installed, the app
        // counts as updated but not a first run. On a fresh install -1 < 13, so both flags are
        // true and the upgrade cleanup below also runs.
        int appLastVersionCode = sharedPreferences.getInt(GOUtils.getApplicationVersionKey(), -1);
        boolean isAppUpdated = appLastVersionCode < appVersionCode;
        boolean isAppFirstRun = appLastVersionCode == -1;

        //Fabric / Crashlytics
        Fabric.with(this, new Crashlytics());

        // Handle the delete database for a new install.
        if (isAppFirstRun) {
            // The three databases are deleted only on the first run, before any manager is
            // created.
            FeedDatabase.delete(this);
            MultimediaDatabase.delete(this);
            UserDataDatabase.delete(this);
        }
        // Emptying the list keeps managers from being added twice if onCreate runs again on this
        // instance.
        managers.clear();
        //Manager initialisation
        managers.add(GOLocaleManager.from(this));
        // If app is new version we need cleaning
        if (isAppUpdated) {
            //Remove update files
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getResourcesPath(this)));
            //Delete other data
            GOSQLiteProvider.getInstance(this).delete();
            // Re-initialise image version to current bundle version.
            GOUpdateService.initialiseImagesVersionToBundleVersion(this);
            // Delete the GCM prefs.
            getSharedPreferences(GOUtils.getGCMPrefs(), MODE_PRIVATE).edit().clear().commit();
        }

        //Manage any deprecated databases.
        GOSQLiteProvider.getInstance(this).deleteDeprecatedDatabases();

        // Init User Id
        if (TextUtils.isEmpty(sharedPreferences.getString(GOUtils.getGcUserIdKey(), ""))) {
            // The id is created only when none is stored, so it survives restarts and upgrades.
            // apply updates the in-memory preferences at once, so setupCrashlytics can read it
            // later in this same onCreate.
            String userId = UUID.randomUUID().toString();
            sharedPreferences.edit().putString(GOUtils.getGcUserIdKey(), userId).apply();
        }

        //Start each Manager
        managers.add(GOResourceManager.from(this));
        // Each from(this) call returns a manager that is kept in the list so flushManagers can
        // reach it.
        managers.add(GOMetricsManager.from(this));
        managers.add(GOConfigManager.from(this));
        managers.add(GOImageManager.from(this));
        managers.add(GOTextManager.from(this));
        managers.add(GOFavoriteManager.from(this));
        managers.add(GOUpdateManager.from(this));
        managers.add(GOAlertManager.from(this));
        managers.add(GOAudioManager.from(this));
        managers.add(GOMobileHomeScreenManager.from(this));
        managers.add(GOMapManager.from(this));
        managers.add(GOTutorialManager.from(this));
        managers.add(GODateManager.from(this));
        managers.add(GOAdManager.from(this));

        // Account
        managers.add(GOAccountManager.from(this));

        // Tag
        managers.add(GOTagManager.from(this));

        // Location and Color managers
        managers.add(GOLocationManager.from(this));
        managers.add(GOColorManager.from(this));

        // Friends finder
        managers.add(FriendsFinderManager.from(this));

        // Beacon manager
        managers.add(GOBeaconManager.from(this));
        managers.add(GOColocatorManager.from(this));

        // Rating
        managers.add(GORatingManager.from(this));

        // Fan Journey Manager
        managers.add(FanJourneyManager.Companion.from(this));

        //Clear user session
        GOUserSession.clear();

        // Register app to GCM.
        initGCM();

        //Update version of application
        if (isAppUpdated) {
            // The version is written synchronously, and only after the cleanup and GCM setup. If
            // the process dies before this point, the next start still sees an outdated version
            // and repeats the upgrade cleanup.
            sharedPreferences.edit().putInt(GOUtils.getApplicationVersionKey(), appVersionCode).commit();
            // After the new version is saved, all alerts are reset through the alert manager.
            GOAlertManager.from(this).resetAll();
        }

        // Runs after the user-id step so the identifier it reads is already present.
        setupCrashlytics();

        // The notification manager is registered as an activity lifecycle listener for every
        // activity in the process.
        registerActivityLifecycleCallbacks(GONotificationManager.from(this));
    }

    /**
     * Android does not call onTerminate on production devices, so the metrics dispatch here cannot
     * be relied on as a final flush.
     */
    @Override
    public void onTerminate() {
        //Stop the Colocator Manager.
        GOColocatorManager.from(this).stop();

        //last chance to dispatch Metrics
        GOMetricsManager.from(this).dispatchMetrics();

        super.onTerminate();
    }


    /**
     * Public and non-final, so a subclass can return a different home activity.
     */
    public Class<?> getHomeActivityClass() {
        return MainMobileActivity.class;
    }

    /**
     * Adds the user id and several version strings to crash reports. If no id is stored, the
     * identifier is the empty string.
     */
    public void setupCrashlytics() {
        SharedPreferences prefs = getSharedPreferences("goevent", Context.MODE_PRIVATE);
        String userId = prefs.getString(GOUtils.getGcUserIdKey(), "");
        Crashlytics.setUserIdentifier(userId);
        Crashlytics.setString("Project Name", GOAppInfo.INSTANCE.getProjectName(getApplicationContext()));
        Crashlytics.setString("Application Version", GOAppInfo.INSTANCE.getProjectVersionName(getApplicationContext()));
        Crashlytics.setString("Goevent Version", GOAppInfo.INSTANCE.getProductVersionName());
        Crashlytics.setString("Schedule Version", GOAppInfo.INSTANCE.getScheduleVersion(getApplicationContext()));
        Crashlytics.setString("Image Version", GOAppInfo.INSTANCE.getImagesVersion(getApplicationContext()));
        Crashlytics.setString("Map Version", GOAppInfo.INSTANCE.getMapVersion(getApplicationContext()));
        Crashlytics.setString("Language", GOLocaleManager.from(getApplicationContext()).getLanguageStringCode());
    }

    /**
     * Calls flush on every manager collected in onCreate; the list is empty if onCreate has not
     * run.
     */
    public void flushManagers() {
        for (GOManager manager : managers)
            manager.flush(this);
    }

    /**
     * Does nothing when the user has turned notifications off (the flag defaults to true) or when
     * the device or manifest checks fail. Otherwise it cancels pending register and unregister
     * alarms. It then returns if the device is already registered for the current language, passes
     * an existing registrar id to the registration service, or starts a new registration.
     */
    public void initGCM() {
        //Check gcm Id then register if necessary.
        if (!TextUtils.isEmpty("YOUR_GCM_SENDER_ID")) {
            //Do not register if user chooses not to register push notifications.
            if (this.getApplicationContext().getSharedPreferences("goevent", Context.MODE_PRIVATE)
                    .getBoolean(GOUtils.getNotification(), true)) {
                // Make sure the device has the proper dependencies.
                try {
                    // Any exception here is logged and ends setup, so no registration is attempted
                    // on devices that fail the check.
                    GCMRegistrar.checkDevice(this);
                } catch (Exception exception) {
                    Log.e(TAG, "Your device does not support GCM.");
                    return;
                }
                // Make sure the manifest was properly set.
                try {
                    // A manifest problem ends setup the same way, before any alarm is touched.
                    GCMRegistrar.checkManifest(this);
                } catch (Exception exception) {
                    Log.e(TAG, "--- Your application is not configured for GCM.");
                    return;
                }
                //Remove unwanted alarms
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // To cancel an alarm, the PendingIntent must match the one that set it: same
                // service component, same action and request code 0, while extras do not count.
                // The same Intent is reused with a different action for the unregister alarm.
                Intent intent = new Intent(this, GOGCMRegistrationService.class);
                intent.setAction(GCMPackageHelper.getActionRegisterIntentName(getApplicationContext()));
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
                alarmManager.cancel(pendingIntent);
                intent.setAction(GCMPackageHelper.getActionUnregisterIntentName(getApplicationContext()));
                pendingIntent = PendingIntent.getService(this, 0, intent, 0);
                alarmManager.cancel(pendingIntent);

                // Registration is checked per language, so a change of locale language causes the
                // registration steps below to run again.
                if (GOGCMRegistrationService.isRegistered(this, GOLocaleManager.from(this).getLanguage()))
                    return;
                //Checking if registration Id already exists in the registrar
                String regId = GCMRegistrar.getRegistrationId(this);
                // An id already held by the registrar is sent to the service under the register
                // action instead of requesting a new one.
                if (!TextUtils.isEmpty(regId)) {
                    intent = new Intent(this, GOGCMRegistrationService.class);
                    intent.setAction(GCMPackageHelper.getActionRegisterIntentName(getApplicationContext()));
                    intent.putExtra("com.allevan.android.goevent.extra.REGISTRATION_ID", regId);
                    startService(intent);
                } else {
                    //Register through the extended registrar.
                    GCMExtendedRegistrar.register(this);
                }
            }
        }
    }

    // Release cached images when the system runs low on memory.
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops the image manager's in-memory cache when the system is low on memory.
        GOImageManager.from(getApplicationContext()).clearMemory();
    }

    // Same as onLowMemory, but with the trim level.
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The system's trim level is passed on so the image manager can decide how much to
        // release.
        GOImageManager.from(getApplicationContext()).trimMemory(level);
    }

}
