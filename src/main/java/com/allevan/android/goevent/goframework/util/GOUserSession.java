package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

/**
 * The user's sessions with outside services for the life of the process; clear() drops them so
 * the next from() starts again from what is stored.
 */
public class GOUserSession {

    private static GOUserSession instance;

    private final Context appContext;
    private GODeezer deezer;

    private GOUserSession(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the application context; later contexts are ignored.
     */
    public static synchronized GOUserSession from(Context context) {
        if (instance == null) {
            instance = new GOUserSession(context);
        }
        return instance;
    }

    public static synchronized void clear() {
        // Drops the instance together with its Deezer session. Code that still holds the old
        // instance keeps the old session.
        instance = null;
    }

    /**
     * The Deezer session, made on first use; it restores a stored login.
     */
    public synchronized GODeezer getGCDeezer() {
        if (deezer == null) {
            deezer = new GODeezer(appContext);
        }
        return deezer;
    }
}
