/*
 * A date cell that shows an upper-cased month-day and weekday, styled from colour keys, and draws
 * a selector bar near its bottom when selected. setSelected stores the flag and requests a redraw.
 * onDraw then paints the bar with the stroke paint built in the constructor. setEnabled changes
 * clickability and the enabled state of the texts, which picks their disabled colour.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;

public class GODatePickerCell extends LinearLayout {

	private Paint selectorPaint;

	private TextView monthDayView;
	private TextView weekDayView;

	private boolean selected;

	public GODatePickerCell(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		// The stroke width becomes the bar's thickness when drawLine paints it.
		selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectorPaint.setColor(GOColorManager.from(getContext()).getColor("scheduledatecontainer_selector"));
		selectorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.selector_bar_width));
		selectorPaint.setStyle(Paint.Style.STROKE);

		// Layouts skip onDraw by default, so without this the selector bar would never appear.
		setWillNotDraw(false);

		LayoutInflater.from(context).inflate(R.layout.go_date_picker_cell, this);

		monthDayView = findViewById(R.id.date_cell_month_day);
        monthDayView.setTextColor(
                GOColorManager.from(getContext()).getButtonTextColorStateList(
                        "scheduledatecontainer_text", "scheduledatecontainer_text", "scheduledatecontainer_text_disabled"));

		weekDayView = findViewById(R.id.date_cell_week_day);
        weekDayView.setTextColor(
                GOColorManager.from(getContext()).getButtonTextColorStateList(
                        "scheduledatecontainer_text", "scheduledatecontainer_text", "scheduledatecontainer_text_disabled"));
        
        setBackgroundDrawable(
                GOColorManager.from(getContext()).getStateListColorDrawable(
                        "scheduledatecontainer_background", "scheduledatecontainer_pressed_background", "scheduledatecontainer_background"));
	}

	public void setDateInfo(DateInfo dateInfo){ 
		// Both parts use the context's date formatting, then are upper-cased.
		String monthDay = (GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.MMMdd, dateInfo.date).toUpperCase());
		String weekDay = (GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEE, dateInfo.date).toUpperCase()); 
		
		// Strip a trailing period from the formatted dates.
		if(monthDay.endsWith(".")){
			monthDay = monthDay.substring(0, monthDay.length()-1);
		}
		if(weekDay.endsWith(".")){
			weekDay = weekDay.substring(0, weekDay.length()-1);
		}
		
		monthDayView.setText(monthDay);
		weekDayView.setText(weekDay);
	}

	@Override
	public void setSelected(boolean isSelected) {
		// This field is what onDraw reads. The parent class is not called, so the cell's own
		// selected state stays unchanged; the cell is redrawn to show or hide the bar.
		selected = isSelected;
		invalidate();

		monthDayView.setSelected(isSelected);
		weekDayView.setSelected(isSelected);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// The parent is not called, so the view's own enabled state stays the same; only
		// clickability and the texts' enabled state change.
		setClickable(isEnabled);
		
		monthDayView.setEnabled(isEnabled);
		weekDayView.setEnabled(isEnabled);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(selected) {
			int dimen = getResources().getDimensionPixelSize(R.dimen.selector_bar_bottom_margin);
			// Insets the bar from each side. Example: view width 120, cell width 80 and spacing 10
			// give an inset of (120-80)/2+10 = 30, so the line runs from x 30 to 90.
			int spacing = (getWidth() - getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_width))/2 + getResources().getDimensionPixelSize(R.dimen.datepicker_date_cell_spacing);
			// Drawn dimen pixels above the bottom edge. As a stroke, it spreads half its width on
			// each side of this y.
			canvas.drawLine(spacing, getHeight() - dimen, getWidth() - spacing, getHeight() - dimen, selectorPaint);
		}
	}
}
