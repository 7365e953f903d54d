/*
 * Follows the internal teaser link: it must resolve to VideoPlayerActivity with a data URL that
 * the test backend serves as m4v video. The player is then built and driven through Robolectric's
 * video view shadow, with its prepared and completion listeners fired by hand.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest extends BackendTestFixture {

    @Test
    public void theTeaserLinkPlaysTheServersTeaserAndTheEndClosesThePlayer() throws Exception {
        Intent teaser = GOInternalUrlHelper.getIntent(RuntimeEnvironment.getApplication(), "internal://teaser/");
        assertEquals(VideoPlayerActivity.class.getName(), teaser.getComponent().getClassName());

        // The address the player gets is the teaser that the server holds.
        HttpURLConnection served = (HttpURLConnection) new URL(teaser.getDataString()).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals("video/x-m4v", served.getContentType());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, teaser).setup().get();
        VideoView video = player.findViewById(R.id.video);
        ShadowVideoView shadow = Shadows.shadowOf(video);
        assertEquals(teaser.getDataString(), shadow.getVideoURIString());
        // The START state shows the player called start on the view during setup.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // The listeners get a null player because Robolectric plays nothing. The prepared event
        // must hide the progress bar, and the completion event must finish the activity.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.progress_bar).getVisibility());

        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
