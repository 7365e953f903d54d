/*
 * Draws a horizontal row of bullet characters as a page indicator, with the selected dot in one
 * color and the rest in another. Set both colors before setDotsCount, since it colors the dots as
 * it builds them. setCurrentDotIndex then moves the highlight by recoloring the old dot and the
 * new one.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DotPageIndicatorView extends LinearLayout {

	private TextView[] dots;
	private int currentDotIndex;
	private int currentDotColor;
	private int dotsColor;
	
	public DotPageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	public void setDotsCount(int count) {
		removeAllViews();

		// With zero or one page no dots are added.
		if (count > 1) {
			dots = new TextView[count];
			// The previous index may not exist in the new set of dots
			currentDotIndex = 0;

			for (int i = 0; i < count; i++) {
				dots[i] = new TextView(getContext());
				dots[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dots[i].setPadding(5, 0, 5, 0);
				dots[i].setText(Html.fromHtml("&#8226;"));
				dots[i].setTextSize(30f);

				if(i == 0) {
					// Called with index 0 while currentDotIndex is also 0, so it only colors dot 0
					// with currentDotColor, as the next line does too.
					setCurrentDotIndex(i);
					dots[i].setTextColor(currentDotColor);
				} else
					dots[i].setTextColor(dotsColor);

				addView(dots[i]);
			}
		}
	}
	
	public void setCurrentDotColor(int color) {
		currentDotColor = color;
	}
	
	public void setDotsColor(int color) {
		dotsColor = color;
	}
	
	public void setCurrentDotIndex(int position) {
		// Positions at or beyond the dot count are ignored; with 3 dots, position 3 changes
		// nothing.
		if (dots != null && position < dots.length) {
			dots[currentDotIndex].setTextColor(dotsColor);
			currentDotIndex = position;
			dots[currentDotIndex].setTextColor(currentDotColor);
		}
	}
}
