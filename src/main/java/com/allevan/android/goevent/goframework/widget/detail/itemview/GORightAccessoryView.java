/*
 * A vertical stack of two text lines, each inflated from the same line layout, colored from the
 * list-cell text colors, and hidden whenever its text is empty.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GORightAccessoryView extends LinearLayout {

    private TextView line1TextView;
    private TextView line2TextView;

    public GORightAccessoryView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with attachToRoot false so the line keeps this layout's params when added. The
        // color list is built from the normal name plus the pressed name given twice.
        line1TextView = (TextView) inflater.inflate(R.layout.right_accessory_line, this, false);
        line1TextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed", "list_cell_text_pressed"));
        addView(line1TextView);

        line2TextView = (TextView) inflater.inflate(R.layout.right_accessory_line, this, false);
        line2TextView.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed", "list_cell_text_pressed"));
        addView(line2TextView);
    }

    public void setLine1(String text) {
        line1TextView.setText(text);
        line1TextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setLine2(String text) {
        line2TextView.setText(text);
        line2TextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }
}
