package com.allevan.android.goevent.goframework.audio;

public class GOAudioUtils {

    /**
     * The session id of a link: every item loaded from the same URL carries it, so a screen can
     * tell its own playback from any other. A missing URL gives 0.
     */
    public static int getSessionID(String url) {
        // String.hashCode is fixed by the language, so the id is the same on every run and device;
        // different URLs may still share an id, and a URL hashing to 0 looks like a missing one.
        return url != null ? url.hashCode() : 0;
    }

    /**
     * The name of the streaming service in metrics, for example "deezer" for the Deezer playlist
     * and radios; the podcasts and the custom radio are "custom".
     */
    public static String getMetricsType(GOAudioConstants.AudioType audioType) {
        // A null type gives "unknown", like any type not listed.
        if (audioType == null) {
            return "unknown";
        }
        switch (audioType) {
            case AudioTypeLive:
            case AudioTypePlaylist:
                return "custom";
            case AudioTypeSoundcloud:
                return "soundcloud";
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                return "deezer";
            case AudioTypeSpotify:
                return "spotify";
            case AudioTypeQobuz:
                return "qobuz";
            case AudioTypeAppleMusic:
                return "applemusic";
            default:
                return "unknown";
        }
    }
}
