/*
 * Bitmap drawable that darkens while enabled and pressed by scaling red, green and blue to 60% and
 * leaving alpha unchanged, and draws unfiltered in every other state. A single static filter is
 * shared by all instances.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

public class AutoDarkenDrawable extends BitmapDrawable
{
    private static final ColorFilter darkenFilter = createDarkenFilter();
    
    private static ColorFilter createDarkenFilter()
    {
        ColorMatrix matrix = new ColorMatrix();
        
        // For example, a pixel of (200, 100, 50, alpha 255) becomes (120, 60, 30, alpha 255).
        matrix.setScale(0.6f, 0.6f, 0.6f, 1f);
        
        return new ColorMatrixColorFilter(matrix);
    }

    public AutoDarkenDrawable(Resources res, int id)
    {
        // The resource is resolved with Resources.getDrawable; a result that is not a bitmap leads
        // to a null bitmap through the next constructor.
        this(res, res.getDrawable(id));
    }
    
    public AutoDarkenDrawable(Resources res, Drawable drawable)
    {
        this(res, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null);
    }
    
    public AutoDarkenDrawable(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);
    }
    
    @Override
    protected boolean onStateChange(int[] states)
    {
        // A null filter removes the darkening as soon as the pressed state ends.
        setColorFilter(StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, states) ? darkenFilter : null);
        
        invalidateSelf();
        
        return true;
    }

    @Override
    public boolean isStateful()
    {
        return true;
    }
}
