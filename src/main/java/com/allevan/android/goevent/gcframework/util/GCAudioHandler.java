package com.allevan.android.goevent.gcframework.util;

import android.content.ContentResolver;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Base for the handlers that parse a downloaded stream into audio track items, each tagged with
 * the given session id.
 */
public abstract class GCAudioHandler {

    /**
     * Implementations report a stream that can't be parsed with GCHandlerException, the only
     * checked exception allowed here.
     */
    public abstract ArrayList<GOAudioTrackItem> parseAndGet(String sessionId, InputStream inputStream, ContentResolver resolver) throws GCHandlerException;
}
