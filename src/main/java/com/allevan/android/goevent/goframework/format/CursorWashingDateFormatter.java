package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;

/**
 * Builds a date-range text from a cursor row. The first four columns hold the start date, start
 * time, stop date and stop time. An optional fifth column supplies a reference date when none was
 * given to the constructor. All these values are passed to GCDateUtils.formatWith, and nothing is
 * appended unless the start date is present.
 */
public class CursorWashingDateFormatter extends CursorFormatter {

    private static final String TAG = "CursorWashingDateFormatter";

    private Date date;
    private String[] columns;

    public CursorWashingDateFormatter(String[] columns) {
        this(null, columns);
    }

    public CursorWashingDateFormatter(Date date, String[] columns) {
        this.date = date;
        this.columns = columns;
    }

    @Override
    protected boolean append(Context context, StringBuilder sb, Cursor cursor) {

        //Four or five columns; a fifth (date) column is only allowed when no date is set.
        if ((columns.length != 5 || date == null) && (columns.length == 4 || columns.length == 5)) {
            // Any of the four column names may be null, in which case the matching value is null.
            String startCol = columns[0];
            String startTCol = columns[1];
            String stopCol = columns[2];
            String stopTCol = columns[3];

            Date start = startCol == null ? null : GCCursor.getDate(cursor, startCol);
            Date startT = startTCol == null ? null : GCCursor.getTime(cursor, startTCol);
            Date stop = stopCol == null ? null : GCCursor.getDate(cursor, stopCol);
            Date stopT = stopTCol == null ? null : GCCursor.getTime(cursor, stopTCol);

            // A date given to the constructor takes precedence, and the fifth column is read only
            // when there is none. With four columns and no constructor date, d stays null.
            Date d = date;
            if (d == null && columns.length == 5 && columns[4] != null) {
                d = GCCursor.getDate(cursor, columns[4]);
            }

            // Only the start date is required; the stop date and both times may be null.
            if (start != null) {
                sb.append(GCDateUtils.formatWith(context, start, startT, stop, stopT, d));
                return true;
            }
        } else {
            // Reached for any column count other than 4 or 5, or for 5 columns together with a
            // constructor date; the method then returns false.
            Log.i(TAG, "Wrong arguments in formatter");
        }

        return false;
    }
}
