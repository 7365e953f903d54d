/*
 * Runs one shared friends-finder controller that turns on location sharing only when four
 * conditions hold: Facebook friends permission, location providers and permission, a stored
 * sharing switch, and a configured active period. Once Google Play services connects, it enters
 * fine tracking. Each scheduled round asks the fused provider for five high-accuracy fixes and
 * keeps the best one. While the user is inside a tracked map region, that fix is posted through
 * FriendsFinderService; outside, it drops to coarse low-power updates and asks the service to
 * delete the stored position. Coarse fixes that re-enter a region switch back to fine tracking.
 * Service results, Facebook changes and provider changes are passed on to registered listeners.
 */
package com.allevan.android.goevent.modules.googlemap.friends.managers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles  the google API client, Facebook connexion and direct communication
 *
 */
public class FriendsFinderManager implements GoogleApiClient.ConnectionCallbacks, GOFacebook.FacebookUserListener, GOManager {
    private static final String logTag = FriendsFinderManager.class.getSimpleName();

    /**
     * Created by the first from() call and never reset, so the location listeners and every other
     * caller reach the same instance.
     */
    private static FriendsFinderManager instance;

    /**
     * Context from the first from() call, kept for the life of the singleton and used for
     * preferences, services and permission checks.
     */
    private Context context;

    private GoogleApiClient apiClient;

    /**
     * Permission name that decides between the two OPENED states, and the only permission
     * requested on login.
     */
    private static String friendsPermission = "user_friends";
    private LocationManager locationManager;
    private CoarseLocationListener coarseListener;
    private FineLocationListener fineListener;
    private ProvidersChangedReceiver providersReceiver;

    /**
     * Fixes gathered in the current fine round. The list is cleared before each request and
     * evaluated once it holds exactly five.
     */
    private List<Location> fineLocations;

    private List<Friend> friends;
    private List<FriendFinderManagerListener> listeners;
    /**
     * Highest number of friends seen on the map. It is loaded from preferences at start-up and
     * only ever raised, by updateMaxFriendOnMap.
     */
    private int maxFriendsOnMap;

    /**
     * Type of Facebook Friends Finder state
     */
    public enum FacebookFriendsFinderStatus {
        /**
         * State when the user is not connected yet
         */
        NOT_YET_CONNECTED,
        /**
         * State when the user has logged out from the app
         */
        USER_DISCONNECTED,
        /**
         * State when the user opened the session, but has not granted the user_friends permission
         */
        OPENED_WITHOUT_FRIENDS_PERMISSION,
        /**
         * State when the user opened the session and granted the user_friends permission
         */
        OPENED_WITH_FRIENDS_PERMISSION
    }

    /**
     * Stays null until a Facebook callback or login result sets it, and hasUsagePrerequisites is
     * false while it is null.
     */
    private FacebookFriendsFinderStatus facebookStatus;

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static FriendsFinderManager from(Context context) {
        // Create the instance
        if (instance == null)
            instance = new FriendsFinderManager(context);

        // Return the instance
        return instance;

    }

    /**
     * Bound to the looper of the thread that built the instance. Scheduled fine rounds are posted
     * through it, so location requests are issued on that thread, not on the scheduler thread.
     */
    private Handler handler;

    /**
     * Listeners are kept in a plain list in registration order. Adding or removing one from inside
     * a notification callback changes the list while it is being iterated and throws
     * ConcurrentModificationException.
     */
    public void addListener(FriendFinderManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FriendFinderManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the two location callbacks which of them may act; each returns early unless the state
     * matches its own mode.
     */
    private enum TrackingState {
        OFF,
        COARSE,
        FINE
    }

    private TrackingState trackingState = TrackingState.OFF;

    private ScheduledExecutorService scheduler;
    /**
     * Delay before each fine round, handed to the scheduler as milliseconds.
     */
    private static final int fineStartDelay = (int) Time.GD_MINUTE * 5; //one update every 5 min

    private static final int coarseFastestInterval = (int) Time.GD_MINUTE * 20; //no update more frequent than 20min in coarse mode
    /**
     * The preferred coarse interval is twice the fastest one. The provider may deliver sooner, but
     * not more often than the fastest interval.
     */
    private static final int coarseInterval = coarseFastestInterval * 2;

    /**
     * Built on first use from the maps with friends finder turned on, and cached until flush
     * clears it.
     */
    private List<CircularRegion> trackedRegions;

    /**
     * Construct the FriendsFinderManager
     */
    private FriendsFinderManager(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        // Looper.myLooper() returns null on a thread without a looper, so the first from() call
        // must be made on a looper thread.
        handler = new Handler(Looper.myLooper());

        // Holds fined locations
        fineLocations = new ArrayList<>(5);
        listeners = new ArrayList<>();
        coarseListener = new CoarseLocationListener();
        fineListener = new FineLocationListener();
        friends = new ArrayList<>();

        // The client is built from the parameter, because the context field is assigned only
        // below. Location work starts later, from onConnected.
        connectApiClient(context);

        this.context = context;

        // Retrieves the location manager
        locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        providersReceiver = new ProvidersChangedReceiver();
        // Stays registered on this context for the life of the singleton.
        context.registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Facebook user events drive facebookStatus through onUserConnected, onUserDisconnected
        // and onUserNotConnected.
        GOFacebook.from(context).registerUserListener(context, this);

        // init max friends on map
        SharedPreferences sp = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        maxFriendsOnMap = sp.getInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), 0);

    }

    /**
     * Get the array of regions where the friends finder is activated
     */
    public List<CircularRegion> getTrackedRegions() {
        // Maps are scanned only on the first call; changes to the map list are seen only after
        // flush resets the cache.
        if (trackedRegions == null) {
            trackedRegions = new ArrayList<>();
            for (Map map : GOMapManager.from(context).getMapsList()) {
                if (map.isFriendFinderActivated())
                    trackedRegions.add(new CircularRegion(map.getCenterLatitude(), map.getCenterLongitude(), map.getCenterRadius()));
            }
        }
        return trackedRegions;
    }

    public boolean hasUsagePrerequisites() {
        // All three must hold: a Facebook session with user_friends; GPS and network providers
        // both on plus the fine permission; and the stored sharing switch on.
        return facebookStatus == FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION &&
                (isLocationProvidersEnabledAndPermissionGranted()) &&
                (isFriendSharingActivated());
    }

    /**
     * Start monitoring location using the GPS service if user has authorized friend sharing, friend sharing is possible,
     * and current date is inside friends finder active date interval
     */
    public void startMonitoringLocationIfNeeded() {
        // activated in map
        if (!GOMapManager.from(context).hasMapWithFriendFinder() ||
        			!isFriendFinderInActivePeriod() || !hasUsagePrerequisites()) {
            // Any missing condition leaves tracking as it is; nothing is stopped or cleaned up
            // here.
            return;
        }
        startFineMonitoring();
    }


    /// Monitors fine location updates
    private void startFineMonitoring() {
        // Each call creates a new single-thread scheduler and replaces the field. The first round
        // runs only after the fine delay, not immediately.
        trackingState = TrackingState.FINE;
        Log.d(logTag, "startMonitorFineLocation");
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduleFineUpdate();
    }

    private void scheduleFineUpdate() {
        // The delay elapses on the scheduler thread, and the request itself is then handed to the
        // handler thread.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestFineLocationUpdates();
                    }
                });
            }
        }, fineStartDelay, TimeUnit.MILLISECONDS);
    }

    private void requestFineLocationUpdates() {
        Log.d(logTag, "updateFineLocations");
        // request 5 location updates in fine mode
        fineLocations.clear();
        // Interval 0 with five updates asks for five high-accuracy fixes as fast as the provider
        // can deliver them, after which the request ends by itself.
        LocationRequest fineRequest = new LocationRequest();
        fineRequest.setNumUpdates(5);
        fineRequest.setInterval(0);
        fineRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient, fineRequest, fineListener);
    }

    private void onFineLocation(Location l) {
        // Fixes that arrive after a switch to coarse or off are dropped.
        if (trackingState != TrackingState.FINE)
            return;

        fineLocations.add(l);
        if (fineLocations.size() != 5)
            return;
        // 5 fine updates received, keep the most accurate one
        Collections.sort(fineLocations, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareLocationsByAccuracyThenTime((Location) first, (Location) second);
            }

            public int compareLocationsByAccuracyThenTime(Location l1, Location l2) {
                float ac = l1.getAccuracy() - l2.getAccuracy();
                if (ac > 0)
                    return 1;
                else if (ac < 0)
                    return -1;
                else {
                    long tc = l1.getTime() - l2.getTime();
                    if (tc > 0)
                        return -1;
                    else if (tc < 0)
                        return 1;
                    return 0;
                }
            }
        });
        Location bestLocation = fineLocations.get(0);
        // Outside the active period the round ends and no new round is scheduled, so fine tracking
        // stops while trackingState stays FINE.
        if (!isFriendFinderInActivePeriod()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    apiClient, fineListener);
            Log.d(logTag, "outside dates, stop monitoring fine location");
        } else if (isInTrackedRegion(bestLocation)) {
            Log.d(logTag, "inside region, posting location");
            // Inside a region the fix is posted and the next round is scheduled on the same
            // scheduler.
            postUserLocation(bestLocation);
            scheduleFineUpdate();
        } else { //switch to coarse location
            Log.d(logTag, "outside region, switching to coarse location");
            // Leaving all regions removes fine updates, starts coarse updates and asks the server
            // to forget the last posted position.
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    apiClient, fineListener);
            startCoarseMonitoring();
            //deletes the user location from server
            deleteUserLocation();
        }
    }

    private boolean isInTrackedRegion(Location l) {
        // A fix exactly on a region edge counts as outside because containsLocation compares
        // strictly. With no tracked regions the result is always false.
        for (CircularRegion region : getTrackedRegions())
            if (region.containsLocation(l))
                return true;
        return false;
    }

    private void startCoarseMonitoring() {
        // The state is set before requesting so that the first coarse fix is accepted.
        trackingState = TrackingState.COARSE;

        LocationRequest coarseRequest = new LocationRequest();
        coarseRequest.setInterval(coarseInterval);
        coarseRequest.setFastestInterval(coarseFastestInterval);
        // Updates also need at least 50 m of movement, on top of the interval limits.
        coarseRequest.setSmallestDisplacement(50);
        coarseRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(
                apiClient, coarseRequest, coarseListener);
    }

    private void onCoarseLocation(Location l) {
        if (trackingState != TrackingState.COARSE)
            return;

        if (!isFriendFinderInActivePeriod()) {
            Log.d(logTag, "outside dates, stop monitoring coarse location");
            // stopCoarseMonitoring already sets OFF; the assignment after it leaves the state OFF
            // in this branch as well.
            stopCoarseMonitoring();
            trackingState = TrackingState.OFF;
        } else if (isInTrackedRegion(l)) {
            Log.d(logTag, "coarse location arrived in a tracked region");
            // On re-entering a region, coarse updates stop and fine rounds restart, the first
            // after the fine delay. This coarse fix is posted at once so the server does not wait
            // for that round.
            stopCoarseMonitoring();
            startFineMonitoring();
            postUserLocation(l);
        } else {
            // While still outside, only the friends list is refreshed; no location is posted.
            getFriendsList();
            Log.d(logTag, "coarse location still outside tracked regions");
        }
    }

    private void stopCoarseMonitoring() {
        trackingState = TrackingState.OFF;
        LocationServices.FusedLocationApi.removeLocationUpdates(
                apiClient, coarseListener);
    }


    /**
     * Connects and builds Google Play api client.
     *
     * @param context context that holds the Google Play API
     */
    private synchronized void connectApiClient(Context context) {
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    // Return if the location providers are enabled and the fine location permission is granted
    public Boolean isLocationProvidersEnabledAndPermissionGranted() {
        // Requires both GPS and network providers, so a device with only one enabled fails the
        // check.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Return if the fine location permission is granted
    public Boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public Boolean isLocationProvidersEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public FacebookFriendsFinderStatus getFacebookFriendsFinderStatus() {
        return facebookStatus;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Fused location calls need a connected client, so monitoring is first attempted here.
        startMonitoringLocationIfNeeded();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(logTag, "Connection to google api suspended");
    }

    /**
     * When a session exists without user_friends, only that permission is asked for again.
     * Otherwise a full session task runs, and its callbacks set facebookStatus and notify
     * listeners.
     */
    public void loginFacebook(FragmentActivity fragmentActivity) {
        // session already opened without the friends permission: ask for it
        if (facebookStatus == FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION) {
            loginWithReadPermissions(fragmentActivity);
        } else { // else, create a session
            final GOFacebook gf = GOFacebook.from(context);

            // Held weakly so the pending Facebook task does not keep the activity alive; get()
            // returns null once it has been collected.
            final WeakReference<FragmentActivity> activity = new WeakReference<>(fragmentActivity);
            gf.execute(fragmentActivity, new GOFacebook.FacebookSessionTask(gf) {

                @Override
                public void sessionClosed(Context context) {
                    facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
                    notifyFacebookPermissionChanged();
                }

                @Override
                public void sessionOpened(Context context) {


                    // The status follows the boolean ensureReadPermissions returns for
                    // user_friends.
                    if (ensureReadPermissions((FragmentActivity) activity.get(), Arrays.asList(friendsPermission))) {
                        facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
                    } else {
                        facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
                    }
                    notifyFacebookPermissionChanged();
                }

                @Override
                public void permissionsEnsured(Context context) {

                    // The token is read in a runnable posted to a Handler on the current thread's
                    // looper, so it runs after this callback returns.
                    Handler h = new Handler();
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFacebookStatusFromToken(AccessToken.getCurrentAccessToken());
                        }
                    });
                }

                @Override
                public void permissionsDenied(Context context) {
                    facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
                    notifyFacebookPermissionChanged();
                }
            });
        }

    }

    private void loginWithReadPermissions(FragmentActivity activity) {
        try {
            // Failures of the login call are only logged, and facebookStatus is left unchanged.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(friendsPermission));
        } catch (Exception e) {
            Log.e(logTag, e.getLocalizedMessage());
        }
    }

    private void updateFacebookStatusFromToken(AccessToken accessToken) {
        // A null token and a token without user_friends both map to
        // OPENED_WITHOUT_FRIENDS_PERMISSION.
        if (accessToken != null && accessToken.getPermissions().contains(friendsPermission)) {
            facebookStatus = FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION;
        } else {
            facebookStatus = FacebookFriendsFinderStatus.OPENED_WITHOUT_FRIENDS_PERMISSION;
        }
        notifyFacebookPermissionChanged();
    }

    /**
     * Called when the Facebook user signs in or out, updates the status and notifies the listeners
     */

    @Override
    public void onUserConnected(Context context) {
        updateFacebookStatusFromToken(AccessToken.getCurrentAccessToken());
    }

    @Override
    public void onUserDisconnected(Context context) {
        facebookStatus = FacebookFriendsFinderStatus.USER_DISCONNECTED;
        notifyFacebookPermissionChanged();
    }

    @Override
    public void onUserNotConnected(Context context) {
        facebookStatus = FacebookFriendsFinderStatus.NOT_YET_CONNECTED;
        notifyFacebookPermissionChanged();
    }

    private void notifyFacebookPermissionChanged() {
        for (FriendFinderManagerListener listener : listeners) {
            listener.onFacebookUserFriendPermissionChanged(facebookStatus);
        }
    }


    public List<Friend> getFriends() {
        // Returns the live list that onFriendListRecieved clears and refills, not a copy.
        return friends;
    }

    private void notifyFriendsListUpdated() {
        for (FriendFinderManagerListener listener : listeners) {
            listener.onFriendsListUpdated(friends);
        }
    }

    private void notifyFriendsListUpdateError(int response) {
        for (FriendFinderManagerListener listener : listeners) {
            listener.onFriendsListUpdateError(response);
        }
    }

    @Override
    public void flush(Context context) {
        // Only the region cache is reset; regions are rebuilt from the map list on next use.
        this.trackedRegions = null;
    }

    public Boolean isFriendFinderInActivePeriod() {
        GOConfigManager cm = GOConfigManager.from(context);
        Date beginDate, endDate;
        // Start and end come from config strings in SQLite date form.
        beginDate = GCSQLiteUtils.dateFromSQLiteDate(cm.getString("friendfinder_date_start"));
        endDate = GCSQLiteUtils.dateFromSQLiteDate(cm.getString("friendfinder_date_end"));

        Constants.GOSchedulePeriod period = cm.getGenericCurrentPeriod(beginDate, endDate, 0, 0);

        if (period != Constants.GOSchedulePeriod.Unknown) { //we have been able to determine if current date is during fair or outside, based on the begin and end dates
            return period == Constants.GOSchedulePeriod.During;
        } else //defaults to event dates
            return cm.getCurrentPeriod() == Constants.GOSchedulePeriod.During;

    }

    public Boolean isFriendSharingActivated() {
        SharedPreferences sp = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // With no stored value, sharing counts as off.
        return sp.getBoolean(GOUtils.getFriendsFinderSharingActivated(), false);
    }


    public void setPositionSharing(Boolean allow) {
        SharedPreferences sp = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // commit writes synchronously, so the new value is stored before hasUsagePrerequisites
        // reads it below.
        sp.edit().putBoolean(GOUtils.getFriendsFinderSharingActivated(), allow).commit();

        // Disabling deletes the server position and sets OFF, which makes both location callbacks
        // ignore further fixes.
        if (!allow) {
            Log.d(logTag, "position sharing disabled");
            deleteUserLocation();
            if (trackingState == TrackingState.COARSE) {
                stopCoarseMonitoring();
            }
            trackingState = TrackingState.OFF;
        } else if (GOMapManager.from(context).hasMapWithFriendFinder() &&
                isFriendFinderInActivePeriod() &&
                hasUsagePrerequisites()) {
            // retrieve friend list
            getFriendsList();
            // startMonitoringLocationIfNeeded checks the same conditions again and starts a new
            // fine scheduler.
            startMonitoringLocationIfNeeded();
        }
    }


    /**
     * Retrieves the friends list from server
     */
    public void getFriendsList() {
        // Outside the active period nothing is requested and listeners get no update.
        if (isFriendFinderInActivePeriod()) {
            Intent getFriendListIntent = new Intent(context, FriendsFinderService.class);
            // Request type 0 is the friends-list request; postUserLocation and deleteUserLocation
            // send 1 and 2.
            getFriendListIntent.putExtra("ff_request_type", 0);
            context.startService(getFriendListIntent);
        }
    }

    /**
     * Sends current user location to server
     *
     * @param l user location
     */
    public void postUserLocation(Location l) {
        Intent userLocationIntent = new Intent(context, FriendsFinderService.class);
        // Only the coordinates are sent, not the fix accuracy or time.
        userLocationIntent.putExtra("ff_request_user_latitude", l.getLatitude());
        userLocationIntent.putExtra("ff_request_user_longitude", l.getLongitude());
        userLocationIntent.putExtra("ff_request_type", 1);

        context.startService(userLocationIntent);
    }

    /// Deletes the user location from server
    public void deleteUserLocation() {
        Intent negativeIntent = new Intent(context, FriendsFinderService.class);
        negativeIntent.putExtra("ff_request_type", 2);
        context.startService(negativeIntent);
        Log.d(logTag, "deleting user location");

    }

    /**
     * Called when the Friends Finder Service sucessfully got the friends array from the server
     *
     * @param result JSONObject JSON formatted string from response
     */
    public void onFriendListRecieved(JSONObject result) throws JSONException {
        // Each top-level key is used as a friend id and maps to an object holding position, name,
        // picture and last update time.
        Friend friend;
        // Empty friend list
        friends.clear();
        // The list is cleared first, so if a later entry throws JSONException the list stays
        // partly filled and notifyFriendsListUpdated is skipped, since the exception goes to the
        // caller.
        Iterator<String> iter = result.keys();
        // The metric counts the keys received, not the friends kept.
        GOMetricsManager.from(context).sendEvent("feature_friends_finder", "update_friends_infos", String.valueOf(result.length()), null);
        int n = 0;
        while (iter.hasNext()) {
            String key = iter.next();
            JSONObject jFriend = result.getJSONObject(key);

            LatLng friendLocation = new LatLng(jFriend.getDouble(Friend.JSON_KEY_LATITUDE), jFriend.getDouble(Friend.JSON_KEY_LONGITUDE));

            // Timestamps are parsed as GMT. An entry whose date fails to parse is skipped, but it
            // still counts toward the limit below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en_US_POSIX"));
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

            Date date;
            try {
                date = sdf.parse(jFriend.getString(Friend.JSON_KEY_LAST_LOC_UPDATE));
                friend = new Friend(key, jFriend.getString(Friend.JSON_KEY_NAME), friendLocation, jFriend.getString(Friend.JSON_KEY_PICTURE), date);
                friends.add(friend);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The counter is checked after each entry, so at most 152 entries are processed: the
            // break comes when n is 151, after the 152nd key.
            if(n > 150)
                break;
            n++;
        }

        notifyFriendsListUpdated();
    }

    public void updateMaxFriendOnMap(int count) {
        // Only a new maximum is stored and reported. With 3 stored, a count of 5 saves 5 and a
        // count of 2 does nothing.
        if(count > maxFriendsOnMap) {
            maxFriendsOnMap = count;
            SharedPreferences sp = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
            sp.edit().putInt(GOUtils.getFriendsFinderMaxFiendsOnMapKey(), count).commit();
            GOMetricsManager metrics = GOMetricsManager.from(context);
            metrics.setUserProperty("max_friends_visible", String.valueOf(count));
        }
    }


    public void onFriendListUpdateError(int response) {
        // Passes the service's error code unchanged to every listener.
        notifyFriendsListUpdateError(response);
    }

    /**
     * Inner class CoarseLocationListener making use of the GoogleMaps location API
     *
     */
    public class CoarseLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Goes through from() to reach the shared instance, where the state guard drops fixes
            // that arrive after a mode change.
            FriendsFinderManager.from(context).onCoarseLocation(location);
        }
    }

    /**
     * Inner class FineLocationListener making use of the GoogleMaps location API
     *
     */
    public class FineLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Same routing as the coarse listener, into the fine-round collector.
            FriendsFinderManager.from(context).onFineLocation(location);
        }
    }


    /**
     * Simple receiver to know when location providers changes
     */
    private class ProvidersChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Listeners get no details about the change and can re-run the provider checks
            // themselves.
            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {

                for (FriendFinderManagerListener listener : listeners) {
                    listener.onLocationProviderChanged();
                }
            }
        }

    }

    /**
     * Listener notified of Facebook status, friends list and location provider changes
     *
     */
    public interface FriendFinderManagerListener {
        public void onFacebookUserFriendPermissionChanged(FacebookFriendsFinderStatus status);

        public void onFriendsListUpdated(List<Friend> friends);

        public void onFriendsListUpdateError(int error);

        public void onLocationProviderChanged();
    }

    public static class OnBoardingManager {


        /**
         * Stored ids are 1 completed, 2 location, 3 Facebook and 4 sharing. Any other stored
         * value, including the default 0, maps to null through stageForId.
         */
        public enum Stage {
            COMPLETED(1),
            LOCATION_ACTIVATION(2),
            FACEBOOK_LOGIN(3),
            SHARING_ACTIVATION(4);

            public final int id;

            Stage(int id) {
                this.id = id;
            }

            public static Stage stageForId(int id) {
                switch (id) {
                    case 1:
                        return COMPLETED;
                    case 2:
                        return LOCATION_ACTIVATION;
                    case 3:
                        return FACEBOOK_LOGIN;
                    case 4:
                        return SHARING_ACTIVATION;
                    default:
                        return null;
                }
            }
        }

        /**
         * LOCATION_ACTIVATION moves to FACEBOOK_LOGIN and FACEBOOK_LOGIN to SHARING_ACTIVATION;
         * SHARING_ACTIVATION and COMPLETED both end at COMPLETED.
         */
        private static Stage advanceStage(Stage oldStage, Context context) {
            switch (oldStage) {
                case LOCATION_ACTIVATION:
                    context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).commit();
                    return Stage.FACEBOOK_LOGIN;
                case FACEBOOK_LOGIN:
                    // the stored stage is overwritten by nextOnBoardingStage
                    context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id).commit();
                    return Stage.SHARING_ACTIVATION;
                default:
                    context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).commit();
                    return Stage.COMPLETED;
            }
        }

        /// Current onBoarding constraint to make.
        public static Stage currentStage(Context context) {
            SharedPreferences sp = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
            // A missing or unknown stored id gives null, which triggers a fresh evaluation below.
            Stage stage = Stage.stageForId(sp.getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0));

            FriendsFinderManager ffm = FriendsFinderManager.from(context);
            if (stage == null) {
                // Checks run in on-boarding order (location, then Facebook, then sharing), and the
                // first unmet step is stored and returned.
                if (!ffm.isLocationProvidersEnabledAndPermissionGranted()) {
                    sp.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.LOCATION_ACTIVATION.id).commit();
                    return Stage.LOCATION_ACTIVATION;
                }

                if (ffm.getFacebookFriendsFinderStatus() != FacebookFriendsFinderStatus.OPENED_WITH_FRIENDS_PERMISSION) {
                    sp.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.FACEBOOK_LOGIN.id).commit();
                    return Stage.FACEBOOK_LOGIN;
                }

                sp.edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.SHARING_ACTIVATION.id).commit();
                return Stage.SHARING_ACTIVATION;
            } else {
                // A stored stage is returned as is, even if the conditions behind it have since
                // changed.
                return stage;
            }
        }

        /// Advance current overall on-boarding stage, and returns the current stage
        public static Stage nextOnBoardingStage(Context context) {
            // Reads the stored stage and advances it one step. The result is then saved, so after
            // FACEBOOK_LOGIN the stored id becomes 4.
            Stage stage = advanceStage(Stage.stageForId(context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getInt(GOUtils.getFriendsFinderOnboardingStageKey(), 0)), context);
            //save it
            context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), stage.id).commit();
            return stage;
        }

        /// Completes the current overall on-boarding stage
        public static void complete(Context context) {
            // Marks on-boarding as done whatever the current stage is.
            context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit().putInt(GOUtils.getFriendsFinderOnboardingStageKey(), Stage.COMPLETED.id).commit();
        }
    }


    /**
     * Circular region = center + radius in meters
     */
    public static class CircularRegion {

        /**
         * Public fields set by the constructor from a map's center and radius.
         */
        public LatLng center;
        public float radiusMeters;

        public CircularRegion(double centerLatitude, double centerLongitude, float radiusMeters) {
            this.center = new LatLng(centerLatitude, centerLongitude);
            this.radiusMeters = radiusMeters;
        }

        public boolean containsLocation(Location l) {
            float[] distance = new float[1];
            // distanceBetween writes the distance in meters into distance[0]. With a radius of
            // 500, a fix 499.9 m away is inside and one at exactly 500 m is not.
            Location.distanceBetween(center.latitude, center.longitude,
                    l.getLatitude(), l.getLongitude(), distance);
            return distance[0] < radiusMeters;
        }
    }
}
