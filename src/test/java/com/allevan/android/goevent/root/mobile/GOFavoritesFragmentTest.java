/*
 * Checks favourites across screens in the main activity. The star on a show row adds the event,
 * the right menu's Favourites page lists it, and the star in the event detail header removes it,
 * after which the page shows its empty text. rowOf finds a list row by its item's title, and
 * clickableImage finds the star as the first clickable image in that row.
 */
package com.allevan.android.goevent.root.mobile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.modules.base.schedule.event.EventDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GOFavoritesFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /**
     * The star of a row of the day's shows adds the event; the right menu's favourites page lists
     * it; the star of the event's detail removes it, and the page drops it.
     */
    @Test
    public void addFromListRemoveFromDetailAndTheFavouritesPage() throws Exception {
        MainMobileActivity activity = MainScreen.launch();

        ListView shows = activity.findViewById(R.id.fragment).findViewById(android.R.id.list);
        View row = rowOf(shows, "Opening Parade");
        clickableImage(row).performClick();
        MainScreen.settle();
        // The favourite manager must now hold the object checked with (0, 1). This is the same id
        // 1 that the detail screen opens below.
        assertTrue(GOFavoriteManager.from(activity).isFavoriteBaseObject(0, 1));

        View rightMenu = activity.findViewById(R.id.right_drawer);
        activity.showRightMenu();
        // The Favourites entry is found by its content description and must become selected once
        // clicked.
        MainScreen.withDescription(rightMenu, "Favourites").performClick();
        MainScreen.settle();
        assertTrue(MainScreen.withDescription(rightMenu, "Favourites").isSelected());
        assertTrue(FeatureScreens.texts(rightMenu), FeatureScreens.texts(rightMenu).contains("[Opening Parade]"));

        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", 1);
        GOOneFragmentActivity detail = FeatureScreens.open(EventDetailFragment.class, args);
        ListView items = detail.findViewById(android.R.id.list);
        // The star sits in the header row at position 0 of the detail list, built fresh through
        // the adapter.
        items.getAdapter().getView(0, null, items).findViewById(R.id.detail_header_favorite_star).performClick();
        MainScreen.settle();

        assertFalse(GOFavoriteManager.from(activity).isFavoriteBaseObject(0, 1));
        // The open right menu must refresh after the removal, dropping the row and showing the
        // empty text.
        assertFalse(FeatureScreens.texts(rightMenu), FeatureScreens.texts(rightMenu).contains("[Opening Parade]"));
        assertTrue(FeatureScreens.texts(rightMenu), FeatureScreens.texts(rightMenu).contains("[No favourites yet]"));
    }

    /**
     * Scans the adapter items for a GODatabaseHashMap whose "Title" equals the title given, and
     * builds that row's view. If no row matches, it throws an AssertionError naming the title.
     */
    private static View rowOf(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GODatabaseHashMap && title.equals(((GODatabaseHashMap) item).getString("Title"))) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Searches depth first in child order and checks each view before its children. It returns the
     * first ImageView with a click listener, or null if there is none.
     */
    private static View clickableImage(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
