/*
 * A single segment of the bar: a LinearLayout that wraps one text view, with a pressed-state
 * background and, when selected, an underline drawn beneath the text. The text setters forward to
 * the inner view. setSelected passes selection down so the color state list and the bold typeface
 * follow it, and onDraw reads the same selected flag to draw the line.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GCSegmentedViewItem extends LinearLayout {
	
	private Paint selectorPaint;
	private AppCompatTextView textView;

	public GCSegmentedViewItem(Context context) {
		super(context);
		// The paint is built once here and reused by every onDraw, and its stroke width sets the
		// underline thickness.
		this.selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.selectorPaint.setColor(GOColorManager.from(getContext()).getColor("barcontainer_selector"));
		this.selectorPaint.setStrokeWidth(this.getResources().getDimensionPixelSize(R.dimen.selector_bar_width));
		this.selectorPaint.setStyle(Style.STROKE);

		// LinearLayout skips onDraw by default, so clearing this flag is what lets the selector
		// line appear.
		this.setWillNotDraw(false);
        this.textView = new AppCompatTextView(this.getContext());
        this.textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.textView.setGravity(Gravity.CENTER);
        this.addView(this.textView);
	    this.setBackgroundDrawable(GOColorManager.from(getContext()).getStateListColorDrawable("barcontainer_background", "barcontainer_background_pressed"));
	}

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        this.textView.setSelected(isSelected);
        // Typeface.create keeps the current font family while switching the style, and the style
        // argument lets the view fake bold if the face lacks a bold variant.
        this.textView.setTypeface(Typeface.create(this.textView.getTypeface(), isSelected ? Typeface.BOLD : Typeface.NORMAL), isSelected ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setTextColor(ColorStateList colorStateList) {
        this.textView.setTextColor(colorStateList);
    }

    /**
     * Int sizes are taken as raw pixels, while float sizes go through the one-argument form in
     * scaled sp units.
     */
    public void setTextSize(int textSize) {
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void setTextSize(float textSize) {
        this.textView.setTextSize(textSize);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(this.isSelected()){
			int margin = getResources().getDimensionPixelSize(R.dimen.selector_bar_bottom_margin);
			// The line spans only the text width. For example, a 300px item with 120px text gives
			// side 90, so the line runs from x 90 to 210, placed margin pixels above the bottom
			// edge.
			int side = (this.getWidth() - this.textView.getWidth()) / 2;
			canvas.drawLine(side, (this.getHeight() - margin), (this.getWidth() - side), (this.getHeight() - margin), this.selectorPaint);
		}
	}
}
