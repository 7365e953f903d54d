/*
 * Checks the social feed screens for twitter, facebook and instagram. Each screen must load the
 * URL set for it in GOConfigManager. The page fetched from that URL must contain the expected
 * post, and the web view must stay invisible until onPageFinished is called. A second test checks
 * which links the web view client keeps inside the screen and which it sends out as a started
 * activity.
 */
package com.allevan.android.goevent.modules.base.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest extends BackendTestFixture {

    @Test
    public void eachScreenShowsTheFestivalsPostsFromTheConfiguredPage() throws Exception {
        // Each case pairs a feature name with text that the page at its configured URL must
        // contain.
        String[][] cases = {{"twitter", "Gates open in one hour!"}, {"facebook", "the line-up is complete!"},
                {"instagram", "<img src=\"https://content.example/media/instagram-2.png\""}};
        for (String[] c : cases) {
            String feature = c[0];
            Activity screen = FeatureScreens.open(feature);
            WebView web = screen.findViewById(R.id.web_view);
            // The configuration key is the feature name plus "_url".
            assertEquals(feature, GOConfigManager.from(RuntimeEnvironment.getApplication()).getString(feature + "_url"),
                    shadowOf(web).getLastLoadedUrl());
            // What the web view's engine shows: the page at that URL.
            try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one string.
                String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertTrue(page, page.contains(c[1]));
            }
            // The web view stays invisible until the page has finished loading.
            assertEquals(View.INVISIBLE, web.getVisibility());
            // Robolectric does not load pages, so the test calls the client's onPageFinished
            // itself with the loaded URL.
            shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertEquals(feature, View.VISIBLE, web.getVisibility());
        }
    }

    @Test
    public void facebookAndInstagramLinksStayInTheScreenOtherLinksOpenOutside() throws Exception {
        String[][] cases = {{"facebook", "https://m.facebook.com/summertime/posts/1"},
                {"instagram", "https://www.instagram.com/p/abc/"}};
        for (String[] c : cases) {
            Activity screen = FeatureScreens.open(c[0]);
            WebView web = screen.findViewById(R.id.web_view);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Returning false leaves the link to the web view, so it opens inside the screen.
            assertFalse(c[0], client.shouldOverrideUrlLoading(web, c[1]));
            // Returning true means the client handles the link itself; here that starts an outside
            // activity.
            assertTrue(c[0], client.shouldOverrideUrlLoading(web, "https://www.summertime.example/line-up"));
            Intent out = shadowOf(screen).getNextStartedActivity();
            // The started intent carries the same URL as its data.
            assertEquals(c[0], "https://www.summertime.example/line-up", out.getDataString());
        }
    }
}
