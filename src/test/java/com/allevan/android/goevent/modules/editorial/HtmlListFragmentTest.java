/*
 * Opens the infos list under Robolectric, checks the order of its rows, then taps two rows and
 * reads the HTML that each opened page loads. The open helper clicks a row, takes the intent that
 * the click started, builds that activity and settles it before reading the web view's last
 * loadDataWithBaseURL content. Singletons are reset on both sides of each test, so no cached
 * manager leaks into the next one.
 */
package com.allevan.android.goevent.modules.editorial;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.GOAppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HtmlListFragmentTest {

    @Before
    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** Taps a row of the list and gives the HTML that the opened page loads. */
    private static String open(Activity list, int position) throws InterruptedException {
        ListView listView = list.findViewById(android.R.id.list);
        // performItemClick needs a row view, so the adapter builds one for the position; the
        // position also serves as the row id.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // Under Robolectric the click only records the started intent; the next line builds it
        // into a real activity.
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(GOOneFragmentActivity.class, next).setup().get();
        // Settling lets pending main-thread work finish, so the page has filled its web view
        // before it is read.
        FeatureScreens.settle();
        WebView webView = page.findViewById(R.id.web_view);
        // The page is given as data with a base URL rather than loaded from a URL, so the HTML is
        // read from that call's recorded data.
        return Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void infosListsThePagesUnderTheirHeaderAndOpensAPageAndTheAbout() throws Exception {
        GOOneFragmentActivity infos = FeatureScreens.open("infos");
        String rows = FeatureScreens.texts(infos.findViewById(android.R.id.list));
        assertTrue(rows, rows.contains("[Festival]"));
        // The chained indexOf comparisons fix the row order from Getting there through Tickets,
        // Games and more and Settings to About.
        assertTrue(rows, rows.indexOf("[Getting there]") < rows.indexOf("[Tickets]"));
        assertTrue(rows, rows.indexOf("[Tickets]") < rows.indexOf("[Games and more]"));
        assertTrue(rows, rows.indexOf("[Games and more]") < rows.indexOf("[Settings]"));
        assertTrue(rows, rows.indexOf("[Settings]") < rows.indexOf("[About]"));

        // As the assertions show, position 1 opens the page about passes and position 4 opens the
        // about page.
        String page = open(infos, 1);
        assertTrue(page, page.contains("Day passes and three-day passes are on sale at the gate and online."));

        String about = open(infos, 4);
        String name = GOAppInfo.INSTANCE.getProjectName(RuntimeEnvironment.getApplication());
        assertTrue(about, about.contains("<div id=\"content\">"));
        // The about HTML must show the project name and version name from GOAppInfo, joined by one
        // space.
        assertTrue(about, about.contains(name + " " + GOAppInfo.INSTANCE.getProjectVersionName(RuntimeEnvironment.getApplication())));
    }
}
