package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.ArrayList;

/**
 * Turns an item's tag list, as stored in the database, into the tags that its detail view shows.
 */
public interface DetailViewTagFormatter {

    /**
     * Builds the tags the detail view shows from one item's stored tag string.
     */
    ArrayList<GOTagManager.Tag> getTags(Context context, String tags);
}
