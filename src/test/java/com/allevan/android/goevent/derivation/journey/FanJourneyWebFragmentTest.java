/*
 * Opens FanJourneyWebFragment in the one-fragment activity and checks its web view, its link
 * handling and its location button. The page is fetched from the web view's last loaded URL, so it
 * needs the backend server that BackendTestFixture starts. The first href on that page must stay
 * in the web view, because shouldOverrideUrlLoading returns false for it. The second href must
 * return true. Clicking the button must end in a request for fine location.
 */
package com.allevan.android.goevent.derivation.journey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class FanJourneyWebFragmentTest extends BackendTestFixture {

    @Test
    public void showsTheJourneyAndAsksForLocation() throws Exception {
        // The fragment gets an empty Bundle, so it runs with no arguments. setup() takes the
        // activity through its start, so the fragment's view exists before findFragmentById reads
        // it.
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), FanJourneyWebFragment.class, new Bundle());
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();

        WebView webView = view.findViewById(R.id.web_view);
        assertEquals("https://www.summertime.example/journey", shadowOf(webView).getLastLoadedUrl());
        // The page that the web view shows: its own links stay in the screen, others open outside.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token. On an empty page
            // next() throws NoSuchElementException instead of returning empty text.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page, page.contains("Your festival journey"));
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
            assertTrue(page, link.find());
            assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
            assertTrue(page, link.find());
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
        }
        Button button = view.findViewById(R.id.web_view_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Allow location to record your journey", button.getText().toString());

        // The click only triggers a request. Robolectric records it without showing a dialog, so
        // the shadow's last request can be read straight away.
        button.performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
