/*
 * Robolectric tests that drive MainMobileActivity through its first start, its left and right
 * drawers, and the application's version check. Most tests open the screen with MainScreen.launch
 * and let queued work run with MainScreen.settle. They then inspect the fragment container, the
 * drawers, or the next activity recorded by the activity's shadow. The update test instead calls
 * GoeventApplication.onCreate directly after writing a stored version into the "goevent"
 * preferences.
 */
package com.allevan.android.goevent.root.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.onboarding.OnboardingActivity;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;
import com.allevan.android.goevent.root.GoeventApplication;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMobileActivityTest {

    @Test
    public void firstStartReachesTheMainScreenWithTheDaysShows() throws Exception {
        MainMobileActivity activity = MainScreen.launch();

        View content = activity.findViewById(R.id.fragment);
        // A non-null result means some view inside the fragment container shows that show's title.
        assertTrue(FeatureScreens.withText(content, "Opening Parade") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer));
        Context app = RuntimeEnvironment.getApplication();
        // The default "" makes a missing user id fail the check the same way as an empty one, so
        // first start must have stored a real id.
        assertFalse(app.getSharedPreferences("goevent", Context.MODE_PRIVATE)
                .getString(GOUtils.getGcUserIdKey(), "").isEmpty());
    }

    /** The bundled interstitial shows with its image and is counted, then the onboarding starts. */
    @Test
    public void firstStartShowsTheInterstitialAdThenTheOnboarding() throws Exception {
        // Tracker.SENT is reached through the class, so it would still hold hits sent earlier in
        // the JVM; clearing it limits the screen-name check to this launch.
        Tracker.SENT.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup().get();
        // One second of main-looper time lets the ad appear, but the onboarding must not have
        // started yet, as checked below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View ad = activity.getInterstitialAdView();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(((ImageView) ad.findViewById(R.id.ad_img)).getDrawable());
        assertTrue(Tracker.SENT.toString(), Tracker.SENT.toString().contains("screenName=/ad/2"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The remaining delayed work hides the ad and only then starts OnboardingActivity.
        MainScreen.settle();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(OnboardingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUpdateCleansTheDownloadedFilesOnce() throws Exception {
        GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
        File downloaded = new File(GOFileUtils.getResourcesPath(app), "Maps/old.png");
        // mkdirs returns true only when it creates the directory, so this also requires that Maps
        // did not exist before.
        assertTrue(downloaded.getParentFile().mkdirs() && downloaded.createNewFile());

        // As after an update: the stored version is older than the installed one.
        app.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit()
                .putInt(GOUtils.getApplicationVersionKey(), 0).commit();
        // Stored version 0 is older than the installed one, so this onCreate deletes the
        // downloaded files.
        app.onCreate();
        assertFalse(downloaded.exists());

        // Both calls succeed again only if the cleanup removed the Maps directory itself, not just
        // the file.
        assertTrue(downloaded.getParentFile().mkdirs() && downloaded.createNewFile());
        app.onCreate();
        // The file survives the second onCreate, so the first one must have stored the installed
        // version: the cleanup runs once per update.
        assertTrue(downloaded.exists());
    }

    @Test
    public void leftMenuEntriesOpenTheirScreensAndBackLeaves() throws Exception {
        MainMobileActivity activity = MainScreen.launch();
        View leftMenu = activity.findViewById(R.id.left_drawer);

        // Each pair is a content description in the left menu and the simple class name of the
        // fragment it should put in the container; the description also serves as the assertion
        // message.
        String[][] screens = {
                {"Artists", "ArtistsListFragment"}, {"Maps", "MapsListFragment"}, {"Shows", "ShowsDailyListFragment"},
                {"Network", "TwitterFragment"}, {"Infos", "HtmlListFragment"}};
        for (String[] screen : screens) {
            MainScreen.withDescription(leftMenu, screen[0]).performClick();
            MainScreen.settle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertEquals(screen[0], screen[1], shown.getClass().getSimpleName());
            // A non-null view shows that the fragment was created up to its view, not only
            // attached.
            assertNotNull(screen[0], shown.getView());
        }
        MainScreen.withDescription(leftMenu, "Website").performClick();
        // getNextStartedActivity consumes the recorded intent, so the Playlist check below sees
        // only its own start.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        MainScreen.withDescription(leftMenu, "Playlist").performClick();
        assertEquals(GOBlurModalOneFragmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A menu entry replaces the screen without keeping the one before: back leaves the app.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        // With an empty back stack, onBackPressed finishes the activity instead of popping a
        // fragment.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightMenuOpensTheSettings() throws Exception {
        MainMobileActivity activity = MainScreen.launch();
        // The settings view is looked up inside the right drawer, not the whole window.
        View settings = activity.findViewById(R.id.right_drawer).findViewById(R.id.settings);

        settings.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rightMenuNotificationsTabShowsTheNotificationsPage() throws Exception {
        MainMobileActivity activity = MainScreen.launch();
        View rightMenu = activity.findViewById(R.id.right_drawer);

        MainScreen.withDescription(rightMenu, "Notifications").performClick();
        MainScreen.settle();

        assertTrue(MainScreen.withDescription(rightMenu, "Notifications").isSelected());
        // Only one tab is selected at a time: choosing Notifications deselects Favourites.
        assertFalse(MainScreen.withDescription(rightMenu, "Favourites").isSelected());
        assertTrue(FeatureScreens.withText(rightMenu, "No notifications") != null);
    }
}
