/*
 * A horizontal bar of equal-width icon items that sends each item's click to one listener and
 * attaches itself to the bottom of a parent layout. inject first asks the listener to add items
 * through createToolbarOptions, then adds the bar only if it has any children. In a FrameLayout
 * every existing child gets a bottom margin equal to the toolbar height and the bar is pinned to
 * the bottom; in a LinearLayout the bar is simply appended. uninjectFrom removes the bar and
 * resets those margins, and updateVisibility hides the bar and detaches it from a FrameLayout once
 * no child is visible.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class GCToolbar extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Tag for the error logged when inject gets a parent of an unsupported type.
	 */
	public static final String LOG_TAG = GCToolbar.class.getSimpleName();
	
	public static interface OnToolbarItemSelectedListener {
		public void onToolbarItemSelected(View view, int id);
		public void createToolbarOptions(GCToolbar toolbar);
	}
	
	private OnToolbarItemSelectedListener listener;
	
	/**
	 * This constructor sets the listener; the attribute constructor leaves it unset until
	 * setOnItemSelectedListener is called.
	 */
	public GCToolbar(Context context, OnToolbarItemSelectedListener listener) {
		super(context);
		this.listener = listener;
		initStyle();
	}
	
	public GCToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStyle();
	}
	
	private void initStyle() {
		setOrientation(LinearLayout.HORIZONTAL);
		
		setBackgroundColor(GOColorManager.from(getContext())
			.getColor("toolbar_background"));
	}
	
	public void setOnItemSelectedListener(OnToolbarItemSelectedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Add an item to the toolbar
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
		// The design drawable gets its pressed and normal colors from the two named color keys.
		item.setImageDrawable(GOImageManager.from(getContext())
			.getDesignColoredDrawable(imageKey, "toolbar_icon_pressed", "toolbar_icon"));
		item.setScaleType(ImageView.ScaleType.CENTER);
		item.setContentDescription(description);
		item.setId(itemId);
		item.setOnClickListener(this);
		item.setPadding(0, verticalPadding, 0, verticalPadding);
		
		// Zero width with weight 1 gives every item an equal share of the bar's width.
		LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		params.gravity = Gravity.CENTER;
		addView(item, params);
		
		return item;
	}
	
	public View addCustomItem(View item, int itemId, String description) {
		item.setContentDescription(description);
		
		item.setOnClickListener(this);
		
		// Wraps the item in a frame that takes the equal-width slot and centers the item; the
		// itemId goes on this frame.
		FrameLayout button = new FrameLayout(getContext());
		
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		
		button.setId(itemId);
		
		buttonParams.gravity = Gravity.CENTER;
		button.addView(item, buttonParams);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		buttonParams.gravity = Gravity.CENTER;
		
		addView(button, params);
		
		return item;
	}

	@Override
	public void onClick(View view) {
		// Reports the clicked view and its own id; for custom items that view is the wrapped item.
		if (listener != null)
			listener.onToolbarItemSelected(view, view.getId());
	}
	
	public void inject(View view) {
		if (view instanceof FrameLayout) {
			injectIntoFrameLayout((FrameLayout) view);
		}
		else if (view instanceof LinearLayout) {
			injectIntoLinearLayout((LinearLayout) view);
		}
		else {
			Log.e(LOG_TAG, "Unable to add toolbar, wrong type of layout. Should be a LinearLayout or a FrameLayout.");
		}
	}
	
	private void injectIntoFrameLayout(FrameLayout parentLayout) {
		// Items are created through the listener here, before the bar is added, so the listener
		// must already be set.
		listener.createToolbarOptions(this);
		
		// If the listener added nothing, the parent is left untouched.
		if (this.getChildCount() > 0) {
			int toolbarHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
			
			int childrenCount = parentLayout.getChildCount();
			
			// Existing children get a bottom margin so they end above the toolbar instead of under
			// it; children added later get no margin.
			for (int i = 0; i < childrenCount; ++i) {
				FrameLayout.LayoutParams params =
					(FrameLayout.LayoutParams) parentLayout.getChildAt(i).getLayoutParams();
				
				params.bottomMargin = toolbarHeight;
			}
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				toolbarHeight,
				Gravity.BOTTOM);
			
			parentLayout.addView(this, params);
		}
	}
	
	private void injectIntoLinearLayout(LinearLayout parentLayout) {
		listener.createToolbarOptions(this);
		
		if (this.getChildCount() > 0) {
			int toolbarHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.toolbar_height);
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				toolbarHeight);
			
			parentLayout.addView(this, params);
		}
	}
	
	public void uninjectFrom(ViewGroup parentLayout) {
		// Removed first, so the loop below touches only the remaining children.
		parentLayout.removeView(this);
		
		int childrenCount = parentLayout.getChildCount();
		
		for (int i = 0; i < childrenCount; ++i) {
			// Margins are reset only for a FrameLayout parent, the only case where inject sets
			// them.
			if (parentLayout instanceof FrameLayout) {
				FrameLayout.LayoutParams params =
					(FrameLayout.LayoutParams) parentLayout.getChildAt(i).getLayoutParams();
				
				params.bottomMargin = 0;
			}
		}
	}
	
	public void clearItems() {
		removeAllViews();
	}
	
	public void removeItem(View view) {
		removeView(view);
	}
	
	public void removeItemById(int id) {
		removeView(findViewById(id));
	}
	
	/**
	 * The separator keeps its own width and has no weight, unlike the items.
	 */
	public void addSeparator() {
		ImageView separator = new ImageView(getContext());
		separator.setImageDrawable(GOImageManager.from(getContext())
			.getDesignDrawable("rightmenu_actionszone_actionsseparator"));
		separator.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(separator, params);
	}

	public void updateVisibility() {
		boolean hasVisibleChildren = false;
		
		// Any one visible child keeps the bar visible.
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			
			if (child.getVisibility() == View.VISIBLE)
				hasVisibleChildren = true;
		}
		
		setVisibility(hasVisibleChildren ? View.VISIBLE : View.GONE);
		
		// Detaching happens only for a FrameLayout parent; in other parents the bar just becomes
		// GONE.
		if (getParent() instanceof FrameLayout && !hasVisibleChildren) {
			uninjectFrom((ViewGroup) getParent());
		}
	}
	
}
