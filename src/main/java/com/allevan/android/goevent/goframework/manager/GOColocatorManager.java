package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.OnBoardingConfig;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.util.Date;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * Manages the Colocator instance, start and stop the monitoring depending on the application state
 */

public class GOColocatorManager implements GOManager {

    public static final String LOG_TAG = GOColocatorManager.class.getSimpleName();
    public static final boolean USE_TEST_ENDPOINT = false;
    public static final int CC_DEFAULT_FESTIVAL_START_DATE_PLUS = -1;
    public static final String CC_ENDPOINT_URL_SUFFIX = ".colocator.net:443/socket";
    public static final String CC_USER_ALIAS_KEY = "gc_user_id";

    private Context context;
    private boolean running = false;
    private PermissionHelper.RequestPermissionListener permissionListener;
    private boolean permissionGranted = false;

    private static GOColocatorManager instance;

    public static GOColocatorManager from(Context context) {

        if (instance == null) {
            instance = new GOColocatorManager(context);
        }
        return instance;
    }

    // Forbid instantiation of the class
    private GOColocatorManager(Context context) {
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
    }

    private void requestLocationPermission(final FragmentActivity activity) {


        Boolean onBoardingFinished = activity.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .getBoolean(GOUtils.getOnBoardingIsFinishedKey(), false);

        // With onboarding enabled, nothing happens until onboarding is finished and location has
        // been granted; this method never prompts in that case.
        if (OnBoardingConfig.isEnabled() &&
                (!onBoardingFinished || (onBoardingFinished && !PermissionHelper.with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)))) {
            return;
        }

        permissionListener = new PermissionHelper.RequestPermissionListener() {
            @Override
            public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                // permissionGranted only opens the gate in updateColocator; refusal clears it,
                // so a later flush does not start colocator.
                permissionGranted = true;
                updateColocator();
            }

            @Override
            public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] grantResults) {
                permissionGranted = false;
                Log.w(LOG_TAG, Manifest.permission.ACCESS_FINE_LOCATION + " refused; not starting");
            }

            @Override
            public void moreExplanationsNeeded(String permission, int requestCode) {
                permissionGranted = false;
            }
        };

        // Colocator starts only through the granted callback or a later flush.
        PermissionHelper.with(activity).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener);
    }

    public void startStopIfNeeded(final FragmentActivity activity) {

        if (isColocatorEnabled()) {
            requestLocationPermission(activity);
        } else {
            stop();
        }
    }

    private void updateColocator() {

        if (!permissionGranted) {
            return;
        }

        // Once running, this only stops colocator; it never starts it a second time.
        if (running) {
            if (!isColocatorEnabled()) { //Stop monitoring if needed
                stop();
            }
            return;
        }

        if (isColocatorEnabled()) {
            // Start colocator
            CoLocator.init((Application) context, buildEndpointUrl(), GOConfigManager.from(context).getString("pelvevik_appkey"));
            running = true;

            // Link gc user id
            SharedPreferences preferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
            // Passes an empty alias when no user id has been stored yet.
            CoLocator.instance().setAlias(CC_USER_ALIAS_KEY, preferences.getString(GOUtils.getGcUserIdKey(), ""));
        }
    }

    public void stop() {

        // Safe to call when colocator was never started, because a null instance is skipped.
        CoLocator colocator = CoLocator.instance();

        if (colocator != null) {
            colocator.destroy();
        }

        running = false;
    }

    @Override
    public void flush(Context context) {
        updateColocator();
    }

    private String buildEndpointUrl() {

        String appKey = GOConfigManager.from(context).getString("pelvevik_appkey");
        String endpointUrl = null;

        if (!TextUtils.isEmpty(appKey)) {
            // Example: app key "abc" gives "abc.colocator.net:443/socket".
            endpointUrl = String.format("%s%s", appKey, CC_ENDPOINT_URL_SUFFIX);
        }

        // Null when no app key is configured, which makes isAvailable false.
        return endpointUrl;
    }

    private boolean isColocatorEnabled() {

        SharedPreferences preferences = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);

        // A stored disable flag in preferences overrides both the configured dates and the app
        // key.
        return this.isAvailable() &&
                this.isWithinFestivalDates() &&
                !preferences.getBoolean(GOUtils.getColocatorDisable(), false);
    }

    /**
     * Indicates whether colocator can be used.
     * Checks for endpoint url existence.
     *
     * @return True if an endpoint url can be built, false otherwise.
     */

    public boolean isAvailable() {
        return !TextUtils.isEmpty(buildEndpointUrl());
    }

    /**
     * Indicates whether current date is between the configured colocator dates,
     * or the festival dates when those are unknown
     *
     * @return True if current date is within these dates, false otherwise.
     */
    private boolean isWithinFestivalDates() {

        GOConfigManager config = GOConfigManager.from(context);
        Date startDate = GCSQLiteUtils.dateFromSQLiteDate(config.getString("pelvevik_date_start"));
        Date endDate = GCSQLiteUtils.dateFromSQLiteDate(config.getString("pelvevik_date_end"));
        Constants.GOSchedulePeriod period = config.getGenericCurrentPeriod(startDate, endDate, 0, 0);

        // The dedicated pelvevik dates are used when they yield a known period; otherwise it
        // falls back to festival dates, opening 1 day before the start (offset -1).
        if (period != Constants.GOSchedulePeriod.Unknown) {
            return (period == Constants.GOSchedulePeriod.During);
        } else {
            period = config.getCurrentPeriod(CC_DEFAULT_FESTIVAL_START_DATE_PLUS, 0);
            return (period == Constants.GOSchedulePeriod.During);
        }
    }
}
