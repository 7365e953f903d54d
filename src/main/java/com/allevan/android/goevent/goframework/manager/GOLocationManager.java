package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.goframework.util.Time;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Manager to track the current GPS status of the phone.
 */
public class GOLocationManager implements LocationListener, GOManager {

    private static final String TAG = GOLocationManager.class.getSimpleName();

    public static final int MAX_WALK_TIME_TO_DISPLAY_INDICATOR = 30;
    /**
     * Minimum time between updates passed to requestLocationUpdates, paired with a 10 metre
     * minimum distance there.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 15 * Time.GD_SECOND; // ms
    /**
     * Location metrics are sent at most once per this interval unless refreshTracking is forced.
     */
    private static final long REFRESH_INTERVAL = Time.GD_MINUTE * 30;
    /**
     * A tracking session started by refreshTracking ends after this long even if no fix is
     * accurate enough.
     */
    private static final long TRACKING_TIMEOUT = 30 * Time.GD_SECOND;

    /**
     * State of the geolocation
     */
    public interface GeolocState {
        /**
         * Will be sent when the device has no location available.
         */
        int NO_LOCATION_AVAILABLE = 1025;
        /**
         * Will be sent when the device seeks the location.
         */
        int WAITING_FOR_LOCATION = 1026;
        /**
         * Will be sent when accurate coordinates are found
         */
        int ACCURATE_COORDINATES = 1027;
    }

    /**
     * Listener interface for the GOLocation updates
     */
    public interface LocationSimpleListener {
        void update(int state, @Nullable Location location);
    }

    @NonNull
    private final LocationManager locationManager;

    @Nullable
    private Location lastLocation;

    private long lastRefreshTime = -1;

    /**
     * Set only when from() receives a FragmentActivity; the permission checks dereference it, so
     * at least one such call must come before tracking starts.
     */
    private WeakReference<FragmentActivity> activityRef;

    /**
     * List of {@link LocationSimpleListener} to be notified of location changes.
     */
    @NonNull
    private ArrayList<LocationSimpleListener> listeners;

    @NonNull
    private LocationSimpleListener listener;
    private Handler handler = new Handler();

    /**
     * Ends the metric-tracking session when TRACKING_TIMEOUT elapses; removing the internal
     * listener stops system updates only if no other listener remains.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopTrackingPosition(listener);
        }
    };

    private static GOLocationManager instance;

    /**
     * Singleton Getter
     *
     * @param context Current context
     */
    @NonNull
    public static GOLocationManager from(@NonNull Context context) {
        // The first context passed in is kept for the lifetime of the singleton through the system
        // LocationManager and the metric listener.
        if (instance == null) {
            instance = new GOLocationManager(context);
        }
        // Each call from an activity replaces the activity used for permission checks; the
        // reference is weak so the activity can still be collected.
        if (context instanceof FragmentActivity) {
            instance.activityRef = new WeakReference<>((FragmentActivity) context);
        }
        return instance;
    }

    /**
     * Singleton Constructor for the manager.
     *
     * @param context Current context
     */
    private GOLocationManager(@NonNull Context context) {
        listeners = new ArrayList<>();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        initListener(context);
    }

    /**
     * The internal listener drives metric tracking: it unregisters itself once a fix within 130 m
     * arrives, then sends one metric for that fix.
     */
    private void initListener(@NonNull final Context context) {
        if (listener == null) {
            listener = new LocationSimpleListener() {
                @Override
                public void update(int state, @Nullable Location loc) {
                    switch (state) {
                        case GeolocState.NO_LOCATION_AVAILABLE:
                            // Location is disabled: stop tracking.
                            stopTrackingPosition(this);
                            break;
                        case GeolocState.WAITING_FOR_LOCATION:
                            break;
                        case GeolocState.ACCURATE_COORDINATES:
                            // A fix of 130 m or worse keeps tracking running until a better one
                            // arrives or the timeout fires.
                            if (loc != null && loc.getAccuracy() <= 130) { // We stop the location as soon as it is accurate enough
                                stopTrackingPosition(this);
                                sendLocationMetric(context, loc);
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * Used to refresh user metric position.
     *
     * It is equivalent to call {@link #refreshTracking(boolean)} with
     * false value.
     */
    public void updateUserMetricPosition() {
        refreshTracking(false);
    }

    /**
     * Will send the location to the metrics every 30 min only.
     * @param force true if the update is forced everytime (Send metrics on every new location) , false if on every 30 minutes.
     */
    private synchronized void refreshTracking(boolean force) {
        // The first call always tracks because lastRefreshTime starts at -1; after that, e.g. a
        // refresh at 10:00 blocks the next until after 10:30.
        if (force || lastRefreshTime == -1 || (lastRefreshTime + REFRESH_INTERVAL) < System.currentTimeMillis()) {
            lastRefreshTime = System.currentTimeMillis();
            startTrackingPosition(listener);
            // The timeout is posted even if tracking ends early; the runnable then removes a
            // listener that is already gone.
            handler.postDelayed(timeoutRunnable, TRACKING_TIMEOUT);
        }
    }

    /**
     * Send a location metric to the GOMetricManager.
     *
     * @param context current context
     * @param loc     New location
     */
    private void sendLocationMetric(Context context, Location loc) {
        // get venues with coordinates
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT Venues._id              AS Id, " +
                        "Venues.title            AS Title, " +
                        "Venues.gps_latitude     AS Latitude, " +
                        "Venues.gps_longitude    AS Longitude " +
                        "FROM Venues " +
                        "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL");
        // find the closest venue within 65 meters

        int venueId = 0;
        // Stays null, and venueId stays 0, when no venue is within 65 m; the metric is still sent
        // with these values.
        String venueTitle = null;

        if (cursor != null) {
            float[] distanceResult = new float[2];
            float minimalDistance = Float.MAX_VALUE;

            while (cursor.moveToNext()) {
                double venueLat = GCCursor.getDouble(cursor, "Latitude");
                double venueLong = GCCursor.getDouble(cursor, "Longitude");

                // Compute distance between venue and user.
                Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), venueLat, venueLong, distanceResult);
                // Truncating to whole metres means 64.9 m counts as 64 and still matches.
                int distance = (int) distanceResult[0];

                // Keeps the nearest venue among those under 65 m; a later venue at equal distance
                // does not replace an earlier one.
                if (distance < 65 && distance < minimalDistance) {
                    venueId = GCCursor.getInt(cursor, "Id");
                    venueTitle = GCCursor.getString(cursor, "Title");
                    minimalDistance = distance;
                }
            }
            cursor.close();
        }

        Bundle bundle = new Bundle();
        bundle.putString("event_gps_lat", Double.toString(loc.getLatitude()));
        bundle.putString("event_gps_long", Double.toString(loc.getLongitude()));
        bundle.putInt("event_identifier", venueId);
        bundle.putString("event_title", venueTitle);

        GOMetricsManager.from(context).sendUserEvent("geolocated", bundle);
    }

    /**
     * Adds the listener once, then immediately reports a state computed from providers and last
     * known locations.
     */
    private void startLocationUpdates(LocationSimpleListener listener) {
        boolean wasListEmpty = listeners.size() == 0;
        // System updates are requested only when the first listener is added, so later listeners
        // share one registration.
        boolean shouldRegisterForUpdates = wasListEmpty;

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Compute the state:
        List<String> providers = locationManager.getProviders(false);

        // We don't want to check passive providers as they don't actually expose any device.
        providers.remove(LocationManager.PASSIVE_PROVIDER);

        if (providers.size() == 0) {
            notifyListeners(GeolocState.NO_LOCATION_AVAILABLE, null);
        } else {
            boolean updatedLastLocation = false;
            boolean gpsEnabled = false;
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    gpsEnabled = true;
                }
                // Only the first provider whose last known location beats the current one is
                // taken; later providers are not compared.
                if (!updatedLastLocation) {
                    Location loc = locationManager.getLastKnownLocation(provider);
                    if (loc != null && isBetterLocation(loc, lastLocation)) {
                        lastLocation = loc;
                        updatedLastLocation = true;
                    }
                }
                if (shouldRegisterForUpdates) {
                    // Every non-passive provider is registered, enabled or not, so a provider
                    // switched on later can deliver fixes.
                    locationManager.requestLocationUpdates(provider, LOCATION_UPDATE_INTERVAL, 10f, this);
                }
            }

            // Any stored location, even an old one, is reported as ACCURATE_COORDINATES.
            if (lastLocation != null) {
                notifyListeners(GeolocState.ACCURATE_COORDINATES, lastLocation);
            } else if (!updatedLastLocation) {
                if (gpsEnabled) {
                    notifyListeners(GeolocState.WAITING_FOR_LOCATION, null);
                } else {
                    notifyListeners(GeolocState.NO_LOCATION_AVAILABLE, null);
                }
            } else {
                notifyListeners(GeolocState.WAITING_FOR_LOCATION, null);
            }
        }
    }

    /**
     * Start to track the position and notify listener as soon as location is
     * found, changed or when device has no location available.
     *
     * @param listener The {@code LocationSimpleListener} to be notified of the status of
     *                 the location.
     */
    public synchronized void startTrackingPosition(final LocationSimpleListener listener) {
        // Updates start only through the permission callback; if the permission is not granted the
        // listener is never added.
        PermissionHelper.with(activityRef.get())
                .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION
                        , new PermissionHelper.SimpleRequestPermissionListener() {
                            @Override
                            public void onRequestPermissions() {
                                startLocationUpdates(listener);
                            }
                        });
    }

    private void notifyListeners(int state, @Nullable Location loc) {
        // Listeners may remove themselves while being notified, as the internal listener does
        // through stopTrackingPosition.
        for (LocationSimpleListener l : new ArrayList<>(listeners)) {
            l.update(state, loc);
        }
    }

    /**
     * Check if a listener is listening to the device's position.
     *
     * @param l The listener.
     * @return {@code true} if the listener is being notified of device's position changes.
     */
    public boolean isTrackingPosition(LocationSimpleListener l) {
        return listeners.contains(l);
    }

    /**
     * Stop to track position on a listener.
     *
     * @param l The {@code LocationSimpleListener} to be removed from the list of listeners.
     */
    public synchronized void stopTrackingPosition(final LocationSimpleListener l) {
        listeners.remove(l);

        // System updates are removed only when the last listener leaves, matching the single
        // registration in startLocationUpdates.
        if (listeners.size() == 0) {
            PermissionHelper.with(activityRef.get()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION
                    , new PermissionHelper.RequestPermissionListener() {
                        @Override
                        public void moreExplanationsNeeded(String permission, int requestCode) {

                        }

                        @Override
                        public void onRequestPermissionsGranted(int requestCode, String[] permissions, int[] results) {
                            // Location permission granted
                            locationManager.removeUpdates(GOLocationManager.this);
                        }

                        @Override
                        public void onRequestPermissionsRefused(int requestCode, String[] permissions, int[] results) {

                        }
                    });
        }
    }

    /**
     * Gets the last known location.
     */
    @Nullable
    public Location getLastLocation() {
        return lastLocation;
    }

    public GpsStatus getGpsStatus() {
        return locationManager.getGpsStatus(null);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that do not beat the stored one are dropped without notifying listeners.
        if (isBetterLocation(location, lastLocation)) {
            this.lastLocation = location;
            notifyListeners(GeolocState.ACCURATE_COORDINATES, lastLocation);
        }
    }

    private void checkLastKnownLocation(@NonNull String provider) {
        Location loc = locationManager.getLastKnownLocation(provider);
        if (loc != null) {
            if (isBetterLocation(loc, lastLocation)) {
                lastLocation = loc;
                notifyListeners(GeolocState.ACCURATE_COORDINATES, lastLocation);
            }
        } else {
            // With no fix from the provider and none stored, listeners hear WAITING_FOR_LOCATION;
            // otherwise they hear nothing.
            if (lastLocation == null) {
                notifyListeners(GeolocState.WAITING_FOR_LOCATION, null);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
        PermissionHelper.with(activityRef.get())
                .checkPermission(Manifest.permission.ACCESS_FINE_LOCATION
                        , new PermissionHelper.SimpleRequestPermissionListener() {
                            @Override
                            public void onRequestPermissions() {
                                checkLastKnownLocation(provider);
                            }
                        });
    }

    @Override
    public void onProviderDisabled(String provider) {
        // The stored fix is cleared only when its own provider, or an unknown one, is disabled;
        // disabling another provider leaves it.
        if (provider == null || lastLocation == null || provider.equals(lastLocation.getProvider())) {
            lastLocation = null;
            notifyListeners(GeolocState.NO_LOCATION_AVAILABLE, null);
        }
    }

    /**
     * Determines whether a new location fix is better than the current one.
     * @param newLocation
     *         The new Location that you want to evaluate
     * @param currentBestLocation
     *         The current Location fix, to which you want to compare the new one
     * @return {@code true} if the new location is better than the current one.
     */
    private boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
        // 120000 ms is two minutes; a fix more than two minutes newer wins whatever its accuracy.
        boolean isSignificantlyNewer = timeDelta > 120000L;
        boolean isSignificantlyOlder = timeDelta < -120000L;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Over 50 m worse rejects a newer fix even from the same provider.
        boolean isSignificantlyLessAccurate = accuracyDelta > 50;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = areProvidersEqual(newLocation.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    private boolean areProvidersEqual(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        } else {
            return provider1.equals(provider2);
        }
    }


    /**
     * Compute the walk time from the last known location to the destination.
     *
     * @return The walk time in minutes, or Integer.MAX_VALUE if it can't be computed.
     */
    public int timeValueToWalkTo(@Nullable LatLng destination, @NonNull FragmentActivity activity) {
        Location loc = getLastLocation();
        return walkingMinutes(loc, destination, activity);
    }

    /**
     * Compute a valid minimum walking time to the current destination.
     * @return Integer.MAX_VALUE if it can't be computed, or the time in minutes to walk to the destination.
     */
    private int walkingMinutes(@Nullable Location loc, @Nullable LatLng destination,
                               @NonNull FragmentActivity activity) {
        // Returns Integer.MAX_VALUE without permission, a destination or a known location.
        boolean isLocationEnabled = true;
        // Check if the permission is enabled:
        boolean isPermissionEnabled = PermissionHelper
                .with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        // If doesn't return the default time.
        if (!isPermissionEnabled) {
            isLocationEnabled = false;
        } else if (destination == null || loc == null) {
            isLocationEnabled = false;
        }
        // Else we compute the location from user
        if (isLocationEnabled) {
            float[] distanceResult = new float[1];
            Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), destination.latitude, destination.longitude,
                    distanceResult);
            // Assumes 2500 m per hour of walking: 1250 m gives 1250 * 60 / 2500 = 30 minutes.
            int distance = (int) (distanceResult[0] * 60 / 2500.0F);
            return (int) Math.floor(distance);
        }
        return Integer.MAX_VALUE;
    }

    public String timeToWalkTo(@Nullable LatLng destination, @NonNull FragmentActivity activity) {
        Location loc = getLastLocation();
        return timeForUserToWalk(loc,  destination, activity);
    }

    /**
     * Compute a valid time that the user needs to walk to get to the destination.
     *
     * Will return "" if can't compute the walking minutes.
     *
     * @param loc (possibly null) current location of the user.
     * @param destination (possibly null) current destination to reach.
     * @param activity current activity (used for the permission checking).
     */
    public String timeForUserToWalk(Location loc, LatLng destination, @NonNull FragmentActivity activity) {
        String result = "";
        int minutes = walkingMinutes(loc,  destination, activity);
        Context context = activity.getApplicationContext();
        // Zero minutes, under 2500 / 60 metres, uses a separate text from the minute count.
        if (minutes == 0) {
            result = GOTextManager.from(context).getString(106523);
        } else if (minutes <= MAX_WALK_TIME_TO_DISPLAY_INDICATOR && minutes > 0) {
            result = GOTextManager.from(context).getStringQuantity(106530, minutes, minutes);
        }
        return result;
    }

    @Override
    public void flush(@NonNull Context context) {
    }
}
