/*
 * Runs the map sync, opens map 2 and checks the Google map that the screen builds: two tile
 * overlays with the downloaded plan above a background, a camera zoom fitted to the venues, and
 * two venue markers. Tapping one marker fills the footer. Tapping the footer must then start a
 * one-fragment activity for VenueDetailFragment with that venue's id. The map is reached through
 * getMapAsync, and the main looper is idled after each interaction so that callbacks have run
 * before the asserts.
 */
package com.allevan.android.goevent.modules.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.map.MapSyncingServiceTest;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The JDK's HttpsServer (the backend stand-in) and Robolectric's Conscrypt never finish a handshake.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GoogleMapFragmentTest extends BackendTestFixture {

    @Test
    public void sitePlanShowsItsTilesAndVenuesAndAVenueFooterOpensTheVenue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The map update runs before the screen opens, so the screen finds the synced plan data
        // when it builds the map.
        MapSyncingServiceTest.runMapUpdate(app);
        GOOneFragmentActivity activity = FeatureScreens.open("maps/2");
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        // A one-element array lets the lambda store the map it receives; map[0] is set only once
        // the looper has run the callback.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        ShadowLooper.idleMainLooper();

        // The downloaded tiles over the background tiles; none outside the plan.
        List<TileOverlay> overlays = map[0].getTileOverlays();
        assertEquals(2, overlays.size());
        TileProvider plan = overlays.get(0).getTileProvider();
        // A Z index of 2 puts the plan's overlay above the background overlay.
        assertEquals(2f, overlays.get(0).getZIndex(), 0);
        assertTrue(plan.getTile(33887, 23262, 16).data.length > 0);
        // A tile outside the plan comes back with zero bytes of data rather than a null tile.
        assertEquals(0, plan.getTile(100, 100, 16).data.length);
        // There the background shows its default tile.
        assertTrue(overlays.get(1).getTileProvider().getTile(100, 100, 16).data.length > 0);
        // The camera fits the plan's venues, within the tiles' zoom levels.
        float zoom = map[0].getCameraPosition().zoom;
        // The zoom is checked only as a range from 15 to 18, not as an exact value.
        assertTrue("zoom " + zoom, zoom >= 15 && zoom <= 18);

        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        // Marker order is not relied on: the marker at the stage's coordinates is picked, and
        // otherwise the other one.
        Marker lakeStage = markers.get(0).getPosition().equals(new LatLng(46.2020, 6.1522)) ? markers.get(0) : markers.get(1);
        map[0].tapMarker(lakeStage);
        ShadowLooper.idleMainLooper();
        View footer = root.findViewById(R.id.map_footer);
        assertTrue(FeatureScreens.texts(footer), FeatureScreens.texts(footer).contains("[Lake Stage]"));

        footer.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the fragment class and its arguments under these extra keys,
        // and the venue id argument must be 2.
        assertEquals(VenueDetailFragment.class, opened.getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
        Bundle args = opened.getBundleExtra("com.allevan.android.goevent.activity.EXTRA_ARGS");
        assertEquals(2, args.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }
}
