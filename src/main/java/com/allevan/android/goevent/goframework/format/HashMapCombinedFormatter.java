/*
 * Joins values from a string map into one builder, with " - " between non-empty pieces. Each part
 * is either a map key, skipped when its value is absent or empty, or a nested HashMapFormatter
 * whose output is added only when it is non-empty. Parts of any other type are ignored.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class HashMapCombinedFormatter extends HashMapFormatter {

    private Object[] parts;

    public HashMapCombinedFormatter(Object[] parts) {
        this.parts = parts;
    }

    @Override
    protected boolean format(Context context, StringBuilder sb, HashMap<String, String> model) {
        int lastPart = 0;
        int currentPart = 0;
        // Recorded so that the return value reflects only text added by this call, not text
        // already in sb.
        int startLength = sb.length();

        for(Object part : parts) {

            if (part instanceof String) {
                // HashMap.get returns null for an absent key, and TextUtils.isEmpty treats null as
                // empty.
                String value = model.get(part);
                if (!TextUtils.isEmpty(value)) {
                    // Text already in sb also triggers a separator. For example, sb holding "A"
                    // and a key value of "B" gives "A - B".
                    if (sb.length() > 0) {
                        sb.append(getSeparator(lastPart, currentPart));
                    }
                    sb.append(value);
                    lastPart = currentPart;
                }
                currentPart++;
            } else if (part instanceof HashMapFormatter) {
                // The nested formatter writes into its own builder; the separator is added only
                // when that formatter appends something.
                StringBuilder nested = new StringBuilder();
                ((HashMapFormatter) part).format(context, nested, model);
                if (nested.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(getSeparator(lastPart, currentPart));
                    }
                    sb.append(nested);
                    lastPart = currentPart;
                }
                currentPart++;
            }
        }

        // True when any part has produced output.
        return sb.length() > startLength;
    }

    private String getSeparator(int partIndex, int currentPart) {
        return " - ";
    }
}
