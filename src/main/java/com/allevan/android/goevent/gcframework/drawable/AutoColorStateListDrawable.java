/*
 * StateListDrawable that, on top of switching child drawables, applies a SRC_ATOP color filter
 * while enabled and pressed, and a second filter in every other state. Filters come from
 * GOColorManager by name and are cached in a private static map, separate from
 * AutoColorDrawable's. With the two-argument constructor the normal name is null, so other states
 * normally get no tint.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

import java.util.HashMap;

public class AutoColorStateListDrawable extends StateListDrawable
{
    private static HashMap<String, ColorFilter> colorFilters = new HashMap<String, ColorFilter>();
    
    private String pressedColorName;
    private String normalColorName;
    
    private static void buildColorFilter(Context context, String colorName)
    {
        if (colorFilters.get(colorName) == null)
            colorFilters.put(colorName, new PorterDuffColorFilter(GOColorManager.from(context).getColor(colorName), Mode.SRC_ATOP));
    }
    
    public AutoColorStateListDrawable(Context context, String pressedColorName)
    {
        this(context, pressedColorName, null);
    }
    
    public AutoColorStateListDrawable(Context context, String pressedColorName, String normalColorName)
    {
        // filter for pressed
        
        this.pressedColorName = pressedColorName;
        
        // The pressed filter is always built; the normal one only when a name is given.
        buildColorFilter(context, pressedColorName);
        
        // filter for normal
        
        this.normalColorName = normalColorName;
        
        if (normalColorName != null)
            buildColorFilter(context, normalColorName);
    }
    

    @Override
    protected boolean onStateChange(int[] states)
    {
        // The parent selects the child drawable first, and its return value is reported rather
        // than the filter change.
        boolean result = super.onStateChange(states);
        
        if (StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, states))
            setColorFilter(colorFilters.get(pressedColorName));
        else
            setColorFilter(colorFilters.get(normalColorName));
        
        return result;
    }
}
