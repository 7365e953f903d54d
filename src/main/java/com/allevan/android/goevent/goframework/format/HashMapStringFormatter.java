package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Joins the map values for several keys, in key order, with " - ", and skips keys whose value is
 * absent or empty.
 */
public class HashMapStringFormatter extends HashMapFormatter {

    private String[] keys;

    public HashMapStringFormatter(String[] keys) {
        this.keys = keys;
    }

    @Override
    protected boolean format(Context context, StringBuilder sb, HashMap<String, String> model) {
        int lastPart = 0;
        int currentPart = 0;

        for (String key : keys) {
            String value = model.get(key);
            if (!TextUtils.isEmpty(value)) {
                // Text already in sb, even from before this call, also gets a separator ahead of
                // the next value.
                if (sb.length() > 0) {
                    sb.append(getSeparator(lastPart, currentPart));
                }
                sb.append(value);
                lastPart = currentPart;
            }
            // The counter advances for every key, including skipped ones.
            currentPart++;
        }

        return lastPart == 0;
    }

    private Object getSeparator(int partIndex, int currentPart) {
        return " - ";
    }
}
