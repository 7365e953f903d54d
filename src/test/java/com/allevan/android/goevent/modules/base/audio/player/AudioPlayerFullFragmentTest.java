/*
 * Drives the full audio player end to end under Robolectric. It registers media info for two track
 * urls and a real audio service binder, opens the player as a modal fragment activity with
 * playlist arguments, then runs the fragment's sync service by hand so the playlist loads. Once
 * the view settles, it checks the list and the current-track subtitle, toggles the play button
 * twice, picks the second row and releases the audio manager. The binder is registered before the
 * activity is built so that a bind made later for that component gets this service instance.
 */
package com.allevan.android.goevent.modules.base.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.modules.base.audio.AudioPlaylistServicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The full player loads a podcast playlist, shows the current track and plays, pauses and skips. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AudioPlayerFullFragmentTest extends BackendTestFixture {

    /**
     * Looks the view up by id and reads its text as a String; an id that is missing or not a
     * TextView makes this throw instead of returning.
     */
    private static String shown(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsThePlaylistShowsTheCurrentTrackAndTogglesAndSkips() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's media player refuses a data source with no registered info, so each of the
        // two urls gets a 30000 ms duration and a 0 ms preparation delay before anything plays.
        for (int i = 1; i <= 2; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://content.example/media/podcast-" + i + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
        // Creates the service through its lifecycle and hands its binder to the shadow
        // application, so a bindService call for this component connects to this instance.
        GOAudioService audio = Robolectric.buildService(GOAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GOAudioService.class), audio.onBind(new Intent()));

        // As DiscoverFragment opens a playlist cell.
        Bundle args = new Bundle();
        // The fragment reads the feed url and the playlist type from these two argument keys.
        args.putString("com.allevan.android.goevent.args.AUDIO_URL", "https://content.example/podcasts/summertime-2018.xml");
        args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypePlaylist);
        Intent intent = FeatureHelper.createModalFragmentActivity(app, GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
        GOBlurModalOneFragmentActivity activity = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        // Runs the work that setup posted to the main looper, including the start of the sync
        // service polled below.
        ShadowLooper.idleMainLooper();

        // The fragment starts its syncing service; run it as Android would.
        Intent sync = shadowOf(app).getNextStartedService();
        // Skips other started services until the intent that carries the status receiver;
        // getNextStartedService returns null once the queue is empty, so the loop relies on that
        // intent having been started.
        while (!sync.hasExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER")) {
            sync = shadowOf(app).getNextStartedService();
        }
        // Handles the sync intent the way an IntentService would, which fills the fragment's
        // playlist.
        AudioPlaylistServicesTest.handle(sync);
        FeatureScreens.settle();

        View view = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        AudioPlayerButton button = view.findViewById(R.id.audioplayer_current_track_zone_player_button);
        ListView list = view.findViewById(android.R.id.list);
        // One adapter row for each of the two tracks that the sync returned.
        assertEquals(2, list.getAdapter().getCount());
        // The list shows under the current track, its first row on screen.
        assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect()));
        assertEquals("Festival warm-up mix", shown(view, R.id.audioplayer_current_track_zone_subtitle));
        // Pause is the playing state here: the first click below turns it to Play and the second
        // turns it back, so this shows that playback began without a tap.
        assertEquals(AudioPlayerButton.State.Pause, button.getState());

        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioPlayerButton.State.Play, button.getState());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioPlayerButton.State.Pause, button.getState());

        // Position 1 with id 1 selects the second row; the row view can be null because the item
        // click listener receives it as passed.
        list.performItemClick(null, 1, 1);
        FeatureScreens.settle();
        assertEquals("Interviews from backstage", shown(view, R.id.audioplayer_current_track_zone_subtitle));
        // Pause again after the skip shows that the newly selected track is playing.
        assertEquals(AudioPlayerButton.State.Pause, button.getState());
        // Releases the manager's player before the test ends.
        GOAudioManager.from(activity).release(activity);
    }
}
