/*
 * Tests the popup player against a bound audio service fed two hand-built playlist tracks. A
 * shared helper creates the service, registers its binder and builds the tracks, giving each url
 * media info so the Robolectric media player accepts it. The first test starts playback on the
 * main screen, opens the popup from the menu bar and checks that its full-player button launches
 * the full player fragment. The second hosts the popup alone, binds, plays, toggles, skips, and
 * then closes the popup, releases the player and unbinds, in that order.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.derivation.MainScreen;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.widget.AudioPlayerButton;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** The popup player shows the current track and plays, stops and follows a skip. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerPopUpFragmentTest {

    /**
     * Builds a playlist track with the given artist and url, and as a side effect registers 30000
     * ms of media info for that url.
     */
    private static GOAudioTrackItem item(String artist, String url) {
        GOAudioTrackItem item = new GOAudioTrackItem(AudioType.AudioTypePlaylist, "https://content.example/podcasts/summertime-2018.xml");
        item.setArtistName(artist);
        item.setTrackUrl(url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        return item;
    }

    /** Held here: the audio manager keeps only a weak reference to the service it is bound to. */
    private GOAudioService service;

    /**
     * Must run before anything binds, because the binder registration only affects later bind
     * calls. The returned list keeps play order: index 0 is the warm-up mix and index 1 is the
     * backstage interviews.
     */
    private ArrayList<GOAudioTrackItem> boundAudioServiceAndTracks() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(GOAudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GOAudioService.class), service.onBind(new Intent()));
        ArrayList<GOAudioTrackItem> items = new ArrayList<>();
        items.add(item("Festival warm-up mix", "https://content.example/media/podcast-1.wav"));
        items.add(item("Interviews from backstage", "https://content.example/media/podcast-2.wav"));
        return items;
    }

    /**
     * isShown needs the view and every ancestor visible and attached, while getGlobalVisibleRect
     * needs some of its area on screen; a view can pass the first check yet be clipped out
     * entirely.
     */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** Once a track plays, the menu bar's audio button opens the popup with the track and its "See full player" button on screen. */
    @Test
    public void menuBarButtonShowsThePlayingTrackAndTheFullPlayerButton() throws Exception {
        ArrayList<GOAudioTrackItem> items = boundAudioServiceAndTracks();
        MainMobileActivity activity = MainScreen.launch();
        // Starts playback at index 0, so the popup's current track is the first item.
        GOAudioManager.from(activity).playItems(items, 0, new Bundle());
        MainScreen.settle();

        View root = activity.getWindow().getDecorView();
        MainScreen.tap(root, "Audio player");
        // withText returns null when no view has that text, which is why the assertions check for
        // null before onScreen.
        View artist = FeatureScreens.withText(root, "Festival warm-up mix");
        assertTrue("the playing track on screen", artist != null && onScreen(artist));
        View seeFullPlayer = FeatureScreens.withText(root, "See full player");
        assertTrue("the full player button on screen", seeFullPlayer != null && onScreen(seeFullPlayer));
        // The click starts an activity whose EXTRA_CLASS extra names the fragment to host; the
        // assertion expects the full player.
        seeFullPlayer.performClick();
        assertEquals(AudioPlayerFullFragment.class,
                shadowOf(activity).getNextStartedActivity().getSerializableExtra("com.allevan.android.goevent.activity.EXTRA_CLASS"));
        GOAudioManager.from(activity).release(activity);
    }

    @Test
    public void showsTheCurrentTrackAndTogglesAndSkips() {
        ArrayList<GOAudioTrackItem> items = boundAudioServiceAndTracks();

        // Hosts the popup by itself, without the main screen, so its views can be read directly.
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), AudioPlayerPopUpFragment.class, new Bundle());
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        AudioPlayerPopUpFragment popup = (AudioPlayerPopUpFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Binds manually with no callback; the token is kept so the same binding can be undone at
        // the end.
        GOAudioManager.ServiceToken token = GOAudioManager.from(activity).bindToService(activity, null);
        // Robolectric delivers the service connection through the main looper, so idling here lets
        // the bind complete before playItems runs.
        ShadowLooper.idleMainLooper();
        GOAudioManager.from(activity).playItems(items, 0, new Bundle());
        // Calls the popup's open hook directly after playback has started, as opening the popup
        // would.
        popup.onOpen();
        ShadowLooper.idleMainLooper();

        View view = popup.getView();
        AudioPlayerButton button = view.findViewById(R.id.audioplayer_current_track_zone_player_button);
        assertEquals("Festival warm-up mix", ((TextView) view.findViewById(R.id.audioplayer_current_track_zone_subtitle)).getText().toString());
        // As in the full player, Pause means a track is playing; two clicks go to Play and then
        // back.
        assertEquals(AudioPlayerButton.State.Pause, button.getState());

        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioPlayerButton.State.Play, button.getState());
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AudioPlayerButton.State.Pause, button.getState());

        // Moves from index 0 to index 1, and the subtitle in the same view is expected to change
        // to the second artist.
        GOAudioManager.from(activity).playNext();
        ShadowLooper.idleMainLooper();
        assertEquals("Interviews from backstage", ((TextView) view.findViewById(R.id.audioplayer_current_track_zone_subtitle)).getText().toString());
        // Teardown mirrors setup: close the popup, release the player, then unbind with the token
        // from the bind.
        popup.onClose();
        GOAudioManager.from(activity).release(activity);
        GOAudioManager.from(activity).unbindFromService(token);
    }
}
