/*
 * Picks and describes the source of quiz tracks from a playlist URL. providerForUrl classifies the
 * link and returns a Deezer or Soundcloud provider only for playlist links of those services. Each
 * provider builds an Intent for its own streaming service carrying the URL as an extra, and names
 * a logo image.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudService;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudUtils;

public abstract class QuizAudioTrackProvider {
    protected String mUrl;

    public QuizAudioTrackProvider(String url) {
        mUrl = url;
    }

    /**
     * Returns null for any other link type and for non-playlist Deezer or Soundcloud links, so
     * callers must check the result.
     */
    public static QuizAudioTrackProvider providerForUrl(String url) {
        GOLinkRecognizer.LinkType type = new GOLinkRecognizer().getLinkType(url);

        switch (type) {
            case DEEZER:
                if (DeezerUtils.isPlaylistUrl(url)) {
                    return new DeezerTrackProvider(url);
                }
                break;
            case SOUNDCLOUD:
                if (SoundcloudUtils.isPlaylistUrl(url)) {
                    return new SoundcloudTrackProvider(url);
                }
                break;
            default:
                break;
        }

        return null;
    }

    public abstract Intent getSyncingIntent(Context context);

    /**
     * Name of the logo image shown for this provider's service.
     */
    public abstract String getImageLogo();

    public static class SoundcloudTrackProvider extends QuizAudioTrackProvider {

        public SoundcloudTrackProvider(String url) {
            super(url);
        }

        @Override
        public Intent getSyncingIntent(Context context) {
            Intent intent = new Intent(context, SoundcloudService.class);
            // Both providers put the URL under this same extra key.
            intent.putExtra("com.allevan.android.goevent.service.URL", mUrl);
            return intent;
        }

        @Override
        public String getImageLogo() {
            return "soundcloud_logo_small";
        }
    }

    public static class DeezerTrackProvider extends QuizAudioTrackProvider {

        public DeezerTrackProvider(String url) {
            super(url);
        }

        @Override
        public Intent getSyncingIntent(Context context) {
            Intent intent = new Intent(context, DeezerService.class);
            intent.putExtra("com.allevan.android.goevent.service.URL", mUrl);
            return intent;
        }

        @Override
        public String getImageLogo() {
            return "deezer_header";
        }
    }
}
