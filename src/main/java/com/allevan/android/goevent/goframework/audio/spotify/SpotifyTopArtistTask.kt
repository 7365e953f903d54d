/*
 * Preset top-items task requesting 20 artists over "medium_term", returning the context reference
 * it was built with.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import java.lang.ref.WeakReference

open class SpotifyTopArtistTask(private val ctx: WeakReference<Context>): SpotifyTopTask(ctx, "artists", 20, "medium_term") {
    override fun getContext(): WeakReference<Context> {
        return this.ctx
    }

}
