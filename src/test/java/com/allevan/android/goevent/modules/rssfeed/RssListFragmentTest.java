/*
 * Tests the news and RSS list screens against the test backend: opening a screen starts
 * RssService, runStartedSync runs that sync on the test thread, and the list is then read as text
 * or tapped to open an item in a one-fragment web view. Items are checked for newest-first order,
 * for a page built from an item's content, and for an item without content opening its link.
 * NewsHandler must store an item whose date won't parse, and a stopped backend must leave the
 * screen in its error state.
 */
package com.allevan.android.goevent.modules.rssfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.provider.FeedContract;

import com.allevan.backend.BackendServer;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RssListFragmentTest extends BackendTestFixture {

    /** Runs the feed sync that the list started, as Android would run the service. */
    static void runStartedSync() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Started-service intents are taken in order until the first whose component is
        // RssService; others are skipped, so a started RssService intent must exist.
        do {
            intent = Shadows.shadowOf(app).getNextStartedService();
        } while (intent.getComponent() == null || !RssService.class.getName().equals(intent.getComponent().getClassName()));
        // onHandleIntent runs directly on the test thread, so the sync is done before settle runs
        // and the list is read.
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        FeatureScreens.settle();
    }

    /** Taps a row of the list and opens the screen that the tap starts; gives its web view. */
    static WebView tapRow(Activity list, int position) throws InterruptedException {
        ListView listView = list.findViewById(android.R.id.list);
        // The tapped row's view is made by the adapter first.
        View row = listView.getAdapter().getView(position, null, listView);
        // A list binds the rows below the tapped one too, so the adapter's cursor has moved on.
        listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
        // The position is passed both as position and as row id.
        listView.performItemClick(row, position, position);
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        // The started intent is run in GOOneFragmentActivity, which hosts the item's screen.
        Activity opened = Robolectric.buildActivity(GOOneFragmentActivity.class, next).setup().get();
        FeatureScreens.settle();
        return opened.findViewById(R.id.web_view);
    }

    @Test
    public void newsFromTheServerAreListedNewestFirstAndAnItemOpens() throws Exception {
        GOOneFragmentActivity activity = FeatureScreens.open("news");
        runStartedSync();

        String shown = FeatureScreens.texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Gates open at 4 pm]"));
        // Newest first: the gates item must appear before the shuttles item.
        assertTrue(shown, shown.indexOf("[Gates open at 4 pm]") < shown.indexOf("[Free shuttles from the station]"));

        // Row 1 is the shuttles item; its page is loaded as data with a base URL and must hold its
        // title, text and image.
        WebView item = tapRow(activity, 1);
        String html = Shadows.shadowOf(item).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Free shuttles from the station</h1>"));
        assertTrue(html, html.contains("Free shuttles leave the train station every 15 minutes from noon."));
        assertTrue(html, html.contains("news-2.jpg"));
    }

    @Test
    public void theRssFeedIsReadWithTheConfiguredTagsAndAnItemWithoutContentOpensItsLink() throws Exception {
        GOOneFragmentActivity activity = FeatureScreens.open("rss");
        runStartedSync();

        String shown = FeatureScreens.texts(activity.getWindow().getDecorView());
        // The line-up item must be listed before the camping one, and the configured description
        // tag must show the camping text.
        assertTrue(shown, shown.indexOf("[Line-up complete]") < shown.indexOf("[Camping opens on Thursday]"));
        assertTrue(shown, shown.contains("[The camping opens on Thursday at noon.]"));

        // Row 0 has no content, so its web view loads the item's link instead of data.
        WebView link = tapRow(activity, 0);
        assertEquals("https://www.summertime.example/blog/line-up", Shadows.shadowOf(link).getLastLoadedUrl());
    }

    /** An item whose date doesn't parse is stored without one, and the rest of the feed with it, under the feed's type. */
    @Test
    public void aNewsItemWithAnUnreadableDateIsStoredWithTheOthers() throws Exception {
        // The first item's date "soon" can't be parsed; the second has a full date with a time
        // zone.
        String feed = "<rss><channel>"
                + "<item><title>Soon</title><pubDate>soon</pubDate></item>"
                + "<item><title>Gates open</title><pubDate>Fri, 13 Jul 2018 16:00:00 +0200</pubDate></item>"
                + "</channel></rss>";
        String url = "https://content.example/news.xml";
        // parseAndApply returns how many items it stored: 2, the unreadable date included.
        int stored = new NewsHandler(url).parseAndApply(
                new ByteArrayInputStream(feed.getBytes("UTF-8")), RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals(2, stored);

        Cursor ofType = RuntimeEnvironment.getApplication().getContentResolver().query(
                FeedContract.Rss.buildRssUriForType(Math.abs(url.hashCode())), null, null, null, null);
        assertEquals(2, ofType.getCount());
        ofType.close();
    }

    @Test
    public void aFeedThatCannotBeReachedShowsTheErrorState() throws Exception {
        // Stopping the backend makes the sync's request fail; the finally block starts it again so
        // the server is back for what runs next.
        BackendServer.stop();
        try {
            GOOneFragmentActivity activity = FeatureScreens.open("news");
            runStartedSync();

            // On failure the list is gone and the stateful view shows the error texts.
            assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
            String shown = FeatureScreens.texts(activity.findViewById(R.id.stateful_view));
            assertTrue(shown, shown.contains("[Error]") && shown.contains("[Unable to load]"));
        } finally {
            BackendServer.start();
        }
    }
}
