/*
 * Bitmap drawable that tints itself with a PorterDuff color filter chosen by state: one for
 * enabled and pressed, one for disabled, and one for every other state. Filters are built from
 * GOColorManager color names and kept in a static map shared by all instances and subclasses, so
 * each name is resolved once per process. A later request for the same name reuses the first
 * filter, even with a different mode. Every constructor that takes a name or a Drawable reduces it
 * to a Bitmap, and a Drawable that is not a BitmapDrawable gives a null bitmap.
 */
package com.allevan.android.goevent.gcframework.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

import java.util.HashMap;

public class AutoColorDrawable extends BitmapDrawable
{
    /**
     * Keyed by color name alone; subclasses add their own entries through buildColorFilter.
     */
    protected static HashMap<String, ColorFilter> sColorFilter = new HashMap<>();

    protected String mNormalColorName;
    protected String mPressedColorName;
    protected String mDisabledColorName;

    protected static void buildColorFilter(Context pContext, String pColorName, Mode pColorMode)
    {
        // An existing entry always wins; it is not rebuilt when the color or the mode differs.
        if(sColorFilter.get(pColorName) == null)
        {
            sColorFilter.put(pColorName, new PorterDuffColorFilter(GOColorManager.from(pContext).getColor(pColorName), pColorMode));
        }
    }
    
    public static ColorFilter getDefaultColorFilter(Context pContext)
    {
        // Builds the SRC_ATOP filter for "autocolor_pressed" lazily; this is the pressed color the
        // shorter constructors use by default.
        if(sColorFilter.get("autocolor_pressed") == null)
            buildColorFilter(pContext, "autocolor_pressed", Mode.SRC_ATOP);

        return sColorFilter.get("autocolor_pressed");
    }
    
    public AutoColorDrawable(Context context, String drawableName)
    {
        // Looks up a design drawable by name and uses the default pressed color; no normal or
        // disabled tint is set.
        this(context, GOImageManager.from(context).getDesignDrawable(drawableName), "autocolor_pressed");
    }
    
    public AutoColorDrawable(Context context, String drawableName, String pressedColorName)
    {
        this(context, GOImageManager.from(context).getDesignDrawable(drawableName), pressedColorName);
    }
    
    public AutoColorDrawable(Context context, String drawableName, String pressedColorName, String normalColorName)
    {
        this(context, GOImageManager.from(context).getDesignDrawable(drawableName), pressedColorName, normalColorName);
    }
    
    public AutoColorDrawable(Context context, String drawableName, String pressedColorName, String normalColorName, String disabledColorName, Mode colorMode)
    {
        this(context, GOImageManager.from(context).getDesignDrawable(drawableName), pressedColorName, normalColorName, disabledColorName, colorMode);
    }
    
    public AutoColorDrawable(Context context, String drawableName, String pressedColorName, String normalColorName, String disabledColorName)
    {
        this(context, GOImageManager.from(context).getDesignDrawable(drawableName), pressedColorName, normalColorName, disabledColorName);
    }
    
    public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName, String normalColorName, String disabledColorName, Mode colorMode)
    {
        // Only BitmapDrawable content is kept; anything else becomes a null bitmap.
        this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName, normalColorName, disabledColorName, colorMode);
    }
    
    public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName, String normalColorName, String disabledColorName)
    {
        this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName, normalColorName, disabledColorName);
    }
    
    public AutoColorDrawable(Context context, Drawable drawable)
    {
        this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, "autocolor_pressed");
    }
    
    public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName)
    {
        this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName);
    }
    
    public AutoColorDrawable(Context context, Drawable drawable, String pressedColorName, String normalColorName)
    {
        this(context, drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null, pressedColorName, normalColorName);
    }
    
    public AutoColorDrawable(Context context, Bitmap bitmap)
    {
        this(context, bitmap, "autocolor_pressed");
    }
    
    public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName)
    {
        this(context, bitmap, pressedColorName, null);
    }
    
    public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName, String normalColorName)
    {
        this(context, bitmap, pressedColorName, normalColorName, null);
    }
    
    public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName, String normalColorName, String disabledColorName)
    {
        // SRC_ATOP paints the color only over the bitmap's opaque pixels, so the icon's shape is
        // kept.
        this(context, bitmap, pressedColorName, normalColorName, disabledColorName, Mode.SRC_ATOP);
    }

    public AutoColorDrawable(Context context, Bitmap bitmap, String pressedColorName, String normalColorName, String disabledColorName, Mode colorMode)
    {
        super(context.getResources(), bitmap);

        mPressedColorName = pressedColorName;
        // The pressed filter is built for every instance, since every constructor chain supplies a
        // pressed name.
        buildColorFilter(context, mPressedColorName, colorMode);

        // A name that is left out keeps its field null; the state lookup then normally finds no
        // filter, and the bitmap draws untinted in that state.
        if(normalColorName != null)
        {
            mNormalColorName = normalColorName;
            buildColorFilter(context, mNormalColorName, colorMode);
        }

        if(disabledColorName != null)
        {
            mDisabledColorName = disabledColorName;
            buildColorFilter(context, mDisabledColorName, colorMode);
        }
    }

    /**
     * Lets subclasses set the bitmap and choose their own filters without building any here.
     */
    protected AutoColorDrawable(Resources res, Bitmap pBitmap)
    {
        super(res, pBitmap);
    }

    @Override
    protected boolean onStateChange(int[] states)
    {
        // Pressed is tested first, then disabled, and any state set matching neither gets the
        // normal filter.
        if(StateSet.stateSetMatches(DrawableStates.ENABLED_PRESSED_STATE_SET, states))
            setColorFilter(sColorFilter.get(mPressedColorName));
        else if (StateSet.stateSetMatches(DrawableStates.DISABLED_SET, states))
            setColorFilter(sColorFilter.get(mDisabledColorName));
        else
            setColorFilter(sColorFilter.get(mNormalColorName));

        // A redraw is requested and true is returned on every change, even when the filter stays
        // the same.
        invalidateSelf();

        return true;
    }

    @Override
    public boolean isStateful()
    {
        // Without this the view would not pass state changes to the drawable, so onStateChange
        // would never run.
        return true;
    }
}
