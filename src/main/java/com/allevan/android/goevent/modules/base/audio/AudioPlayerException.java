/*
 * Checked exception carrying an error code plus text ids for a title and a subtitle. The ids are
 * resolved to strings through GOTextManager only when a caller supplies a context, as the playlist
 * service does when building its error reply.
 */
package com.allevan.android.goevent.modules.base.audio;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class AudioPlayerException extends Exception {

    private final int errorCode;
    private final int titleResId;
    private final int subtitleResId;

    public AudioPlayerException(String detailMessage, int errorCode, int titleResId ,int subtitleResId) {
        super(detailMessage);
        this.errorCode = errorCode;
        this.titleResId = titleResId;
        this.subtitleResId = subtitleResId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorTitle(Context context){
        return GOTextManager.from(context).getString(titleResId);
    }

    public String getErrorSubtitle(Context context){
        return GOTextManager.from(context).getString(subtitleResId);
    }
}
