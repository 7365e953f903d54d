/*
 * Holds the data for one show row in a detail list. Callers fill it through public fields, and it
 * is drawn with the show row layout.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOTagManager;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.Date;

public class GOShowItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    public int showId;
    public String title;
    public GOTagManager.Tag[] tags;
    public Date startDate;
    /**
     * Start date and start time are kept as separate Date fields, next to the end time.
     */
    public Date startTime;
    public Date endTime;
    public String venueTitle;
    /**
     * This class only stores the intent for a locate action and never fires it.
     */
    public Intent locateIntent;
    public String ticketsUrl;
    public String price;

    /**
     * Both flags default to false. Callers set them to mark the first and last show in a run of
     * rows.
     */
    public boolean isFirst = false;
    public boolean isLast = false;

    // endregion Fields

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_show_list_item, parent);
    }

    // endregion Item

}
