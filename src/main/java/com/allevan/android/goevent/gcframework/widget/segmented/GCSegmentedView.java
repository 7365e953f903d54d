/*
 * Horizontal bar of equal-width tappable segments that routes clicks to an
 * OnSegmentSelectedListener and can insert itself at the top of a host layout. The listener both
 * builds the segments, through createSegments during inject, and receives selections, so inject
 * needs a listener set first. In a FrameLayout host, the existing children are pushed down by the
 * bar height through top margins, and uninjectFrom resets those margins to zero.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GCSegmentedView extends LinearLayout implements android.view.View.OnClickListener {
	
	public static final String LOG_TAG = "GCSegmentedView";
	
	private OnSegmentSelectedListener listener;
	
	/**
	 * inject calls createSegments to fill the bar through addItem. onSegmentSelected gets the
	 * tapped view and its id, or a null view when the selection comes from selectSegment.
	 */
	public interface OnSegmentSelectedListener {
		void createSegments(GCSegmentedView segmentedView);
		void onSegmentSelected(View view, int id);
	}

	public GCSegmentedView(Context context) {
		this(context, null);
	}

	public GCSegmentedView(Context context, OnSegmentSelectedListener listener) {
		super(context);
		this.listener = listener;
		this.initView();
	}

	private void initView() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.getResources().getDimensionPixelSize(R.dimen.filterbar_height)));
		this.setBackgroundColor(GOColorManager.from(getContext()).getColor("barcontainer_background"));
	}

	public void setOnItemSelectedListener(
			OnSegmentSelectedListener listener) {
		this.listener = listener;
	}
	
	public GCSegmentedViewItem addItem(String text, int id, String description){
		return this.addItem(text, id, description, 0);
	}
	
	/**
	 * The id is also the segment id reported to the listener and the one removeItemById looks up,
	 * so ids should be distinct within the bar. height is applied as top and bottom padding in
	 * pixels, and the shorter overload passes 0.
	 */
	public GCSegmentedViewItem addItem(String text, int id, String description, int height) {
		GCSegmentedViewItem item = new GCSegmentedViewItem(this.getContext());
		item.setText(text.toUpperCase());
		item.setTextColor(GOColorManager.from(getContext()).getColorStateList("barcontainer_text"));
		item.setContentDescription(description);
		item.setId(id);
		item.setOnClickListener(this);
		item.setPadding(0, height, 0, height);
		item.setGravity(Gravity.CENTER);

		// The dimension is already in pixels, so the int overload applies it as a pixel size
		// rather than as scaled sp.
		item.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.text_small_alt));
		
		// Zero width with weight 1 gives each segment an equal share of the bar, so three items
		// each take a third.
		LayoutParams p = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
		p.gravity = Gravity.CENTER;
		this.addView(item, p);

		return item;
	}

	@Override
	public void onClick(View v) {
		if(listener != null){
			this.listener.onSegmentSelected(v, v.getId());
		}
	}
	
	/**
	 * This reports a selection with a null view and clicks nothing, so listeners must handle a
	 * null view.
	 */
	public void selectSegment(int segmentId){
		if(listener != null){
			this.listener.onSegmentSelected(null, segmentId);
		}
	}
	
	/**
	 * Only FrameLayout and LinearLayout hosts are handled. Any other host logs an error and the
	 * bar stays detached.
	 */
	public void inject(View topContent){
		if(topContent instanceof FrameLayout){
			this.injectIntoFrameLayout((FrameLayout)topContent);
		}
		else if(topContent instanceof LinearLayout){
			this.injectIntoLinearLayout((LinearLayout)topContent);
		}
		else{
			Log.e(LOG_TAG, "Unable to add tabbar, wrong type of layout. Should be a LinearLayout or a FrameLayout.");
		}
	}
	
	private void injectIntoFrameLayout(FrameLayout fl){
		// The segments are created first. If the listener adds none, the bar is not inserted and
		// the host is left untouched.
		this.listener.createSegments(this);
		if(this.getChildCount() > 0){
			int barHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.filterbar_height);
			int childCount = fl.getChildCount();
			// Each existing child gets a top margin equal to the bar height so that it starts
			// below the bar, which is added after the loop at the top. The cast assumes the
			// children carry FrameLayout params.
			for(int i = 0; i < childCount; i++){
				View child = fl.getChildAt(i);
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) child.getLayoutParams();
	    		p.topMargin = barHeight;
			}
			fl.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.TOP));
		}
	}
	
	private void injectIntoLinearLayout(LinearLayout ll){
		this.listener.createSegments(this);
		if(this.getChildCount() > 0){
			int barHeight = this.getContext().getResources().getDimensionPixelSize(R.dimen.filterbar_height);
			// Index 0 puts the bar before the existing children, so they flow below it without any
			// margin changes.
			ll.addView(this, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		}
	}
	
	public void uninjectFrom(ViewGroup topContent){
		// The bar is removed first so it is not among the children whose top margins are reset to
		// 0, which undoes the offset set by injectIntoFrameLayout.
		topContent.removeView(this);
		int childCount = topContent.getChildCount();
		for(int i = 0; i < childCount; i++){
			View child = topContent.getChildAt(i);
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) child.getLayoutParams();
			p.topMargin = 0;
		}
	}

	public void clearItems(){
		this.removeAllViews();
	}
	
	public void removeItem(View itemView){
		this.removeView(itemView);
	}
	
	public void removeItemById(int id){
		View itemView = this.findViewById(id);
		this.removeView(itemView);
	}
	
	/**
	 * The whole bar is hidden when no segment is VISIBLE. For example, an empty bar, or one whose
	 * two children are both GONE, ends up GONE.
	 */
	public void updateVisibility(){
		boolean hasVisible = false;
		for(int i = 0; i < this.getChildCount(); i++){
			if(this.getChildAt(i).getVisibility() == View.VISIBLE){
				hasVisible = true;
			}
		}
		
		this.setVisibility(hasVisible ? View.VISIBLE : View.GONE);
	}
}
