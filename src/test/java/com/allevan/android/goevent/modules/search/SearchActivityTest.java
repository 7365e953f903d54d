/*
 * Exercises SearchActivity as the search system would deliver it: an ACTION_SEARCH intent with a
 * query and an app-data bundle. It checks artist and show searches and the recent-query
 * suggestions provider. It also checks the site map's search button, whose bundle a SearchManager
 * shadow records. Singletons are reset before the class and after each test, so state from one
 * test does not reach the next.
 */
package com.allevan.android.goevent.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void fresh() throws Exception {
        AppSingletons.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** Runs a search as the search system delivers it to SearchActivity, with the app data the screen gave. */
    private static String search(String query, Bundle appData) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
                .putExtra(SearchManager.APP_DATA, appData);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        FeatureScreens.settle();
        // Returns the texts of the result list, with each entry bracketed as the assertions
        // expect.
        return FeatureScreens.texts(activity.findViewById(android.R.id.list));
    }

    private static Bundle type(int searchType) {
        Bundle appData = new Bundle();
        // The search type goes into the app-data bundle, which is where SearchActivity reads which
        // kind of object to look for.
        appData.putInt(SearchActivity.EXTRA_SEARCH_TYPE, searchType);
        return appData;
    }

    /** An artist and a show (an artist's or an event's) are found, and the queries become suggestions. */
    @Test
    public void findsAnArtistAndAShowAndSuggestsTheQueries() throws Exception {
        String artists = search("solis", type(SearchActivity.SearchType.ARTIST));
        assertTrue(artists, artists.contains("[Mira Solis]"));
        assertTrue(artists, !artists.contains("Kilowatt"));

        String shows = search("parade", type(SearchActivity.SearchType.SHOWS));
        assertTrue(shows, shows.contains("[Opening Parade]"));

        // Queries the suggestions provider with the selection " ?" and the argument "pa". Only
        // "parade", saved by the earlier search, matches. "solis" does not.
        Cursor suggestions = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.allevan.summertime.searchSuggestions/search_suggest_query"),
                null, " ?", new String[] {"pa"}, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("parade", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
    }

    /** Keeps what a screen hands to the search system (Robolectric shows no search dialog). */
    @Implements(SearchManager.class)
    public static class HandedSearch extends ShadowSearchManager {
        /**
         * Static so the test can read it after the screen's click. It holds the bundle from the
         * latest startSearch call.
         */
        static Bundle appData;

        @Implementation
        protected void startSearch(String initialQuery, boolean selectInitialQuery, ComponentName launchActivity,
                Bundle appSearchData, boolean globalSearch) {
            // Records the bundle and does nothing else, since Robolectric shows no search dialog.
            appData = appSearchData;
        }
    }

    /** The site plan's search button hands its venues to the app's searchable activity, which finds one. */
    @Test
    @Config(shadows = HandedSearch.class)
    public void findsAVenueFromTheMapsSearchButton() throws Exception {
        MapView mapView = FeatureScreens.open("maps/2").findViewById(R.id.mapview);
        ((ViewGroup) mapView.getChildAt(mapView.getChildCount() - 1)).getChildAt(0).performClick();
        // The manifest meta-data must name SearchActivity as the default searchable, so the system
        // would route the search there.
        assertEquals(SearchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getApplicationInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("android.app.default_searchable"));

        // The search runs with the bundle the map screen handed over, so only its venues are
        // searched.
        String venues = search("lake", HandedSearch.appData);
        assertTrue(venues, venues.contains("[Lake Stage]"));
        assertFalse(venues, venues.contains("Main Stage"));
    }
}
