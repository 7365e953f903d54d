/*
 * A clickable, weighted cell that shows one line of bold text with an icon on its right, for use
 * in a row of filter buttons. The private constructor builds the text view, resolves colors by
 * name through GOColorManager, and then applies one of two pressed styles. In TEXT mode only the
 * text color changes when pressed, over a transparent background. In BACKGROUND mode the
 * background colors swap and the text color stays fixed. setText only updates the label.
 */
package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.util.GOFontHelper;

public class GOFilterPickerButton extends FrameLayout {

    /**
     * Creating the view in a field initializer with getContext() works because Java runs field
     * initializers after the super constructor, so the context is already set.
     */
    private AppCompatTextView textView = new AppCompatTextView(getContext());

    private int textColor;
    /**
     * Derived from textColor through GOColorManager.colorAsPressed unless a pressed text color
     * name is given. Both public constructors pass null for that name, so they always derive it.
     */
    private int pressedTextColor;
    /**
     * Kept by name so that setPressedMode can build the background drawable later. It is null when
     * the text-only constructor is used.
     */
    private String backgroundColorName;
    private String pressedBackgroundColorName;

    public enum PressedMode {
        TEXT, BACKGROUND
    }

    /**
     * Text-only button: there are no background colors, and pressed feedback comes only from the
     * text color.
     */
    public GOFilterPickerButton(Context context, String textColorName) {
        this(context, textColorName, null, null, null, PressedMode.TEXT);
    }

    /**
     * Background button: pressed feedback comes from switching between the two named background
     * colors.
     */
    public GOFilterPickerButton(Context context, String textColorName, String backgroundColorName, String pressedBackgroundColorName) {
        this(context, textColorName, null, backgroundColorName, pressedBackgroundColorName, PressedMode.BACKGROUND);
    }

    private GOFilterPickerButton(Context context, String textColorName, String pressedTextColorName,
                                 String backgroundColorName, String pressedBackgroundColorName, PressedMode pressedMode) {
        super(context);

        /* Set text view */

        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        textViewParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textViewParams);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(GOFontHelper.getResourceFont(context, R.font.app_font), Typeface.BOLD);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
        // Sets a 4 dp gap between the text and its right icon, converted to pixels with the screen
        // density; at density 2.0 this gives 8 px.
        textView.setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));

        /* Set layout */

        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        // Width 0 with weight 1 lets sibling buttons in a LinearLayout share the row width
        // equally.
        frameLayoutParams.weight = 1;
        setLayoutParams(frameLayoutParams);
        setClickable(true);

        /* Others */

        addView(textView);

        /* Set colors */

        GOColorManager goColorManager = GOColorManager.from(getContext());

        textColor = goColorManager.getColor(textColorName);

        if (pressedTextColorName == null) {
            pressedTextColor = goColorManager.colorAsPressed(textColor);
        } else {
            pressedTextColor = goColorManager.getColor(pressedTextColorName);
        }

        this.backgroundColorName = backgroundColorName;
        this.pressedBackgroundColorName = pressedBackgroundColorName;

        // The right icon is built from the same color name as the text, so it matches the label.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, new AutoColorDrawableAutoPressed(getContext(), "filterpicker_button_righticon", textColorName), null);

        // Must run last, because it reads textColor, pressedTextColor and both background names
        // set above.
        setPressedMode(pressedMode);
    }

    /**
     * Can be called again later to switch styles. On a button built with the text-only
     * constructor, BACKGROUND mode passes two null background names.
     */
    public void setPressedMode(PressedMode pressedMode) {

        if (pressedMode == PressedMode.TEXT) {
            // The text switches between its normal and pressed colors, while the background stays
            // transparent in both states.
            textView.setTextColor(GOColorManager.from(getContext()).getColorStateList(textColor, pressedTextColor, pressedTextColor));
            GCViewUtils.setBackground(this, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "transparent"));

        } else if (pressedMode == PressedMode.BACKGROUND) {
            GCViewUtils.setBackground(this, GOColorManager.from(getContext()).getStateListColorDrawable(backgroundColorName, pressedBackgroundColorName));
            // Sets a plain color, so in this mode the text no longer reacts to presses.
            textView.setTextColor(textColor);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
