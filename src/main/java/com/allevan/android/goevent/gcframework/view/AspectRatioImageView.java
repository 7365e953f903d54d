/*
 * Measures an image view so its height follows the drawable's intrinsic aspect ratio at the width
 * the parent offers. Without a drawable, or when the drawable reports zero intrinsic width, it
 * falls back to the default ImageView measuring.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An AspectRatioImageView will make sure the image respects its ratio
 *
 */
public class AspectRatioImageView extends ImageView {

    public AspectRatioImageView(final Context context) {
        super(context);
    }


    public AspectRatioImageView(final Context context, final AttributeSet attrs){
        super(context, attrs);
    }
        

    public AspectRatioImageView(final Context context, final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Zero intrinsic width is excluded because it is the divisor of the height calculation
        // below.
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
    
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer math truncates the result: for a width of 600 and a 400x300 drawable, the
            // height is 600*300/400 = 450.
            final int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);
        }
    }
}
