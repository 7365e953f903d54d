package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.custom.PodcastsService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerServiceOnConnectListener;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyServiceOnClickConnectListener;

import java.util.Locale;

/**
 * What the players need to know about each audio type: the service that loads its track list,
 * the logo of its streaming service and how to connect to it.
 */
public class AudioUtils {

    /**
     * The intent of the service that loads the tracks of a playlist type, with the URL as extra;
     * null for the types played straight from their URL (the radios).
     */
    public static Intent getSyncingIntent(Context context, GOAudioConstants.AudioType audioType, String url) {
        Class<?> serviceClass;
        switch (audioType) {
            case AudioTypePlaylist:
                serviceClass = PodcastsService.class;
                break;
            case AudioTypeDeezerPlaylist:
                serviceClass = DeezerService.class;
                break;
            case AudioTypeSoundcloud:
                serviceClass = SoundcloudService.class;
                break;
            case AudioTypeSpotify:
                serviceClass = SpotifyService.class;
                break;
            case AudioTypeQobuz:
                serviceClass = QobuzService.class;
                break;
            case AudioTypeAppleMusic:
                serviceClass = AppleMusicService.class;
                break;
            default:
                // The caller must handle null, since no syncing service is started for these
                // types.
                return null;
        }
        Intent intent = new Intent(context, serviceClass);
        // The service reads the link under this key.
        intent.putExtra(AbstractAudioPlaylistService.EXTRA_URL, url);
        return intent;
    }

    /**
     * The logo of the streaming service of the type, or null for the festival's own streams.
     */
    public static Drawable getStreamingServiceImageId(Context context, GOAudioConstants.AudioType audioType) {
        String name;
        switch (audioType) {
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                name = "deezer_logo_small";
                break;
            case AudioTypeSoundcloud:
                name = "soundcloud_logo_small";
                break;
            case AudioTypeSpotify:
                name = "spotify_logo_small";
                break;
            case AudioTypeQobuz:
                name = "qobuz_logo_small";
                break;
            case AudioTypeAppleMusic:
                // The Apple Music logo exists in each language.
                name = String.format(Locale.US, "applemusic_logo_small_%s", GOLocaleManager.from(context).getLanguageStringCode());
                break;
            default:
                // With null the caller gets no logo for radios and the app's own playlists.
                return null;
        }
        return GOImageManager.from(context).getDesignDrawable(name);
    }

    /**
     * True when the user needs no further login to play the type: Deezer and Spotify need their
     * account, SoundCloud and Qobuz none; Apple Music is always offered its button.
     */
    public static boolean isStreamingServiceConnected(Context context, GOAudioConstants.AudioType audioType, String url) {
        switch (audioType) {
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                // All three Deezer types share the one Deezer account session.
                return GOUserSession.from(context).getGCDeezer().isSessionValid();
            case AudioTypeSpotify:
                return GOSpotify.isTokenValid(context);
            case AudioTypeAppleMusic:
                // Never counted as connected, although getStreamingServiceListener gives Apple
                // Music no listener.
                return false;
            default:
                // This covers the types without a login, the radios and playlists included.
                return true;
        }
    }

    /**
     * The click listener of the streaming service button, which logs in to the service; null when
     * the service has no login.
     */
    public static View.OnClickListener getStreamingServiceListener(FragmentActivity activity, GOAudioConstants.AudioType audioType, AudioServiceConnectionListener listener) {
        switch (audioType) {
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                // Only Deezer is handed the connection listener; the Spotify listener gets none,
                // so the listener hears only about Deezer.
                return new DeezerServiceOnConnectListener(activity, listener);
            case AudioTypeSpotify:
                return new SpotifyServiceOnClickConnectListener(activity);
            default:
                return null;
        }
    }
}
