package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

/**
 * One selectable filter value; it is serialized along with its GOFilterList.
 */
public interface GOFilterPickerItem extends Serializable {

    /**
     * Text to display in the Filter Picker
     */
    String getText();

    /**
     * Id to be used to filter the events
     */
    int getId();

    /**
     * Image displayed in the picker instead of the color circle, or null
     */
    BitmapDrawable getImageDrawable(Context context);

    /**
     * Color Object to be displayed as circle in the picker.
     */
    int getColor();

}
