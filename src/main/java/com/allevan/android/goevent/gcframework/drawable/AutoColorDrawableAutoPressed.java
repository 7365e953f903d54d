/*
 * Variant of AutoColorDrawable that tints with one named color. It uses SRC_IN, so the color
 * replaces the bitmap's pixels while keeping their alpha. The pressed tint comes from the same
 * name through GOColorManager.colorNameAsPressedColor and is cached in its own static map, while
 * the normal filter goes into the parent's shared map.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.HashMap;

public class AutoColorDrawableAutoPressed extends AutoColorDrawable
{
    protected static HashMap<String, ColorFilter> sColorFilterPressed = new HashMap<>();

    protected static void buildColorFilterPressed(Context context, String colorName, Mode colorMode)
    {
        if(sColorFilterPressed.get(colorName) == null)
        {
            sColorFilterPressed.put(colorName, new PorterDuffColorFilter(GOColorManager.from(context).colorNameAsPressedColor(colorName), colorMode));
        }
    }
    
    public AutoColorDrawableAutoPressed(Context context, String drawableName, String normalColorName)
    {
        // The design drawable must be a BitmapDrawable for this cast to succeed.
        super(context.getResources(), ((BitmapDrawable) GOImageManager.from(context).getDesignDrawable(drawableName)).getBitmap());

        if(normalColorName != null)
        {
            mNormalColorName = normalColorName;

            buildColorFilter(context, mNormalColorName, Mode.SRC_IN);
            // Both filters are built from the same name with the same mode, so only the color
            // differs between the normal and pressed states.
            buildColorFilterPressed(context, mNormalColorName, Mode.SRC_IN);
        }
    }
    
    @Override
    protected boolean onStateChange(int[] states)
    {
        // The pressed state uses the derived color; every other state, including disabled, uses
        // the normal filter.
        if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, states)) 
        		setColorFilter(sColorFilterPressed.get(mNormalColorName));
        else if (StateSet.stateSetMatches(DrawableStates.DISABLED_SET, states))
            setColorFilter(sColorFilter.get(mNormalColorName));
        else 
            setColorFilter(sColorFilter.get(mNormalColorName));
		
        invalidateSelf();
        
        return true;
    }
}
