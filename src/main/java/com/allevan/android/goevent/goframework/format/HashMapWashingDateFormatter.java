package com.allevan.android.goevent.goframework.format;

import android.content.Context;
import android.util.Log;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;

import java.util.Date;
import java.util.HashMap;

/**
 * Builds a start/stop range string from four keys: start date, start time, stop date, stop
 * time, plus an optional fifth date key.
 */
public class HashMapWashingDateFormatter extends HashMapFormatter {

    private static final String TAG = "HashMapWashingDateFormatter";

    private Date date;
    private String[] keys;

    public HashMapWashingDateFormatter(String[] keys) {
        this(null, keys);
    }

    /**
     * A non-null date is used for every row, and then only four keys are accepted.
     */
    public HashMapWashingDateFormatter(Date date, String[] keys) {
        this.date = date;
        this.keys = keys;
    }

    @Override
    protected boolean format(Context context, StringBuilder sb, HashMap<String, String> model) {

        //Four or five keys; a fifth (date) key is only allowed when no date is set.
        if ((keys.length != 5 || date == null) && (keys.length == 4 || keys.length == 5)) {
            // Key order is fixed. Slots 0 and 2 are read as dates, slots 1 and 3 as times.
            String startKey = keys[0];
            String startTKey = keys[1];
            String stopKey = keys[2];
            String stopTKey = keys[3];

            // A null key skips that field and leaves its value null.
            Date start = startKey == null ? null : GCSQLiteUtils.dateFromSQLiteDate(model.get(startKey));
            Date startT = startTKey == null ? null : GCSQLiteUtils.timeFromSQLiteDate(model.get(startTKey));
            Date stop = stopKey == null ? null : GCSQLiteUtils.dateFromSQLiteDate(model.get(stopKey));
            Date stopT = stopTKey == null ? null : GCSQLiteUtils.timeFromSQLiteDate(model.get(stopTKey));

            Date d = date;
            // A fixed date from the constructor wins over the fifth key.
            if (d == null && keys.length == 5 && keys[4] != null) {
                d = GCSQLiteUtils.dateFromSQLiteDate(model.get(keys[4]));
            }

            // Output needs a start date; the other fields may be null.
            if (start != null) {
                // The start and stop pairs and the optional date d are passed as they are. Null
                // times or stop values are left to formatWith.
                sb.append(GCDateUtils.formatWith(context, start, startT, stop, stopT, d));
                return true;
            }
        } else {
            // Reached for a key count other than 4 or 5, or for 5 keys with a fixed date. For
            // example, 3 keys logs this and appends nothing.
            Log.i(TAG, "Wrong arguments in formatter");
        }

        // Also reached when the start value is null, so callers can tell that nothing was
        // appended.
        return false;
    }
}
