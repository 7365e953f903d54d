package com.allevan.android.goevent.goframework.tag;

import android.content.Context;
import android.database.Cursor;

/**
 * Gives the tag colour of a list cell from its cursor row.
 */
public interface ListCellTagFormatter {

    /**
     * Reads the cell's tag from the cursor's current row and returns that tag's colour.
     */
    int getTagColorForCurrentItem(Context context, Cursor cursor);
}
