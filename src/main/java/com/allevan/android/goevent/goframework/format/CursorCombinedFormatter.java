/*
 * Joins several pieces of the current cursor row into one builder, with " - " between non-empty
 * pieces. Each part is either a column name, read as a string and skipped when the column is
 * missing or the value is empty, or a nested CursorFormatter that appends its own text. Parts of
 * any other type are ignored and do not advance the part counter.
 */
package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

public class CursorCombinedFormatter extends CursorFormatter {

    private Object[] parts;

    public CursorCombinedFormatter(Object... parts) {
        this.parts = parts;
    }

    @Override
    public boolean append(Context context, StringBuilder sb, Cursor cursor) {
        int lastPart = 0;
        int currentPart = 0;

        for(Object part : parts) {

            if (part instanceof String) {
                // getColumnIndex returns -1 when the cursor has no such column, and the part is
                // then skipped.
                int i = cursor.getColumnIndex((String) part);
                if (i != -1) {
                    String value = cursor.getString(i);
                    if (!TextUtils.isEmpty(value)) {
                        // No separator is added while the builder is still empty. For example,
                        // columns with values "X", "" and "Y" produce "X - Y".
                        if (sb.length() > 0) {
                            sb.append(getSeparator(lastPart, currentPart));
                        }
                        sb.append(value);
                        lastPart = currentPart;
                    }
                }
                currentPart++;
            } else if (part instanceof CursorFormatter) {
                // The nested text is appended first, and the separator is then inserted at the old
                // end. This happens only when text existed before and the nested formatter
                // actually lengthened the builder.
                int startLength = sb.length();
                if (((CursorFormatter) part).append(context, sb, cursor)) {
                    int appendedLength = sb.length();
                    if (startLength > 0 && startLength < appendedLength) {
                        sb.insert(startLength, getSeparator(currentPart, currentPart));
                    }
                    lastPart = currentPart;
                }
                currentPart++;
            }
        }

        return lastPart == 0;
    }

    private String getSeparator(int partIndex, int currentPart) {
        return " - ";
    }
}
