package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Text view that cuts a text running over its maximum number of lines and ends it with an
 * ellipsis, and tells its listeners each time the text switches between cut and whole.
 */
public class EllipsizingTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();

    /**
     * The text as set by the caller; the shown text may be a cut copy of it. No initializer: the
     * TextView constructor already sets it when the layout gives a text.
     */
    private CharSequence fullText;
    /**
     * Whether the shown text is cut. Listeners are told only when this value flips.
     */
    private boolean ellipsized;
    /**
     * Set whenever the text, the line limit or the text size changes, so the text is cut again
     * before the next drawing.
     */
    private boolean stale = true;
    /**
     * Set while this view shows its own cut text, so that the change is not taken as a new text.
     */
    private boolean settingCutText;

    public EllipsizingTextView(Context context) {
        super(context);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener != null) {
            ellipsizeListeners.add(listener);
        }
    }

    public void removeEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.remove(listener);
    }

    public boolean isEllipsized() {
        return ellipsized;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // A new line limit can move where the text is cut.
        stale = true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // A new text size changes the line breaks.
        stale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // This view's own setText also lands here, so only changes from outside replace fullText.
        if (!settingCutText) {
            fullText = text;
            stale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes the line breaks.
        stale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (stale) {
            // The text is cut just before drawing, when the width is known and all pending changes
            // are in.
            cutText();
        }
        super.onDraw(canvas);
    }

    private void cutText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Without a width yet the text can't be measured; it is cut at a later drawing.
        if (width <= 0) {
            return;
        }
        // Cleared only after the width check, so a view with no width yet tries again at the next
        // draw.
        stale = false;

        CharSequence fullText = (this.fullText != null) ? this.fullText : "";
        int maxLines = getMaxLines();
        CharSequence shownText = fullText;
        boolean cut = false;
        // No cut when there is no line limit, i.e. a value that is not positive or is
        // Integer.MAX_VALUE.
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE) {
            // Measures fullText, not the shown text, so a wider view can show more of it again.
            Layout layout = createWorkingLayout(fullText, width);
            if (layout.getLineCount() > maxLines) {
                // Keeps the text of the allowed lines, then drops words until the ellipsis fits.
                String workingText = fullText.subSequence(0, layout.getLineEnd(maxLines - 1)).toString().trim();
                while (createWorkingLayout(workingText + ELLIPSIS, width).getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    if (lastSpace == -1) {
                        // A single word with no space is shortened one character at a time.
                        workingText = workingText.substring(0, Math.max(0, workingText.length() - 1));
                    } else {
                        workingText = workingText.substring(0, lastSpace);
                    }
                    // Stops when nothing is left, so in that case only the ellipsis shows.
                    if (workingText.isEmpty()) {
                        break;
                    }
                }
                shownText = workingText + ELLIPSIS;
                cut = true;
            }
        }

        // setText asks for a new layout and draw. Calling it only when the text differs keeps
        // onDraw from triggering itself forever.
        if (!shownText.toString().equals(getText().toString())) {
            settingCutText = true;
            // The finally keeps a throwing setText from leaving the flag set, which would freeze
            // fullText.
            try {
                setText(shownText);
            } finally {
                settingCutText = false;
            }
        }

        if (cut != ellipsized) {
            ellipsized = cut;
            // A copy, since listeners may remove themselves while being told.
            for (EllipsizeListener listener : new ArrayList<EllipsizeListener>(ellipsizeListeners)) {
                listener.ellipsizeStateChanged(cut);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private Layout createWorkingLayout(CharSequence text, int width) {
        // Uses the view's own paint and line spacing, so the line count matches what is drawn.
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
