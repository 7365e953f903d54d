/*
 * Styles an EditText with a transparent rectangular background outlined in a themed color, and
 * sets its text and hint colors. All three colors are looked up by name through GOColorManager for
 * the field's own context.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GOViewUtils {


    public static final void dressEditText(EditText editText) {
        // A null field is left alone instead of throwing.
        if (editText == null) {
            return;
        }
        GCViewUtils.setBackground(editText, createBorderDrawable(editText.getContext(), GOColorManager.from(editText.getContext()).getColor("button_background_disabled")));

        editText.setTextColor(GOColorManager.from(editText.getContext()).getColor("holo_theme"));
        editText.setHintTextColor(GOColorManager.from(editText.getContext()).getColor("text_hint"));
    }

    /**
     * The transparent fill leaves only the stroke visible, so the field shows as an outline. The
     * stroke width comes from a dimension resource converted to whole pixels.
     */
    private static Drawable createBorderDrawable(Context c, int borderColor) {

        GradientDrawable gradient = new GradientDrawable();
        gradient.setColor(Color.TRANSPARENT);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setStroke(c.getResources().getDimensionPixelSize(R.dimen.edit_text_size), borderColor);

        return gradient;
    }
}
