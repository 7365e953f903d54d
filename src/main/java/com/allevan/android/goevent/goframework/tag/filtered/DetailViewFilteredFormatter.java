/*
 * Turns a comma-separated tag column into the visible tags of one type for a detail view, dropping
 * every id found in the excluded list.
 */
package com.allevan.android.goevent.goframework.tag.filtered;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.DetailViewTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;

public class DetailViewFilteredFormatter implements DetailViewTagFormatter {

    /**
     * Reused by each call: getTags clears and refills it and returns this same instance, so a list
     * a caller keeps changes on the next call.
     */
    protected final ArrayList<GOTagManager.Tag> mFinalTags;
    protected final int[] mExcludedTagsIds;
    protected final int mType;

    public DetailViewFilteredFormatter(int type, int[] excludeTagsIds) {
        mFinalTags = new ArrayList<GOTagManager.Tag>();
        mExcludedTagsIds = excludeTagsIds;
        mType = type;
    }

    /**
     * Synchronized because all calls share mFinalTags; an empty or null tags string gives the
     * empty list.
     */
    @Override
    public synchronized ArrayList<GOTagManager.Tag> getTags(Context context, String tags) {

        mFinalTags.clear();
        if (!TextUtils.isEmpty(tags)) {
            GOTagManager tagManager = GOTagManager.from(context);


            int[] tagsId = TagUtils.splitTagColumn(tags);
            for (int tagId : tagsId) {

                // Linear scan of the excluded ids; with a null excluded array every id is kept.
                boolean containTag = false;
                if (mExcludedTagsIds != null) {
                    for (int exclude : mExcludedTagsIds)
                        if (exclude == tagId) {
                            containTag = true;
                            break;
                        }
                }
                if (!containTag) {
                    GOTagManager.Tag tag = tagManager.getTag(mType, tagId);
                    // Ids the manager cannot resolve and tags without visiblePage are left out;
                    // the kept tags follow the order of the tag column.
                    if (tag != null && tag.visiblePage)
                        mFinalTags.add(tag);
                }
            }
        }

        return mFinalTags;
    }
}
