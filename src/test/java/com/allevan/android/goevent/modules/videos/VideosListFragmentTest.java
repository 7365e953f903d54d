/*
 * Opens the videos list, runs the sync service it started, checks that the teaser entry is listed
 * before the main-stage entry, and checks that tapping the second row starts a VIEW intent with
 * that video's URL.
 */
package com.allevan.android.goevent.modules.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VideosListFragmentTest extends BackendTestFixture {

    @Test
    public void videosFromTheServerAreListedAndATapPlaysTheVideo() throws Exception {
        GOOneFragmentActivity activity = FeatureScreens.open("videos");

        // The list started its sync; run it as Android would run the service.
        Application app = RuntimeEnvironment.getApplication();
        Intent sync;
        // Skips started services that have no component or belong to another class. An exhausted
        // queue returns null and throws on getComponent.
        do {
            sync = Shadows.shadowOf(app).getNextStartedService();
        } while (sync.getComponent() == null || !VideosService.class.getName().equals(sync.getComponent().getClassName()));
        // buildService creates the service through the framework, and onHandleIntent then runs the
        // sync synchronously on the test thread.
        Robolectric.buildService(VideosService.class, sync).create().get().onHandleIntent(sync);
        FeatureScreens.settle();

        ListView list = activity.findViewById(android.R.id.list);
        String shown = FeatureScreens.texts(list);
        assertTrue(shown, shown.indexOf("[Festival teaser][Festival crew]") < shown.indexOf("[Live from the main stage][Arte]"));

        // Row position 1, with id 1, is the video whose URL the play intent must carry.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent play = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://content.example/media/video-2.m4v", play.getDataString());
    }
}
