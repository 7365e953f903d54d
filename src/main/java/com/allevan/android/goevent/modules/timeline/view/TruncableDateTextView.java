/*
 * Shows a date range and, once the laid-out text is ellipsized, drops everything from the first "
 * - " on, so only the start part shows. onTextChanged records the latest text, and after each
 * layout onLayout checks the last line for an ellipsis.
 */
package com.allevan.android.goevent.modules.timeline.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

public class TruncableDateTextView extends AppCompatTextView
{

    private CharSequence text;

    public TruncableDateTextView(Context context)
    {
        super(context);
    }

    public TruncableDateTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TruncableDateTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (isEllipsized())
        {
            // For example, "10:00 - 11:30" becomes "10:00"; the setText passes through
            // onTextChanged and triggers a new layout, which checks again.
            String[] s = text.toString().split(" - ");
            setText(s[0]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        this.text = text;
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    private boolean isEllipsized()
    {
        final Layout layout = getLayout();
        return layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

}
