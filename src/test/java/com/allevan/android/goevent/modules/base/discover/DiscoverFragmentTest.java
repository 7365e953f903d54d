/*
 * Covers the Discover feed reached from the main screen's left drawer, with the backend test
 * fixture serving its data. The first test checks the adapter's seven positions and their view
 * types, the titles, and the images in the first two cells and the ad row, and confirms that
 * tapping the ad row and the header each start the expected activity. The second binds a real
 * audio service, taps a cell's play button, runs the streaming service's sync by hand and reads
 * the manager's current track.
 */
package com.allevan.android.goevent.modules.base.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.audio.AudioPlaylistServicesTest;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DiscoverFragmentTest extends BackendTestFixture {

    /**
     * After the festival the left menu's Discover shows the festival header, the discoverable
     * artists and events as cells, and the data's ad banner after the first row of cells.
     */
    @Test
    public void leftMenuOpensTheFeedWithItsHeaderCellsAndAd() throws Exception {
        MainMobileActivity activity = MainScreen.launch();

        // Taps the drawer entry by its text, which replaces the main fragment with the feed.
        MainScreen.tap(activity.findViewById(R.id.left_drawer), "Discover");

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(DiscoverFragment.class, shown.getClass());
        RecyclerView grid = shown.getView().findViewById(R.id.grid);
        RecyclerView.Adapter<?> adapter = grid.getAdapter();
        // One header, six content cells and one ad row make seven positions.
        assertEquals(7, adapter.getItemCount());
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // Traced by position: 0 is type 2 (the header), 1 and 2 are type 1, 3 is type 8 (the ad
        // row), and 4 to 6 are type 1. Arrays.toString turns the order into one string to compare.
        assertEquals("[2, 1, 1, 8, 1, 1, 1]", java.util.Arrays.toString(types));

        String texts = FeatureScreens.texts(grid);
        for (String title : new String[] {"[The Northern Lights]", "[Mira Solis]", "[Opening Parade]"}) {
            // Passing the whole text as the message shows everything the grid contained when a
            // title is missing.
            assertTrue(texts, texts.contains(title));
        }
        // The first cells' photos, from the images server under the names that the app builds.
        for (int position = 1; position <= 2; position++) {
            // findViewHolderForAdapterPosition returns null for positions that are not laid out,
            // so this depends on positions 1 and 2 being bound on screen.
            assertNotNull(((ImageView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image)).getDrawable());
        }
        View adRow = grid.findViewHolderForAdapterPosition(3).itemView;
        assertNotNull(((ImageView) adRow.findViewById(R.id.banner_ad)).getDrawable());
        adRow.performClick();
        // String.valueOf turns a missing data uri into "null", so a wrong intent fails on the
        // comparison and not with a NullPointerException.
        assertEquals("https://www.summertime.example/sponsor",
                String.valueOf(shadowOf(activity).getNextStartedActivity().getData()));
        // The festival header opens the app's own shows screen.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The feature lookup gives the class registered for "shows", which must match the
        // EXTRA_CLASS of the activity that the header tap started.
        assertEquals(FeatureHelper.getFragmentIntentForFeature(activity, "shows").clzz, shadowOf(activity)
                .getNextStartedActivity().getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
    }

    /** An artist's Apple Music album link gives its cell a play button that plays the album's tracks. */
    @Test
    public void appleMusicPlayButtonPlaysTheAlbumsTracks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GOAudioService audio = Robolectric.buildService(GOAudioService.class).create().get();
        // The binder is registered before the main screen launches, so the manager binds to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GOAudioService.class), audio.onBind(new Intent()));
        MainMobileActivity activity = MainScreen.launch();
        MainScreen.tap(activity.findViewById(R.id.left_drawer), "Discover");

        RecyclerView grid = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(R.id.grid);
        View cell = FeatureScreens.withText(grid, "Mira Solis");
        // Climbs from the matched text view to the grid's direct child, so the search for the play
        // button stays inside that artist's cell.
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.player_button).performClick();
        // The feed loads the link's tracks through the streaming service's syncing service.
        Intent sync = shadowOf(app).getNextStartedService();
        // Skips intents with no component and any service whose class name lacks the streaming
        // service's suffix.
        while (sync.getComponent() == null || !sync.getComponent().getClassName().endsWith("AppleMusicService")) {
            sync = shadowOf(app).getNextStartedService();
        }
        AudioPlaylistServicesTest.handle(sync);
        // Settling lets the loaded tracks reach the audio manager before the current track is
        // read.
        MainScreen.settle();

        // The first loaded track becomes current, and its name, artist and preview url all come
        // from the synced album data.
        GOAudioTrackItem playing = GOAudioManager.from(activity).getCurrentTrack();
        assertEquals("Golden Hour", playing.getTrackName());
        assertEquals("Mira Solis", playing.getArtistName());
        assertEquals("https://api.music.apple.com/media/preview-9101.wav", playing.getTrackUrl());
        GOAudioManager.from(activity).release(activity);
    }
}
