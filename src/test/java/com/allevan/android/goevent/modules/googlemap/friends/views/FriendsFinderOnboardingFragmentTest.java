/*
 * Drives the friend finder's screens under Robolectric with a Facebook access token and shadowed
 * location services: the onboarding steps, the map with friends' markers and a picked friend, and
 * the picker's error message when the friend finder answers 404. friendFinderReady prepares each
 * test: it moves the friend finder's dates to today, flushes the config manager, sets a token and
 * grants location. Robolectric only records the services the app starts, so runFriendsFinder pulls
 * them off and calls the friend finder's onHandleIntent by reflection. tap and find click a view
 * by its visible text, and the token is cleared after each test.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncServiceTest;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.googlemap.friends.services.FriendsFinderService;
import com.facebook.AccessToken;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
// The JDK's HttpsServer (the backend stand-in) and Robolectric's Conscrypt never finish a handshake.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsFinderOnboardingFragmentTest extends BackendTestFixture {

    @After
    public void signOut() {
        // The current access token is static state in the Facebook SDK, so without clearing it the
        // signed-in user would carry over into the next test.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Alice (users.json, friends Bob and Chloe with a location) opens the festival map during the
     * friend finder's dates: the onboarding asks for location, then Facebook, then sharing, and
     * then opens the map.
     */
    @Test
    public void onboardingAsksForLocationFacebookAndSharingThenOpensTheMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test starts from the ready state and then turns GPS off, so the onboarding opens on
        // its location step.
        LocationManager locations = friendFinderReady(app);
        // Location is off.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        GOOneFragmentActivity onboarding = FeatureScreens.open("maps/1");
        View steps = onboarding.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertTrue(FeatureScreens.texts(steps), FeatureScreens.texts(steps).contains("[Location is off]"));
        // The user turns location on in the settings and taps the step's button.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(steps, "Turn on location");
        tap(steps, "Sign in with Facebook");
        tap(steps, "Yes");
        FeatureScreens.settle();

        // The onboarding is done: the festival map opens in its place, with sharing on.
        Intent map = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(GoogleMapFragment.class, map.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
        assertTrue(onboarding.isFinishing());
        assertTrue(FriendsFinderManager.from(app).isFriendSharingActivated());
        assertTrue(FriendsFinderManager.from(app).hasUsagePrerequisites());
    }

    /**
     * The friend finder runs today; Alice is signed in with Facebook (friends permission) and lets
     * the app use her location.
     */
    private static LocationManager friendFinderReady(Application app) {
        // Formatted with Locale.US, so the stored digits and separators do not depend on the
        // device's default locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Start and end are both today, so the friend finder runs for the current day.
        for (String key : new String[]{"friendfinder_date_start", "friendfinder_date_end"}) {
            GOSQLiteProvider.getInstance(app).getDatabase()
                    .execSQL("UPDATE AppConfiguration SET value = ? WHERE config_key = ?", new Object[]{today, key});
        }
        // The config manager is flushed after the SQL update so the moved dates are read, not
        // values it held from before.
        GOConfigManager.from(app).flush(app);
        // The token belongs to user id 100001 and grants public_profile and user_friends; the
        // remaining constructor fields are null.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-alice", "YOUR_FACEBOOK_APP_ID", "100001",
                Arrays.asList("public_profile", "user_friends"), null, null, null, null, null));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network providers are both enabled; this is the state each test starts from.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return locations;
    }

    /**
     * Alice, onboarded, opens the festival map and its friends picker, where she signs in with
     * Facebook: the map shows her friends from the friend finder, and the friend she picks is shown
     * in the map's footer, the camera on her.
     */
    @Test
    public void friendsOnTheMapAndAPickedFriendInTheFooter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        friendFinderReady(app);
        // Her account logs in through the favourites sync; the onboarding is done and sharing on.
        GOAccountManager.from(app).update(true);
        FavoritesSyncServiceTest.runStartedServices(app);
        FriendsFinderManager.OnBoardingManager.complete(app);
        FriendsFinderManager.from(app).setPositionSharing(true);

        GOOneFragmentActivity mapActivity = FeatureScreens.open("maps/1");
        GoogleMapFragment mapFragment = (GoogleMapFragment) mapActivity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        tap(mapActivity.getWindow().getDecorView(), "Friends");
        // The friends button starts the picker for a result, and the test builds that picker
        // activity itself from the recorded request.
        Intent request = shadowOf(mapActivity).getNextStartedActivityForResult().intent;
        GOOneFragmentActivity picker = Robolectric.buildActivity(GOOneFragmentActivity.class, request).setup().get();
        tap(picker.getWindow().getDecorView(), "Sign in with Facebook");
        // Signing in records a start of FriendsFinderService; running it here loads the friends
        // before the map and the list are read.
        runFriendsFinder(app);
        FeatureScreens.settle();

        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapFragment.getView().findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        FeatureScreens.settle();
        List<String> titles = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            titles.add(marker.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Bob Durand") && titles.contains("Chloe Bernard"));

        ListView list = picker.findViewById(R.id.ff_picker_friends_list);
        // Each row is built through the adapter and searched for the friend's name; the matching
        // row is clicked with the adapter's item id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (FeatureScreens.texts(row).contains("[Chloe Bernard]")) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver the picker's result by itself, so the picker's code and
        // intent are handed to the map activity here.
        shadowOf(mapActivity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        FeatureScreens.settle();
        View footer = mapFragment.getView().findViewById(R.id.map_footer);
        assertTrue(FeatureScreens.texts(footer), FeatureScreens.texts(footer).contains("[Chloe Bernard]"));
        // The camera must end on the picked friend's coordinates.
        assertEquals(new LatLng(48.8540, 2.3510), map[0].getCameraPosition().target);
    }

    /** An account that the friend finder doesn't know (404): the picker says the list can't be loaded. */
    @Test
    public void pickerSaysWhenTheFriendFinderFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        friendFinderReady(app);
        // The Facebook id, token and project id are set directly on the account manager, with no
        // sign-in flow.
        GOAccountManager.from(app).setFacebookUserId("100001", "fb-token-alice");
        GOAccountManager.from(app).setUserProjectId(99);
        FriendsFinderManager.from(app).setPositionSharing(true);
        Bundle args = new Bundle();
        args.putBoolean(FriendsFinderPickerFragment.ARGS_FRIENDS_VISIBLE, true);
        // The picker is opened on its own as a modal fragment activity, with its friends list
        // visible.
        GOOneFragmentActivity picker = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(app, FriendsFinderPickerFragment.class, args)).setup().get();
        tap(picker.getWindow().getDecorView(), "Sign in with Facebook");
        runFriendsFinder(app);
        FeatureScreens.settle();
        String texts = FeatureScreens.texts(picker.findViewById(R.id.ff_picker_friends_list));
        // The error text must be shown and no friend's name must be listed.
        assertTrue(texts, texts.contains("[Unable to load]") && !texts.contains("Bob Durand"));
    }

    /** Runs the friend finder requests that the app started, as Android would run the IntentService. */
    private static void runFriendsFinder(Application app) throws Exception {
        Intent intent;
        // Drains every recorded service start until none are left; starts for other services are
        // dropped without being run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && FriendsFinderService.class.getName().equals(intent.getComponent().getClassName())) {
                FriendsFinderService service = Robolectric.buildService(FriendsFinderService.class, intent).create().get();
                // onHandleIntent is protected in IntentService, so it is reached by reflection and
                // made accessible; it runs on the test thread.
                java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            }
        }
    }

    /** Taps the clickable view that shows this text, as a user would. */
    private static void tap(View root, String text) throws InterruptedException {
        // find returns the first visible TextView whose text equals the given text exactly, or
        // null.
        View v = find(root, text);
        assertTrue("no \"" + text + "\" in " + FeatureScreens.texts(root), v != null);
        // Climbs parents until it reaches a view with a click listener, which may be the text view
        // itself.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        FeatureScreens.settle();
    }

    private static View find(View v, String text) {
        // A view that is not visible hides its whole subtree, so text inside hidden views is never
        // found.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence directly, so styled text matches by its
        // characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The search is depth-first with children in order, and the first match wins.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
