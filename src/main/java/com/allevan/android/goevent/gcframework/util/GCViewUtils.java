/*
 * Static view helpers: set a background across API levels, assemble a looping frame animation, and
 * compute a cell width for a horizontally scrolling grid.
 */
package com.allevan.android.goevent.gcframework.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class GCViewUtils {

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // Below Jelly Bean only the deprecated setter exists, so the SDK level picks the call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Every frame gets the same interval; the animation loops but is not started here.
     */
    public static final AnimationDrawable getAnimationDrawable(Drawable[] drawable, int interval) {
        AnimationDrawable backgroundAnimation = new AnimationDrawable();
        for (Drawable drawableFrame : drawable)
            backgroundAnimation.addFrame(drawableFrame, interval);
        backgroundAnimation.setOneShot(false);
        return backgroundAnimation;
    }

    /**
     * Returns cellWidth unchanged when screenWidth is 0 or less. When screenWidth cells are
     * narrower than the content, it returns content/screenWidth if extending, else cell plus both
     * margins. Otherwise it fits a half-column more: for content 1000, cell 150, margin 10,
     * 1000/170 gives 5 columns, 5.5*170=935 fits, so the width is floor(1000/5.5)=181; for cell
     * 190, margin 0, 5.5*190=1045 overflows, 4.5 is used, and the width is 222.
     */
    public static final int computeFixedCellWidthForScrollingView(int screenWidth, int contentWidth,
                                                                  int cellWidth, int margin, boolean extendToFullWidth) {
        int cellInnerWidth = cellWidth;
        if (screenWidth > 0) {
            if (screenWidth * cellInnerWidth < contentWidth) {
                if (extendToFullWidth) {
                    cellInnerWidth = contentWidth / screenWidth;
                } else {
                    cellInnerWidth += (2 * margin);
                }
            } else {
                // Calculate my new cell width forcing images to have more horizontal space
                float columnSpace = contentWidth / (cellInnerWidth + (2 * margin));
                float activeColumnSpace = columnSpace + 0.5f;
                if (activeColumnSpace * (cellInnerWidth + (2 * margin)) > (float) contentWidth)
                    activeColumnSpace -= 1f;
                cellInnerWidth = (int) Math.floor((float) contentWidth / activeColumnSpace);
            }
        }
        return cellInnerWidth;
    }
}
