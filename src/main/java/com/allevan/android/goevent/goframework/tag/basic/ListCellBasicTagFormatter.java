/*
 * Gives a list row the color of its first known tag, reading the tag ids and the tag type from the
 * row's cursor and looking each id up in the GOTagManager for the context.
 */
package com.allevan.android.goevent.goframework.tag.basic;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.tag.ListCellTagFormatter;
import com.allevan.android.goevent.goframework.tag.TagUtils;

public class ListCellBasicTagFormatter implements ListCellTagFormatter {

    @Override
    public int getTagColorForCurrentItem(Context context, Cursor c) {
        String tags = GCCursor.getString(c, "Tags");
        int tagType = GCCursor.getInt(c, "TagType");
        int[] tagIds = TagUtils.splitTagColumn(tags);
        GOTagManager.Tag tag;
        // Ids are tried in column order, so an id the manager cannot resolve is skipped and the
        // next one decides; a null split result or no resolvable id ends in 0.
        if (tagIds != null) {
            for (int tagId : tagIds) {
                tag = GOTagManager.from(context).getTag(tagType, tagId);
                if (tag != null)
                    return tag.color;
            }
        }
        return 0;
    }
}
