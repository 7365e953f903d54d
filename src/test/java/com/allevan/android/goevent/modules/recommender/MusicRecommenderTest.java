/*
 * Runs the music recommender flow. It seeds a favourite artist, opens the screen, steps through
 * the welcome and the choice of sources, runs the service whose fetch intent the analysis started,
 * then waits for the results fragment and checks its text. ConscryptMode OFF stops Robolectric
 * from installing Conscrypt as the security provider for this test's network calls.
 */
package com.allevan.android.goevent.modules.recommender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The music recommender, from welcome through the analysis of the favourites to the results. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MusicRecommenderTest extends BackendTestFixture {

    @Test
    public void favouritesAreAnalysedIntoRecommendations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The favourite is committed before the screen opens, so the favourites source has an
        // artist to analyse.
        GOFavoriteManager.from(app).edit().addArtist("Kilowatt", 3).commit();

        GOOneFragmentActivity activity = FeatureScreens.open(FeatureHelper.MUSIC_RECOMMENDER);
        Button go = activity.findViewById(R.id.btn_mr);
        // The first click leaves the welcome. The second click, with facebook unchecked and
        // favourites checked, starts the analysis.
        go.performClick();
        ((CheckBox) activity.findViewById(R.id.check_facebook)).setChecked(false);
        assertTrue(((CheckBox) activity.findViewById(R.id.check_favorites)).isChecked());
        go.performClick();
        FeatureScreens.settle();

        // The analysis starts the recommender service; run it as Android would.
        Intent fetch = shadowOf(app).getNextStartedService();
        // Skips other services the app started until the fetch action appears. If the queue runs
        // out, getNextStartedService returns null and getAction throws a NullPointerException.
        while (!MusicRecommenderService.ACTION_FETCH_RECOMMENDATIONS.equals(fetch.getAction())) {
            fetch = shadowOf(app).getNextStartedService();
        }
        // The service is created with new rather than by the framework, so an anonymous subclass's
        // initializer attaches the application as its base context. onHandleIntent then runs on
        // the test thread.
        new MusicRecommenderService() {{ attachBaseContext(app); }}.onHandleIntent(fetch);
        assertTrue(BackendServer.REQUESTS.toString(), BackendServer.REQUESTS.toString().contains("recommendations"));

        // Advancing the main looper six seconds lets the delayed switch to the results fragment
        // run.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        FeatureScreens.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MusicRecommenderResultsFragment);
        String shown = FeatureScreens.texts(activity.findViewById(R.id.fragment));
        // The festival's artist like the favourite Kilowatt, and none like the artists not chosen.
        assertTrue(shown, shown.contains("Neon Tide") && !shown.contains("Blue Harbour"));
        assertTrue(shown, shown.contains("Because you like Kilowatt"));
    }
}
