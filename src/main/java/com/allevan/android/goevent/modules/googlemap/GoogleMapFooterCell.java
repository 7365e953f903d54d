/*
 * A map footer list cell that shows either a photo or a tag image. It starts in Photo mode at the
 * MapFooter size; switching to Tag mode gives the image view a square border background, and Photo
 * mode clears it.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellAccessorized;

public class GoogleMapFooterCell extends GOListViewCellAccessorized {

    public enum ImageMode {
        Photo, Tag
    }

    protected ImageMode mImageMode;

    public GoogleMapFooterCell(Context context) {
        super(context);
        setSize(GOListViewCell.CellSize.MapFooter);
        // Photo mode means no border until setImageMode chooses Tag.
        mImageMode = ImageMode.Photo;
    }

    public void setImageMode(ImageMode imageMode) {
        mImageMode = imageMode;
        // Re-applies the background at once, so a mode change shows without waiting for the next
        // layout update.
        updateImageViewVisibilityAndSize();
    }

    @Override
    protected void updateImageViewVisibilityAndSize() {
        // The superclass runs first, so the border is set on the image view as it stands after the
        // superclass's update; the null check covers a cell without an image view.
        super.updateImageViewVisibilityAndSize();
        if (mImageView != null) {
            if (mImageMode == ImageMode.Tag) {
                final Drawable tagBorder = getResources().getDrawable(R.drawable.square_border_shape);
                mImageView.setBackgroundDrawable(tagBorder);
            } else {
                mImageView.setBackgroundDrawable(null);
            }
        }
    }
}
