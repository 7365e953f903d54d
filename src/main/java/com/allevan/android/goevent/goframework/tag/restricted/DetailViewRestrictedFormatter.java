/*
 * Turns a comma-separated tag column into the visible tags of one type for a detail view, keeping
 * only ids that appear in the restricted list.
 */
package com.allevan.android.goevent.goframework.tag.restricted;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.DetailViewTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

import java.util.ArrayList;

public class DetailViewRestrictedFormatter implements DetailViewTagFormatter {

    protected final ArrayList<GOTagManager.Tag> mFinalTags;
    /**
     * Filled from the constructor's excludeTagsIds argument, but used as the list of ids to keep;
     * when it is null no tag is kept.
     */
    protected final int[] mRestrictedTagsIds;
    protected final int mType;

    public DetailViewRestrictedFormatter(int type, int[] excludeTagsIds) {
        mFinalTags = new ArrayList<GOTagManager.Tag>();
        mRestrictedTagsIds = excludeTagsIds;
        mType = type;
    }

    /**
     * Synchronized because calls share and clear mFinalTags, which is itself returned, so a list
     * the caller keeps changes on the next call.
     */
    @Override
    public synchronized ArrayList<GOTagManager.Tag> getTags(Context context, String tags) {

        mFinalTags.clear();
        if (!TextUtils.isEmpty(tags)) {
            GOTagManager tagManager = GOTagManager.from(context);

            int[] tagsId = TagUtils.splitTagColumn(tags);
            for (int tagId : tagsId) {

                if (mRestrictedTagsIds != null) {
                    // The break stops at the first match, so a tag is added once per occurrence in
                    // the tag column, even if its id is listed twice in the restricted array.
                    for (int exclude : mRestrictedTagsIds)
                        if (exclude == tagId) {
                            GOTagManager.Tag tag = tagManager.getTag(mType, tagId);
                            // Unresolved ids and tags without visiblePage are dropped.
                            if (tag != null && tag.visiblePage)
                                mFinalTags.add(tag);
                            break;
                        }
                }
            }
        }

        return mFinalTags;
    }
}
