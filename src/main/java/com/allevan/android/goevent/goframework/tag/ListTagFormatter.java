package com.allevan.android.goevent.goframework.tag;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTagManager;

import java.util.ArrayList;

/**
 * Filters a schedule list by tag: puts the selected tag's condition into the list's SQL, and
 * gives the tags to choose from, the selector's text and the colour of each cell.
 */
public interface ListTagFormatter extends ListCellTagFormatter {

    /**
     * Replaces the ##TAG_FILTER## placeholder of the request with the tag condition.
     *
     * @param continuesQuery whether the request already has a WHERE clause that the condition
     *                       continues with AND
     */
    String replaceTagFilterInRequest(String request, boolean continuesQuery);

    /**
     * The tags the user can pick from in the selector.
     */
    ArrayList<GOTagManager.Tag> getTagList();

    /**
     * Text shown on the tag selector.
     */
    String getMainSelectorText(Context context);

    /**
     * Sets the tag whose condition replaceTagFilterInRequest writes into the SQL.
     */
    void setCurrentTag(GOTagManager.Tag tag);

    /**
     * The tag whose condition goes into the list's SQL.
     */
    GOTagManager.Tag getCurrentTag();
}
