/*
 * Opens an HTML page through FeatureScreens and checks the HTML loaded into its WebView. It then
 * follows an internal link and checks that the artist screen it starts shows the artist's text.
 * AppSingletons is reset both before and after the test.
 */
package com.allevan.android.goevent.goframework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class WebContentFragmentTest {

    @Before
    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void aPageShowsItsContentAndItsInternalLinkOpensTheArtist() throws Exception {
        GOOneFragmentActivity page = FeatureScreens.open("html/9003");
        WebView webView = page.findViewById(R.id.web_view);
        // The shadow records the data passed to loadDataWithBaseURL, so the test can read the HTML
        // without rendering it.
        String html = Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<a href=\"internal://artist/1\">The Northern Lights</a>"));

        // Calls onPageFinished by hand, since the shadow WebView loads nothing; the view is
        // expected to be visible afterwards.
        Shadows.shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A return of true means the client handled the internal link itself, by starting an
        // activity, rather than letting the WebView load it.
        assertTrue(Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "internal://artist/1"));
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        // Builds the started intent into a real activity. settle then lets its loading finish
        // before its text is read.
        GOOneFragmentActivity artist = Robolectric.buildActivity(GOOneFragmentActivity.class, next).setup().get();
        FeatureScreens.settle();
        String shown = FeatureScreens.texts(artist.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Four friends from the north play loud guitar rock."));
    }
}
