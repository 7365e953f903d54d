/*
 * Binds a generic detail item into a list cell: title, up to two subtitles with their line counts,
 * a tag-bar color, and either an image or a hidden image area.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.detail.item.GOItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOItemView extends GOListViewCell implements ItemView {

    public GOItemView(Context context) {
        super(context);
    }

    @Override
    public void prepareItemView() {
        // nothing
    }

    @Override
    public void setObject(Item object) {
        // Throws ClassCastException if the row is bound to any other item type.
        GOItem item = (GOItem)object;

        // title
        setTitle(item.title);

        // subtitle
        if ( item.hasSubtitle() ) {
            setSubtitle(item.getSubtitle());
        } else {
            // Passing null clears text left over from a previously bound item when this view is
            // reused.
            setSubtitle(null);
        }
        setSubtitleLineCount(item.getSubtitleLineCount());

        // subtitle2
        if (item.hasSubtitle2()) {
            setSubtitle2(item.getSubtitle2());
        } else {
            setSubtitle2(null);
        }
        setSubtitle2LineCount(item.getSubtitle2LineCount());

        // tag color
        setTagBarColor(item.tagColor);

        // image
        if ( !item.hideImage ) {
            // A direct URL takes priority, with the default resource id used only in that case.
            // Otherwise a thumbnail is requested by object type, id and photo suffix.
            if (item.imageUrl != null) {
                GOImageManager.from(getContext()).setImageWithParams(item.imageUrl, getImageView(), null, item.defaultImageResId);
            } else {
                GOImageManager.from(getContext()).setThumbnailImage(getImageView(), item.objectType, item.objectId, item.photoSuffix);
            }

        } else {
            hideImageView();
        }
    }
}
