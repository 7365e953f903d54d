package com.allevan.android.goevent.goframework.audio;

public class GOAudioConstants {

    /**
     * Category of the intents sent to the audio service.
     */
    public static final String CATEGORY_AUDIO_SERVICE = "com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE";

    /**
     * Action on the intent to notify a change in the playing status.
     *
     * <br/>&nbsp;&nbsp;&nbsp;&nbsp; {@link #EXTRA_SESSION_ID} and
     * {@link #EXTRA_STATUS} carry the session ID and the {@link AudioStatus}
     */
    public static final String ACTION_PLAYBACK_STATE_CHANGED = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED";

    /**
     * Action on the intent to notify a progress in the playback.
     *
     * <br/>&nbsp;&nbsp;&nbsp;&nbsp; {@link #ARGS_PROGRESS} carries the
     * progress.
     */
    public static final String ACTION_PLAYBACK_PROGRESS = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS";

    /**
     * Action on the intent to show the Qobuz streaming popup.
     */
    public static final String ACTION_STREAMING_QOBUZ_POPUP = "com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP";

    /**
     * Key used to send the URL of the file to be played.
     */
    public static final String ARGS_AUDIO_URL = "com.allevan.android.goevent.args.AUDIO_URL";

    /**
     * Key used to send the {@link AudioType} of the playback.
     */
    public static final String ARGS_AUDIO_TYPE = "com.allevan.android.goevent.args.AUDIO_TYPE";

    /**
     * Key used to send the currently playing item.
     */
    public static final String ARGS_CURRENTLY_PLAYING = "com.allevan.android.goevent.args.PLAYING";

    /**
     * Key used to send the progress of the player in the {@link #ACTION_PLAYBACK_PROGRESS}.
     */
    public static final String ARGS_PROGRESS = "com.allevan.android.goevent.gcframework.audio.PROGRESS";

    /**
     * Key used in the intent for the session ID in the
     * {@link #ACTION_PLAYBACK_STATE_CHANGED}
     */
    public static final String EXTRA_SESSION_ID = "com.allevan.android.goevent.gcframework.audio.ID";

    /**
     * Key used in the intent for the {@link AudioStatus} in the
     * {@link #ACTION_PLAYBACK_STATE_CHANGED}
     */
    public static final String EXTRA_STATUS = "com.allevan.android.goevent.gcframework.audio.STATUS";

    public static final String EXTRA_BUNDLE = "com.allevan.android.goevent.gcframework.audio.BUNDLE";


    /**
     * These values are stored by the player and returned by getPlayerStatus().
     */
    public interface AudioStatus {
        /**
         * Nothing is playing
         */
        int AUDIO_STATUS_IDLE = 0;

        /**
         * Playback is running
         */
        int AUDIO_STATUS_PLAYING = 1;

        /**
         * Playback is loading
         */
        int AUDIO_STATUS_WAITING = 2;

        /**
         * Playback failed
         */
        int AUDIO_STATUS_ERROR = 3;
    }

    /**
     * Event-only states sent to the listener; numbered from 5 so they never collide with the
     * AudioStatus values 0 to 3. The player never keeps them as its status.
     */
    public interface AudioStatusExtended {
        /**
         * Sent for each playback progress tick; the stored status stays as it was.
         */
        int AUDIO_STATUS_PROGRESS = 5;

        /**
         * Sent once a track finishes; the player then records AUDIO_STATUS_IDLE rather than this
         * value.
         */
        int AUDIO_STATUS_END_OF_TRACK = 6;
    }

    /**
     * Kind of source being played, sent under ARGS_AUDIO_TYPE. The constructor flag marks
     * continuous live streams.
     */
    public enum AudioType {
        /**
         * The flag for each constant is fixed here, so adding a constant needs a decision on
         * whether it is a radio.
         */
        AudioTypeUnknown(false),
        AudioTypeLive(true),
        AudioTypePlaylist(false),
        AudioTypeSoundcloud(false),
        AudioTypeDeezerPlaylist(false),
        AudioTypeDeezerLive(true),
        AudioTypeDeezerArtistLive(true),
        AudioTypeSpotify(false),
        AudioTypeQobuz(false),
        AudioTypeAppleMusic(false);

        private boolean radio;

        AudioType(boolean isLiveRadio) {
            this.radio = isLiveRadio;
        }

        /**
         * True only for AudioTypeLive, AudioTypeDeezerLive and AudioTypeDeezerArtistLive.
         */
        public boolean isRadio() {
            return radio;
        }
    }
}
