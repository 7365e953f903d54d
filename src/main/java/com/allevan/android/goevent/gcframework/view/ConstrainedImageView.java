package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A ConstrainedImageView will make sure the image respects its ratio
 * and will be no taller than two thirds of the screen width
 *
 */
public class ConstrainedImageView extends ImageView {


    private int screenWidth;
    private int minWidth;
    private int maxHeight;

    public ConstrainedImageView(final Context context) {
        super(context);
        this.initDimensions();
    }


    public ConstrainedImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initDimensions();
    }


    public ConstrainedImageView(final Context context, final AttributeSet attrs,
                                final int defStyle) {
        super(context, attrs, defStyle);
        this.initDimensions();
    }


    /**
     * Limits come from the visible window frame read at construction; if that width is zero, both
     * limits are zero and onMeasure falls back to default measuring.
     */
    private void initDimensions() {
        final Rect r = new Rect();

        this.getWindowVisibleDisplayFrame(r);
        this.screenWidth = r.width();

        this.minWidth = this.screenWidth / 4;
        // With a 1080 px wide frame this gives a minimum width of 270 and a maximum height of 720.
        this.maxHeight = this.screenWidth * 2 / 3;
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (this.getDrawable() == null || this.maxHeight == 0 || this.minWidth == 0
                || this.getDrawable().getIntrinsicWidth() < 0
                || this.getDrawable().getIntrinsicHeight() < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {

            // A negative intrinsic size, reported by drawables without one, falls back to default
            // measuring above.
            final int pictWidth = this.getDrawable().getIntrinsicWidth();
            final int pictHeight = this.getDrawable().getIntrinsicHeight();

            // Calculate the ideal width first

            float factor = pictWidth < 480 ? 1 : (float) this.screenWidth / pictWidth;

            // Check if the height fits
            final int imageHeight = Math.round(factor * pictHeight);
            if (imageHeight > this.maxHeight) {
                // Shrinks both sides by the same ratio, e.g. a 1080 px frame with a 1600x1200
                // picture gives factor 0.675 and height 810, reduced to 720 with width 960.
                factor = factor * this.maxHeight / imageHeight;
            }

            final int imageWidth = Math.round(factor * pictWidth);
            // Height is recomputed from the final factor instead of reusing the limit, so rounding
            // stays consistent with the width.
            final int imageHeightFinal = Math.round(factor * pictHeight);

            super.onMeasure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(imageHeightFinal, MeasureSpec.EXACTLY));
        }
    }

}
