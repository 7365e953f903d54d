/*
 * Tints the text paint each time the view draws. An inactive view gets the disabled filter, an
 * active pressed view gets the pressed filter, and any other state draws unfiltered. Callers set
 * the filters, and activate switches the mode, sets clickability and forces a redraw.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * An AutoColorTextView applies a disabled or pressed colorFilter to the text paint when the
 * active property is false or when the view is in pressed state
 *
 */
public class AutoColorTextView extends AppCompatTextView {

    private ColorFilter pressedColorFilter;
    private ColorFilter disabledColorFilter;
    /**
     * Starts active, so the text draws without a filter until activate(false) is called.
     */
    private boolean active = true;

    public AutoColorTextView(Context context) {
        super(context);
    }

    public AutoColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPressedColorFilter(ColorFilter colorFilter) {
        this.pressedColorFilter = colorFilter;
    }

    public void setDisabledColorFilter(ColorFilter colorFilter) {
        this.disabledColorFilter = colorFilter;
    }

    public void activate(boolean active) {
        this.active = active;
        // An inactive view is also made non-clickable, along with drawing the disabled filter.
        setClickable(this.active);
        // The filter is only chosen in onDraw, so without this the previous color would stay until
        // some other redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorFilter colorFilter;
        if (active) {
            colorFilter = isPressed() ? pressedColorFilter : null;
        } else {
            colorFilter = disabledColorFilter;
        }

        // Set on every draw, so a null value clears a filter left on the paint from an earlier
        // draw.
        getPaint().setColorFilter(colorFilter);
        super.onDraw(canvas);
    }

}
