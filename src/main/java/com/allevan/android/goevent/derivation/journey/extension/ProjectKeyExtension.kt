package com.allevan.android.goevent.derivation.journey.extension

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * Treats the receiver as a text key and resolves it through GOTextManager for this context.
 */
fun Int.string(context: Context): String {
    return GOTextManager.from(context).getString(this)
}

/**
 * The same as [Int.string], called with the text key as an argument.
 */
@JvmName("stringForKey")
fun string(key: Int, context: Context): String = key.string(context)
