/*
 * Opens event 1's detail screen and checks the show, the description and the performer rows. It
 * then taps a performer and builds the activity that the tap starts, to check that it is the
 * artist detail with the artist's text. A second test adds a performance row to the database
 * before opening the same event, to check which performers the screen lists. Rows are found by the
 * title of their GOItem.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDetailFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** The opening parade: its show, description and performers; a performer opens the artist's detail. */
    @Test
    public void showsItsShowAndPerformersAndOpensAnArtist() throws Exception {
        Bundle args = new Bundle();
        // Id 1 selects the opening parade event.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 1);
        GOOneFragmentActivity activity = FeatureScreens.open(EventDetailFragment.class, args);
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(android.R.id.list);

        String shown = FeatureScreens.texts(list);
        // Bracketed entries must be whole shown texts; the description is matched as a substring
        // of a longer text.
        for (String text : new String[]{"[Opening Parade]", "[Main Stage]", "Brass bands and dancers", "[Blue Harbour]", "[Amber Fields]"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }

        // The position comes from the adapter by GOItem title, so the click hits the Amber Fields
        // row wherever it sits.
        list.performItemClick(null, position(list.getAdapter(), "Amber Fields"), 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The tap only records an intent, so building a GOOneFragmentActivity from it shows what
        // the tap would open.
        GOOneFragmentActivity artist = Robolectric.buildActivity(GOOneFragmentActivity.class, opened).setup().get();
        assertTrue(artist.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof ArtistDetailFragment);
        // The artist's description shows in the new screen, so the id travelled in the intent and
        // the artist's data loaded.
        assertTrue(FeatureScreens.texts(artist.getWindow().getDecorView()).contains("Harmonies and acoustic guitars."));
    }

    /** A performance on an artist's show (object 1, as the parade's id) is not one of the parade's performers. */
    @Test
    public void listsOnlyThePerformersOfItsOwnShows() throws Exception {
        // The new row ties artist 2 to show 6 and is written before the screen opens, so the
        // event's loader already sees it.
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(
                "INSERT INTO Performances (show_id, artist_id, date_start, time_start, date_end, time_end) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[] {6, 2, "2026-07-11", "20:00:00", "2026-07-11", "21:00:00"});
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 1);
        GOOneFragmentActivity activity = FeatureScreens.open(EventDetailFragment.class, args);

        String shown = FeatureScreens.texts(activity.getWindow().getDecorView());
        // Blue Harbour is a performer that the event shows anyway; it proves the list loaded
        // before the absence check.
        assertTrue(shown, shown.contains("[Blue Harbour]"));
        assertFalse(shown, shown.contains("Mira Solis"));
    }

    /**
     * Same lookup as a title search, but on GOItem.title: it returns the first match and throws an
     * AssertionError naming the title if there is none.
     */
    private static int position(ListAdapter adapter, String title) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GOItem && title.equals(((GOItem) adapter.getItem(i)).title)) {
                return i;
            }
        }
        throw new AssertionError("no item " + title);
    }
}
