/*
 * Checks the artists list. It first opens the feature by name and looks for a bundled artist. It
 * then drives the tag filter end to end: the menu bar button starts the picker for a result, the
 * test builds the picker from that intent, taps a tag, and hands the picker's result back to the
 * main activity. Settle calls come after each step that loads data, so the list and the menu bar
 * are up to date before they are read.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.content.Intent;
import android.view.View;

import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtistsListFragmentTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void listsTheBundledData() throws Exception {
        String shown = FeatureScreens.texts(FeatureScreens.open("artists").getWindow().getDecorView());
        assertTrue(shown, shown.contains("Mira Solis"));
    }

    /** The tag filter of the menu bar opens the picker, which lists the tags; the tag tapped there narrows the list to its artists. */
    @Test
    public void tagFilterNarrowsTheList() throws Exception {
        // The launcher intent starts the main screen as the home icon would; setup() takes it
        // through create, start and resume.
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        FeatureScreens.settle();
        // replaceFragment puts the artists list into the already running main activity, so the
        // filter button is in its menu bar.
        activity.replaceFragment(ArtistsListFragment.class, null);
        FeatureScreens.settle();
        ((View) FeatureScreens.withText(activity.getMenuBar().getCenterView(), "All tags").getParent()).performClick();
        // Robolectric records the start request but does not launch the picker, so the test builds
        // the picker from the recorded intent.
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

        GOOneFragmentActivity picker = Robolectric.buildActivity(GOOneFragmentActivity.class, pickerIntent).setup().get();
        FeatureScreens.settle();
        View rows = picker.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        String tags = FeatureScreens.texts(rows);
        // The picker offers the "All" entry next to the real tags.
        assertTrue(tags, tags.contains("[Electro]") && tags.contains("[All]"));
        ((View) FeatureScreens.withText(rows, "Electro").getParent()).performClick();
        // A tap on a tag finishes the picker right away and leaves its result code and result
        // intent on it.
        assertTrue(picker.isFinishing());
        // This hands that result back to the main activity as the system would, with the request's
        // own intent.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        FeatureScreens.settle();

        String list = FeatureScreens.texts(activity.findViewById(android.R.id.list));
        assertTrue(list, list.contains("[Kilowatt]") && list.contains("[Neon Tide]"));
        assertFalse(list, list.contains("[Mira Solis]"));
        // The menu bar's filter button now shows the chosen tag in place of "All tags".
        assertEquals("[Electro]", FeatureScreens.texts(activity.getMenuBar().getCenterView()));
    }
}
