/*
 * Lays out a RecyclerView's items at fixed rectangles that the adapter supplies, and lets the user
 * scroll freely in both directions. One shared scrollOffset point is moved by the scroll calls and
 * clamped to the content extent. It is then subtracted from each item's rectangle only on the axes
 * where the adapter enables offsetting, so items with offsetting off stay pinned on that axis.
 * Each pass recycles children that have left the viewport, then adds views for positions that have
 * just come into view. While the manager is attached, a handler reruns a refresher every four
 * seconds to keep the whatsOn item current. User horizontal scrolls are reported to a listener,
 * while scrollHorizontallyTo reuses the recycler saved by the last layout pass.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TimelineLayoutManager extends RecyclerView.LayoutManager {

	/**
	 * Receives the absolute horizontal offset after a user-driven horizontal scroll;
	 * scrollHorizontallyTo does not call it.
	 */
	public interface ScrollListenerHorizontally {
		public void onRecyclerViewScrollHorizontally(int scrollOffset);
	}

	private TimelineAdapter adapter;

	// Used to keep track of the current offset of the viewport
	private final Point scrollOffset = new Point(0, 0);

	/**
	 * Content size reported by the adapter, without padding; refreshed on every onLayoutChildren.
	 */
	private int contentWidth = 0;

	private int contentHeight = 0;

	/**
	 * Recomputed on every layout pass: true only when the content is taller (or, below, wider)
	 * than the view, with padding not counted.
	 */
	private boolean verticallyScrollable = true;

	private boolean horizontallyScrollable = true;

	/**
	 * Makes updateTimelineViewDateDisplay run only after the first layout for each adapter;
	 * onAdapterChanged resets it.
	 */
	private boolean dateDisplayUpdated = false;

	// View currently showing the whatsOn item, if attached
	private View whatsOnView;

	// For calling the scroll callback
	private ScrollListenerHorizontally scrollListener;

	// For whatsOnRefresher
	Handler handler = new Handler();

	// For updating whatsOn view
	Runnable whatsOnRefresher = new Runnable() {

		@Override
		public void run() {
			// Attributes are refreshed first so that whatsOnPosition and its rectangle are current
			// for the checks below.
			adapter.updateWhatsOnLayoutAttributes();
			int whatsOnPosition = adapter.whatsOnPosition;

			// -1 means there is no whatsOn item, so nothing is refreshed on this tick.
			if (whatsOnPosition != -1) {
				// This determines whether to update the whatsOn attributes on an
				// existing view or to add a new view
				if (whatsOnView == null
						&& rectsIntersect(adapter.getRect(whatsOnPosition),
								getViewportRect())) {
					// No view is attached, but the item's rectangle now meets the viewport, so a
					// full layout is needed to create the view; otherwise notifying a change
					// rebinds the item.
					requestLayout();
				} else {
					adapter.notifyItemChanged(whatsOnPosition);
				}
			}

			// Reposts itself, so the refresh repeats every four seconds until onDetachedFromWindow
			// removes the callback.
			handler.postDelayed(this, TimeUnit.SECONDS.toMillis(4L));
		};
	};

	public TimelineLayoutManager(TimelineAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		// A zero delay runs the first refresh on the next turn of the message loop rather than
		// inside attach.
		handler.postDelayed(whatsOnRefresher, 0L);
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view,
			RecyclerView.Recycler recycler) {
		// Stops the repeating refresher before detaching so that it no longer touches the adapter
		// or requests layouts.
		handler.removeCallbacks(whatsOnRefresher);
		super.onDetachedFromWindow(view, recycler);
		scrollListener = null;
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.WRAP_CONTENT,
				RecyclerView.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
		super.onAdapterChanged(oldAdapter, newAdapter);
		// Drops the saved recycler so that scrollHorizontallyTo does nothing until the next layout
		// pass supplies a new one.
		recycler = null;
		dateDisplayUpdated = false;
	}

	public void setOnScrollListenerHorizontally(
			ScrollListenerHorizontally scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public boolean canScrollHorizontally() {
		return horizontallyScrollable;
	}

	@Override
	public boolean canScrollVertically() {
		return verticallyScrollable;
	}

	private int getVerticalContentExtent() {
		return contentHeight + getPaddingTop() + getPaddingBottom();
	}

	private int getHorizontalContentExtent() {
		return contentWidth + getPaddingLeft() + getPaddingRight();
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		// Positive dy is capped at the distance left to the bottom, and negative dy at the current
		// offset; e.g. extent 1000, height 400, offset 550, dy 100 gives min(100, 50) = 50.
		int consumedDy = (dy > 0) ?
				Math.min(dy, getVerticalContentExtent() - getHeight() - scrollOffset.y) :
				-Math.min(-dy, scrollOffset.y);

		scrollOffset.offset(0, consumedDy);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = getPosition(child);

			if (adapter.isOffsetEnabledVertically(position)) {
				// Only children whose items allow vertical offsetting move; pinned children keep
				// their position.
				child.offsetTopAndBottom(-consumedDy);
			}
		}

		layoutVisibleChildren(recycler);

		return consumedDy;
	}

	// Scrolls the view to a certain x position without notifying the listener
	public void scrollHorizontallyTo(int horizontalPosition) {
		// recycler is null before the first layout and after an adapter change, and then the call
		// is ignored.
		if (recycler != null) {
			scrollHorizontallyAndNotify(horizontalPosition - scrollOffset.x,
					recycler, false);
		}
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		return scrollHorizontallyAndNotify(dx, recycler, true);
	}

	// Does the actual horizontal scrolling and notifies the scroll listener if requested
	private int scrollHorizontallyAndNotify(int dx, RecyclerView.Recycler recycler,
			boolean callback) {
		// The max(0, ...) keeps a rightward drag from producing a negative result when the content
		// is narrower than the view; e.g. extent 2000, width 800, offset 1100, dx 300 gives
		// min(300, 100) = 100.
		int consumedDx = (dx > 0) ?
				Math.min(dx,
						Math.max(0,
								getHorizontalContentExtent() - getWidth() - scrollOffset.x)) :
				-Math.min(-dx, scrollOffset.x);

		scrollOffset.offset(consumedDx, 0);

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int position = getPosition(child);

			if (adapter.isOffsetEnabledHorizontally(position)) {
				child.offsetLeftAndRight(-consumedDx);
			}
		}

		layoutVisibleChildren(recycler);

		if (callback && scrollListener != null) {
			// Reports the new absolute offset, not the consumed delta.
			scrollListener.onRecyclerViewScrollHorizontally(scrollOffset.x);
		}

		return consumedDx;
	}

	// Kept so that scrollHorizontallyTo can scroll outside of a layout pass
	private RecyclerView.Recycler recycler;

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (recycler != null) {
			// Saved for scrollHorizontallyTo, which runs outside any layout pass.
			this.recycler = recycler;
		}

		contentWidth = adapter.getContentWidth();
		contentHeight = adapter.getContentHeight();

		verticallyScrollable = contentHeight > getHeight();
		horizontallyScrollable = contentWidth > getWidth();

		// With no items, every child is removed and the date display is not updated.
		if (getItemCount() == 0) {
			// No items: clear all views
			removeAllViews();
			return;
		}

		layoutVisibleChildren(recycler);

		// Update the date display once per adapter
		if (!dateDisplayUpdated) {
			adapter.updateTimelineViewDateDisplay();
			dateDisplayUpdated = true;
		}
	}

	private void layoutVisibleChildren(RecyclerView.Recycler recycler) {
		// Without this you can scroll outside of the scrollview into blank space
		clampScrollOffset(scrollOffset);

		// remove non-visible views
		removeInvisibleChildren(recycler);

		int whatsOnPos = adapter.whatsOnPosition;

		// Lay out the already attached whatsOnView
		if (whatsOnView != null) {
			AdapterLayoutProvider.LayoutAttribute layoutAttribute =
					adapter.get(whatsOnPos);
			Rect rect = new Rect(layoutAttribute.getRect());
			applyScrollOffset(rect,
					layoutAttribute.isOffsetEnabledHorizontally(),
					layoutAttribute.isOffsetEnabledVertically());

			whatsOnView.setRight(rect.right);
			whatsOnView.setLeft(rect.left);
			whatsOnView.setTop(rect.top);
			whatsOnView.setBottom(rect.bottom);
			// Measuring with EXACTLY forces the view to the adapter's rectangle size, whatever its
			// content wants.
			whatsOnView.measure(
					View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
		}

		// Add views for the newly visible positions
		for (int position : getVisiblePositions()) {

			// get ViewHolder to bind adapter data to views
			View itemView = recycler.getViewForPosition(position);
			addView(itemView, position);

			// get layout attribute
			AdapterLayoutProvider.LayoutAttribute layoutAttribute =
					adapter.get(position);

			// rect => view layout
			Rect rect = new Rect(layoutAttribute.getRect());
			applyScrollOffset(rect,
					layoutAttribute.isOffsetEnabledHorizontally(),
					layoutAttribute.isOffsetEnabledVertically());

			itemView.setRight(rect.right);
			itemView.setLeft(rect.left);
			itemView.setTop(rect.top);
			itemView.setBottom(rect.bottom);

			itemView.measure(
					View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(rect.height(), View.MeasureSpec.EXACTLY));
			// layoutDecorated applies any item-decoration insets to the bounds set above.
			layoutDecorated(itemView, itemView.getLeft(), itemView.getTop(),
					itemView.getRight(), itemView.getBottom());

			// Remember the whatsOn view
			if (position == whatsOnPos) {
				whatsOnView = itemView;
			}

			// In lollipop use real elevation
			if (Build.VERSION.SDK_INT >= 21) {
				itemView.setElevation(adapter.getElevation(
						position));
			}
		}

		// In pre-lollipop bring views to front in elevation order
		if (Build.VERSION.SDK_INT < 21) {

			// Without real elevation, bringToFront is called in the adapter's order, so positions
			// later in the list end up drawn on top.
			ArrayList<Integer> positionList = (ArrayList<Integer>) adapter.getElevationOrder();

			for (int position : positionList) {
				View child = findViewByPosition(position);
				// Move to top
				if (child != null) {
					child.bringToFront();
				}
			}
		}

	}

	private void clampScrollOffset(Point scrollOffset) {
		// Keeps the offset within [0, extent - size]; e.g. extent 2000 and width 800 allow x from
		// 0 to 1200, and content narrower than the view pins x at 0.
		scrollOffset.set(
				Math.max(0, Math.min(
						getHorizontalContentExtent() - getWidth(),
						scrollOffset.x)),
				Math.max(0, Math.min(
						getVerticalContentExtent() - getHeight(),
						scrollOffset.y)));

	}

	// Removes views that are not visible
	private void removeInvisibleChildren(RecyclerView.Recycler recycler) {
		int childCount = getChildCount();
		int removeCount = 0;

		Rect viewportRect = getViewportRect();
		int whatsOnPos = adapter.whatsOnPosition;

		for (int i = 0; i < childCount; i++) {
			// Each removal shifts the later children down one index, so the index is corrected by
			// the number removed so far.
			View child = getChildAt(i - removeCount);

			// Uses the child's current, already offset bounds rather than the adapter's rectangle.
			Rect childRect = createRect(child.getLeft(), child.getTop(),
					child.getWidth(), child.getHeight());

			if (!rectsIntersect(viewportRect, childRect)) {
				if (getPosition(child) == whatsOnPos) {
					// Clearing the reference lets the refresher call requestLayout when the item
					// comes back into view.
					whatsOnView = null;
				}

				removeAndRecycleView(child, recycler);
				removeCount++;
			}
		}
	}

	private ArrayList<Integer> getVisiblePositions() {
		ArrayList<Integer> visibleViews = new ArrayList<Integer>();

		Rect viewportRect = getViewportRect();

		// Every item is checked on every pass, so the cost grows with the item count.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			AdapterLayoutProvider.LayoutAttribute layoutAttribute = adapter.get(i);

			Rect rect = new Rect(layoutAttribute.getRect());
			applyScrollOffset(rect,
					layoutAttribute.isOffsetEnabledHorizontally(),
					layoutAttribute.isOffsetEnabledVertically());

			if (rectsIntersect(viewportRect, rect)) {
				visibleViews.add(i);
			}
		}

		// Remove the positions that are already visible
		int childCount2 = getChildCount();
		ArrayList<Integer> invisibleViews = new ArrayList<Integer>();

		for (int i = 0; i < childCount2; i++) {
			View child = getChildAt(i - 0);

			invisibleViews.add(getPosition(child));
		}

		visibleViews.removeAll(invisibleViews);

		return visibleViews;
	}

	private void applyScrollOffset(Rect rect, boolean horizontalScroll,
			boolean verticalScroll) {
		// E.g. rect left 500, offset.x 300 and paddingLeft 16 give 216 for a scrolling item, and
		// 516 for an item pinned on that axis.
		rect.offset(
				horizontalScroll ? (-scrollOffset.x + getPaddingLeft()) :
						getPaddingLeft(),
				verticalScroll ? (-scrollOffset.y + getPaddingTop()) :
						getPaddingTop());
	}

	private Rect getViewportRect() {
		return createRect(0, 0, getWidth(), getHeight());
	}

	private static Rect createRect(int x, int y, int width, int height) {
		return new Rect(x, y, width + x, height + y);
	}

	private static boolean rectsIntersect(Rect rect1, Rect rect2) {
		// Rect.intersects is strict, so rectangles that only share an edge do not count as
		// visible.
		return rect1.intersects(rect2.left, rect2.top, rect2.right, rect2.bottom);
	}

}
