/*
 * Bitmap drawable, loaded by name from GOImageManager, that drops to a set alpha while enabled and
 * pressed and returns to full opacity (255) in every other state. The two-argument constructor
 * uses 127, about half opacity.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class AlphaDrawableAutoPressed extends BitmapDrawable
{
    private int pressedAlpha;
    
    public AlphaDrawableAutoPressed(Context context, String drawableName)
    {
        this(context, drawableName, 127);
    }
    
    public AlphaDrawableAutoPressed(Context context, String drawableName, int pressedAlpha)
    {
        super(context.getResources(), GOImageManager.from(context).getDesignBitmap(drawableName));
        
        this.pressedAlpha = pressedAlpha;
    }
    
    @Override
    protected boolean onStateChange(int[] states)
    {
        if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, states))
            setAlpha(pressedAlpha);
        else
            setAlpha(255);

        invalidateSelf();
        // Requests a redraw and reports a change on every state update.
        return true;
    }
    
    @Override
    public boolean isStateful()
    {
        return true;
    }
}
