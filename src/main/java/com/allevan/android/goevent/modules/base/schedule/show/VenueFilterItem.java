/*
 * Holds a venue's id and name as an entry for a filter picker. The id and name are returned
 * unchanged; the color is a fixed -1 and there is no image.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;

public class VenueFilterItem implements GOFilterPickerItem {

    private int venueId;
    private String venueName;

    public VenueFilterItem(int venueId, String venueName) {
        this.venueId = venueId;
        this.venueName = venueName;
    }

    @Override
    public int getId() {
        return venueId;
    }

    @Override
    public String getText() {
        return venueName;
    }

    @Override
    public int getColor() {
        return -1;
    }

    @Override
    public BitmapDrawable getImageDrawable(Context context) {
        return null;
    }
}
