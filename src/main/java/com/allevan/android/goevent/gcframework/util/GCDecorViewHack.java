package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Helpers for views laid over the whole window, status bar included.
 */
public final class GCDecorViewHack {

    private GCDecorViewHack() {
    }

    /** The height of the status bar, in pixels; 0 when the platform doesn't give it. */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name because the dimension belongs to the platform; getIdentifier gives 0
        // when it doesn't exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The view group into which a full-window overlay goes: the decor view itself, which covers
     * the action bar and the content.
     */
    public static ViewGroup hackDecorViewForFullscreenFeature(View decorView, Context context) {
        // The cast relies on the window's decor view being a ViewGroup; any other view throws
        // ClassCastException.
        return (ViewGroup) decorView;
    }
}
