/*
 * Opens artist 7's detail screen and checks the link rows. It checks that they are shown, that
 * Apple Music comes before Spotify, and that tapping each row starts a view intent for its URL.
 * Each row's position is found by the title of its TextItem, so the test does not depend on where
 * the rows sit in the list.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import greendroid.widget.item.TextItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistDetailFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** An artist's listen links (Apple Music, Spotify) and website show under their titles, and a tap opens the link. */
    @Test
    public void listenAndWebsiteLinksOpenTheirPages() throws Exception {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 7);
        GOOneFragmentActivity activity = FeatureScreens.open(ArtistDetailFragment.class, args);
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(android.R.id.list);

        // Bracketed strings match one whole shown text, because texts wraps each text in square
        // brackets (compare the exact "[All tags][All venues]" check elsewhere); unbracketed
        // strings match a substring.
        String shown = FeatureScreens.texts(list);
        assertTrue(shown, shown.contains("[Listen]"));
        assertTrue(shown, shown.contains("[Official website]"));
        // This compares the positions of the two rows in the joined text: the Apple Music album
        // row must come first.
        assertTrue(shown, shown.indexOf("[Apple Music album]") < shown.indexOf("[Spotify artist]"));

        String[][] links = {
                {"Apple Music album", "https://itunes.apple.com/us/album/velvet-static/1234567"},
                {"Spotify artist", "https://open.spotify.com/artist/4Z8W4fKeB5YxbusRsdQVPb"},
                {"Official website", "https://www.velvetstatic.example/"}};
        for (String[] link : links) {
            // The click goes through the list's item listener with a null view and id 0. Only the
            // position found by title matters.
            list.performItemClick(null, position(list.getAdapter(), link[0]), 0);
            // getNextStartedActivity takes the oldest intent that has not been read yet, so each
            // pass of the loop reads the intent that its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[1], opened.getDataString());
        }
    }

    /**
     * Returns the index of the first TextItem whose text equals the title; rows of other item
     * types are skipped. If no row matches, it throws an AssertionError, so the test fails and
     * names the missing title.
     */
    private static int position(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TextItem && title.equals(((TextItem) item).text)) {
                return i;
            }
        }
        throw new AssertionError("no item " + title);
    }
}
