package com.allevan.android.goevent.derivation.journey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FanJourneyWebFragmentTest {

    @Test
    public void showsTheJourneyAndAsksForLocation() {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), FanJourneyWebFragment.class, new Bundle());
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();

        WebView webView = view.findViewById(R.id.web_view);
        assertEquals("https://www.summertime.example/journey", shadowOf(webView).getLastLoadedUrl());
        Button button = view.findViewById(R.id.web_view_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Allow location to record your journey", button.getText().toString());

        button.performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
