package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Map-based counterpart of the cursor combiner, joining key values and nested formatters with " -
 * ".
 */
public class HashMapCombinedFormatter extends HashMapFormatter {

    private Object[] parts;

    public HashMapCombinedFormatter(Object[] parts) {
        this.parts = parts;
    }

    @Override
    protected boolean format(Context context, StringBuilder sb, HashMap<String, String> model) {
        int lastPart = 0;
        int currentPart = 0;

        for(Object part : parts) {

            if (part instanceof String) {
                String value = model.get(part);
                if (!TextUtils.isEmpty(value)) {
                    if (sb.length() > 0) {
                        sb.append(getSeparator(lastPart, currentPart));
                    }
                    sb.append(value);
                    lastPart = currentPart;
                }
                currentPart++;
            } else if (part instanceof HashMapFormatter) {
                // The separator is added before the nested formatter runs, so it stays even when
                // that formatter appends nothing.
                if (sb.length() > 0) {
                    sb.append(getSeparator(lastPart, currentPart));
                }
                if (((HashMapFormatter) part).format(context, sb, model)) {
                    lastPart = currentPart;
                }
                currentPart++;
            }
        }

        // True only while no part past index 0 has produced output.
        return lastPart == 0;
    }

    private String getSeparator(int partIndex, int currentPart) {
        return " - ";
    }
}
