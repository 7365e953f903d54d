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
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    @Before
    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    @Test
    public void eachScreenShowsTheFestivalsPageFromTheConfiguration() throws Exception {
        for (String feature : new String[] {"twitter", "facebook", "instagram"}) {
            Activity screen = FeatureScreens.open(feature);
            WebView web = screen.findViewById(R.id.web_view);
            assertEquals(feature, GOConfigManager.from(RuntimeEnvironment.getApplication()).getString(feature + "_url"),
                    shadowOf(web).getLastLoadedUrl());
            assertEquals(View.INVISIBLE, web.getVisibility());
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
            assertFalse(c[0], client.shouldOverrideUrlLoading(web, c[1]));
            assertTrue(c[0], client.shouldOverrideUrlLoading(web, "https://www.summertime.example/line-up"));
            Intent out = shadowOf(screen).getNextStartedActivity();
            assertEquals(c[0], "https://www.summertime.example/line-up", out.getDataString());
        }
    }
}
