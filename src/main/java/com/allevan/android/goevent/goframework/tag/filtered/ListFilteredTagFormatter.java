package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ScheduleTagsAsyncTask;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;

public class ListFilteredTagFormatter extends AbstractScheduleTagFormatter implements ScheduleTagsAsyncTask.TagLoaderListener {

    // The type of the filtered tags
    protected final int mType;
    // The list of the tags to filter.
    protected final int[] mFilterTagsIds;
    protected final int[] mExcludeTagsId;
    // Listener to execute some code done when the initialization is finished
    protected final OnTagFormatterListener mListener;

    protected final int mDefaultTextId;
    protected ArrayList<GOTagManager.Tag> mTags;

    public ListFilteredTagFormatter(Context context, int[] filterTagsIds, int type, boolean asynchronous) {
        // The filter ids double as the exclude ids, so those tags are kept out of the selector
        // list; the default text id is -1.
        this(context, null, filterTagsIds, filterTagsIds, type, -1, asynchronous);
    }

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagsIds, int type, int defaultTextId) {
        this(context, listener, filterTagsIds, filterTagsIds, type, defaultTextId);
    }

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagsIds, int type, int defaultTextId, boolean asynchronous) {
        this(context, listener, filterTagsIds, filterTagsIds, type, defaultTextId, asynchronous);
    }

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagsIds, int[] excludeTagsId, int type, int defaultTextId) {
        // Loads the tag list asynchronously by default.
        this(context, listener, filterTagsIds, excludeTagsId, type, defaultTextId, true);
    }

    public ListFilteredTagFormatter(Context context, OnTagFormatterListener listener, int[] filterTagsIds, int[] excludeTagsId, int type, int defaultTextId, boolean asynchronous) {
        mFilterTagsIds = filterTagsIds;
        mExcludeTagsId = excludeTagsId;
        mDefaultTextId = defaultTextId;
        mType = type;
        mListener = listener;

        // In asynchronous mode mTags stays null and the listener is not called until the task
        // reports back through onTagsLoaded.
        if (asynchronous) {
            (new ScheduleTagsAsyncTask(context, this, this)).execute();
        } else {
            ArrayList<GOTagManager.Tag> tags = GOTagManager.from(context).getTagList(context, mType, getTagListRequest());

            // A null entry at index 0 stands for the main "all" choice; it is only added when
            // there is at least one real tag, and all readers skip null entries.
            if (tags != null && tags.size() > 0)
                tags.add(0, null);

            onTagsLoaded(tags);
        }
    }

    @Override
    public void onTagsLoaded(ArrayList<GOTagManager.Tag> tags) {
        // May be null if loading returned nothing; getTagList then returns null.
        mTags = tags;

        if (mListener != null)
            mListener.onTagFormatterInitialized(this);
    }


    /**
     * Adds a condition to the schedule request so that it returns only items with the filtered tags
     * (or the current tag).
     *
     * @param builder The string builder where to append the string of code
     */
    @Override
    public void appendRequestExpression(StringBuilder builder) {

        // Items must carry all filtered tags and, if one is selected, the current tag too.
        TagUtils.computeConditionInBrackets(builder, mType, mFilterTagsIds, mCurrentTag, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagUtils.TableType.ObjectTable);
    }

    /**
     * Adds a condition to the tag list request that matches any of the filtered tag ids.
     *
     * @param builder The string builder where to append the string of code
     */
    @Override
    public void appendTagListRequestFirstExpression(StringBuilder builder) {

        // Tag list matches any of the filter ids (OR), unlike the AND used for items.
        TagUtils.computeConditionInBrackets(builder, mType, mFilterTagsIds, "%s.%s = %d", " OR ", TagUtils.TableType.TagAssociationTable);
    }


    /**
     * Adds a condition to the tag list request that excludes the excluded tag ids.
     *
     * @param builder The string builder where to append the string of code
     */
    @Override
    public void appendTagListRequestSecondExpression(StringBuilder builder) {

        // Excluded ids are removed with AND so none of them can match.
        TagUtils.computeConditionInBrackets(builder, mType, mExcludeTagsId, "%s.%s != %d", " AND ", TagUtils.TableType.TagAssociationTable);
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

    /**
     * With a selected tag, every item uses its color; otherwise the first item tag found in the
     * loaded list decides, in the item's own tag order.
     */
    @Override
    public int getTagColorForCurrentItem(Context context, Cursor c) {
        if (mCurrentTag != null) {
            return mCurrentTag.color;
        } else {
            String tags = GCCursor.getString(c, "Tags");
            int[] tagIds = TagUtils.splitTagColumn(tags);
            if (tagIds != null && tagIds.length > 0) {

                if (mTags != null)
                    for (int tagId : tagIds)
                        for (GOTagManager.Tag tag : mTags)
                            if (tag != null && tag.id == tagId)
                                return tag.color;

            }
        }
        // Zero when no tag matches or the list is not loaded yet.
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
