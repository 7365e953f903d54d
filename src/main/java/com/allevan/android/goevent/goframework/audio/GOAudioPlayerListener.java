package com.allevan.android.goevent.goframework.audio;

import android.os.Bundle;

/**
 * Receives the state changes of an audio player: an AudioStatus or AudioStatusExtended value, the
 * session id of the item and a bundle that is never null.
 */
public interface GOAudioPlayerListener {

    /**
     * Compare id with your own item's session id to tell your playback from another screen's.
     */
    void onGCAudioPlayerAudioStateChanged(int status, int id, Bundle bundle);
}
