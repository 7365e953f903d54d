/*
 * Limits schedule lists to a fixed set of tag ids of one type. The constructor resolves those ids
 * into a sorted selector list, appendRequestExpression narrows the schedule query to them or to
 * the selected current tag, and getTagColorForCurrentItem colors each row from the current tag or
 * from the first of its tags found in the list. setCurrentTag changes both the query and the
 * coloring, so it has to be called before the request is built.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ListRestrictedTagFormatter extends AbstractScheduleTagFormatter implements ListCellTagFormatter {

    // The type of the restricted tags
    protected final int mType;
    // The list of the tags to filter.
    protected final int[] mRestrictedTagsIds;

    protected final int mDefaultTextId;
    /**
     * Sorted selector list with a null head, or null when fewer than two restricted tags resolve.
     */
    protected ArrayList<GOTagManager.Tag> mTags;

    public ListRestrictedTagFormatter(Context context, OnTagFormatterListener listener, int[] restrictedTagsIds, int type, int defaultTextId) {
        mRestrictedTagsIds = restrictedTagsIds;
        mType = type;
        mDefaultTextId = defaultTextId;

        // Ids are resolved synchronously, unknown ones are dropped, and the rest are sorted in the
        // tags' natural order.
        if (restrictedTagsIds != null && restrictedTagsIds.length > 0) {
            GOTagManager manager = GOTagManager.from(context);
            mTags = new ArrayList<GOTagManager.Tag>();
            for (int tagId : restrictedTagsIds) {
                GOTagManager.Tag tag = manager.getTag(mType, tagId);
                if (tag != null)
                    mTags.add(tag);
            }

            Collections.sort(mTags);

            // A null head entry is added only when at least two tags remain, e.g. ids {4,9} give
            // [null, t4, t9]; with one tag or none the list becomes null, so getTagList offers no
            // choice.
            if (mTags.size() > 1)
                mTags.add(0, null);
            else
                mTags = null;

        } else
            mTags = null;

        // The listener runs before the constructor returns, so it receives a formatter whose
        // subclass constructors have not yet finished.
        if (listener != null)
            listener.onTagFormatterInitialized(this);
    }

    /**
     * Adds a condition to the schedule request so that it returns only items with the restricted tags,
     * or only the current tag when one is selected.
     *
     * @param builder The string builder where to append the string of code
     */
    @Override
    public void appendRequestExpression(StringBuilder builder) {

        // Without a current tag any restricted id matches (OR); with one, no id array is passed
        // and only the current tag is used.
        if (mCurrentTag == null) {
            TagUtils.computeConditionInBrackets(builder, mType, mRestrictedTagsIds, "%s.%s LIKE \"%%,%d,%%\"", " OR ", TagUtils.TableType.ObjectTable);
        } else
            TagUtils.computeConditionInBrackets(builder, mType, null, mCurrentTag, "%s.%s LIKE \"%%,%d,%%\"", " OR ", TagUtils.TableType.ObjectTable);
    }

    @Override
    protected int getType() {
        return mType;
    }

    @Override
    public ArrayList<GOTagManager.Tag> getTagList() {
        return mTags;
    }

    @Override
    public String getMainSelectorText(Context context) {
        return GOTextManager.from(context).getString(mDefaultTextId);
    }

    @Override
    public int getTagColorForCurrentItem(Context context, Cursor c) {
        // A selected current tag gives every row the same color.
        if (mCurrentTag != null) {
            return mCurrentTag.color;
        } else {
            String tags = GCCursor.getString(c, "Tags");
            int[] tagIds = TagUtils.splitTagColumn(tags);
            if (tagIds != null && tagIds.length > 0) {

                // Row ids are tried in column order against mTags, skipping its null head; when
                // mTags is null, e.g. with a single restricted id, rows get 0.
                if (mTags != null)
                    for (int tagId : tagIds)
                        for (GOTagManager.Tag tag : mTags)
                            if (tag != null && tag.id == tagId)
                                return tag.color;

            }
        }
        return 0;
    }

    protected GOTagManager.Tag mCurrentTag;

    @Override
    public void setCurrentTag(GOTagManager.Tag tag) {
        mCurrentTag = tag;
    }

    @Override
    public GOTagManager.Tag getCurrentTag() {
        return mCurrentTag;
    }
}
