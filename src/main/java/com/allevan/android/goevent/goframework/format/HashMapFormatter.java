package com.allevan.android.goevent.goframework.format;

import android.content.Context;

import java.util.HashMap;

/**
 * Builds a text from the values of a row read into a map.
 */
public abstract class HashMapFormatter {

    /**
     * Appends this formatter's text for the row to the builder.
     *
     * @return the builder
     */
    public StringBuilder append(Context context, StringBuilder sb, HashMap<String, String> model) {
        // Unlike CursorFormatter.set, the builder is not cleared, so several formatters can add to
        // one text. The appended flag is dropped.
        format(context, sb, model);
        return sb;
    }

    /**
     * Appends this formatter's text for the row.
     *
     * @return whether anything was appended
     */
    protected abstract boolean format(Context context, StringBuilder sb, HashMap<String, String> model);
}
