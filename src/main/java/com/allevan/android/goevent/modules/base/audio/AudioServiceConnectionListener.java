package com.allevan.android.goevent.modules.base.audio;

import android.os.Bundle;

/**
 * Told how the connection to a streaming service account ended. Either call may come from outside
 * the UI thread.
 */
public interface AudioServiceConnectionListener {

    /**
     * Any UI update made here must be posted to the main thread.
     */
    void onError();

    void onComplete(Bundle args);
}
