package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;

/**
 * Horizontal bar whose items sit between equal-weight spacers, so with n items there are n+1
 * spacers and the free width is split evenly among them.
 */
public class GCActionzone extends LinearLayout implements View.OnClickListener {

	public static interface OnActionzoneItemSelectionListener {
		public void onActionzoneItemSelected(View view, int id);
	}
	
	private OnActionzoneItemSelectionListener listener;
	
	public GCActionzone(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Flexible spacers around the items spread them evenly
		addFlexibleSpacer(context);
	}
	
	public void setActionzoneItemSelectionListener(OnActionzoneItemSelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Zero width with weight 1 makes every spacer take the same share of the leftover space.
	 */
	private void addFlexibleSpacer(Context context) {
		View spacer = new View(context);
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		addView(spacer, params);
	}
	
	/**
	 * Add an item to the actionzone
	 * @param imageKey design image key for the item
	 * @param itemId identifier for the item, will be set as the id of the view
	 * @param description content description of the item
	 * @return the view corresponding to the item
	 */
	
	public ImageView addItem(String imageKey, int itemId, String description) {
		return addItem(imageKey, itemId, description, 0);
	}
	
	public ImageView addItem(String imageKey, int itemId, String description, int verticalPadding) {
		ImageView item = new ImageView(getContext());
		// Drawable colored from the "rightmenu_actionszone_button" key, with a pressed state.
		item.setImageDrawable(new AutoColorDrawableAutoPressed(getContext(), imageKey, "rightmenu_actionszone_button"));
		item.setScaleType(ImageView.ScaleType.CENTER);
		item.setContentDescription(description);
		item.setId(itemId);
		item.setOnClickListener(this);
		item.setPadding(0, verticalPadding, 0, verticalPadding);
		
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView(item, params);
		
		// Spacer after each item
		addFlexibleSpacer(getContext());
		
		return item;
	}
	
	/**
	 * The given view keeps its own drawable; its id and click listener are overwritten.
	 */
	public View addCustomItem(View item, int itemId, String description) {
		item.setContentDescription(description);
		item.setId(itemId);
		item.setOnClickListener(this);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		addView(item, params);
		
		// Spacer after each item
		addFlexibleSpacer(getContext());
		
		return item;
	}

	/**
	 * The view id passed is the itemId given when the item was added.
	 */
	@Override
	public void onClick(View view) {
		if (listener != null)
			listener.onActionzoneItemSelected(view, view.getId());
	}
	
}
