/*
 * Prefixes text with a glyph from a bundled icon font and loads font resources with a null
 * fallback. The typeface and its span are cached in static fields, so the asset is read once per
 * process.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.FontRes;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;

public class GOFontHelper {

    public static final int ICON_CLOCK = 1;
    public static final int ICON_LOCATE = 2;

    private static Typeface iconTypeface;
    private static CustomTypefaceSpan iconSpan;

    private static Typeface getIconTypeface(Context context) {
        if(iconTypeface == null) {
            String icon_font_path = "GOIcons.otf";
            iconTypeface =  Typeface.createFromAsset(context.getAssets(), icon_font_path);
        }
        return iconTypeface;
    }

    /**
     * A single span instance is shared by every string this helper builds.
     */
    private static CustomTypefaceSpan getIconSpan(Context context) {
        if(iconSpan == null) {
            iconSpan = new CustomTypefaceSpan("GCIcons", getIconTypeface(context));
        }
        return iconSpan;
    }

    /**
     * Mutates the caller's builder. For example, "10:00" with ICON_CLOCK becomes "C 10:00", and
     * only index 0 gets the icon font. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. An empty
     * builder returns null and is left untouched.
     */
    public static SpannableString getSpannableStringWithIcon(Context context, int whichIcon, StringBuilder builder) {
        if (builder.length() == 0)
            return null;

        builder.insert(0, getIconLetter(whichIcon));
        builder.insert(1, " ");
        SpannableString spanString = new SpannableString(builder);
        spanString.setSpan(getIconSpan(context), 0, 1, 33);
        return spanString;
    }

    @Nullable
    public static Typeface getResourceFont(Context context, @FontRes int resId) {
        try {
            return ResourcesCompat.getFont(context, resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps each icon constant to the letter whose glyph in the icon font draws that icon.
     */
    private static String getIconLetter(int iconIndex) {
        switch (iconIndex) {
            case ICON_CLOCK:
                return "C";
            case ICON_LOCATE:
                return "L";
        }
        return null;
    }
}
