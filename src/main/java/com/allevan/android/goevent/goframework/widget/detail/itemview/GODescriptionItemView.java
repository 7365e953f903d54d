/*
 * Renders a text item's HTML as a link-capable row and reports link taps. prepareItemView applies
 * theme text and link colors and installs a shared movement method. setObject converts the item's
 * text with Html.fromHtml. The nested movement method maps a finger-up touch to a character
 * offset, sends a metric for the first URL span there, then lets standard link handling continue.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.itemview.ItemViewPositionable;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import greendroid.widget.item.Item;
import greendroid.widget.item.TextItem;

public class GODescriptionItemView extends AppCompatTextView implements ItemViewPositionable {

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GODescriptionItemView(Context context) {
        this(context, null);
    }

    public GODescriptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GODescriptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // endregion Constructor

    // **********************************************************************************************
    // region ItemView
    // **********************************************************************************************

    @Override
    public void prepareItemView() {
        setTextColor(GOColorManager.from(getContext()).getColor("text"));
        setLinkTextColor(GOColorManager.from(getContext()).getColor("text_link"));
        // setMovementMethod turns focusable, clickable and long-clickable on. The three calls
        // after it must stay after it to switch those back off.
        setMovementMethod(MetricsLinkMovementMethod.getInstance());
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
    }

    @Override
    public void setObject(Item object) {
        // Any object that is not a TextItem, null included, renders as empty text.
        String text = "";
        if (object instanceof TextItem) {
            text = ((TextItem) object).text;
        }
        // Catches a null text field from the item, so Html.fromHtml always receives a string.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        setText(Html.fromHtml(text));
    }

    // endregion ItemView

    // **********************************************************************************************
    // region ItemViewPositionable
    // **********************************************************************************************

    @Override
    public void setPosition(int position) {
        // The position argument is not read. Every row gets the same state-list background, built
        // from the transparent and pressed-cell colors.
        Drawable selector = GOColorManager.from(getContext())
                .getStateListColorDrawable("transparent", "list_cell_pressed", "list_cell_pressed");
        GCViewUtils.setBackground(this, selector);
    }

    // endregion ItemViewPositionable

    // **********************************************************************************************
    // region MetricsLinkMovementMethod
    // **********************************************************************************************

    public static class MetricsLinkMovementMethod extends LinkMovementMethod {

        static MetricsLinkMovementMethod instance;

        /**
         * Creates one shared instance on the first call and returns it to every later caller.
         */
        public static MetricsLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new MetricsLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only finger-up events are inspected. Every event, this one included, still reaches
            // LinkMovementMethod afterwards.
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to layout coordinates by removing
                // padding and then adding scroll. Example: x 50 with 10 left padding and scroll 0
                // gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // This is the character offset nearest the point on that line. The span lookup
                // below uses a zero-length range at this offset.
                int off = layout.getOffsetForHorizontal(line, x);

                URLSpan[] urlSpans = buffer.getSpans(off, off, URLSpan.class);

                // When several spans cover the offset, only the first is reported. A span with an
                // empty URL sends nothing.
                if (urlSpans.length != 0) {
                    String url = urlSpans[0].getURL();
                    if (!TextUtils.isEmpty(url)) {
                        GOMetricsManager.sendMetricsForUrlClicked(widget.getContext(), url);
                    }
                }
            }

            // The base class opens the tapped link and handles the other touch phases.
            return super.onTouchEvent(widget, buffer, event);
        }

    }

    // endregion MetricsLinkMovementMethod

}
