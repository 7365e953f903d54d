/*
 * Keeps a per-position table of layout attributes for a timeline adapter, which the subclass's
 * prepareLayout rebuilds each time non-null data is set. The position getters read from that
 * table, so setData must succeed before any lookup by position. Subclasses supply the table and
 * the content width and height; the base item count is 0 and onCreateViewHolder returns null
 * unless overridden.
 */
package com.allevan.android.goevent.modules.timeline;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Adapter that provides the layout attributes (type, rect and offset behaviour) for the items of a timeline.
 */
public abstract class AdapterLayoutProvider<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/*
	============================================================================
	Private attributes
	============================================================================
	*/

	private T data = null;

	/**
	 * Keyed by adapter position; stays null until setData first receives non-null data.
	 */
	private SparseArray<LayoutAttribute> layoutAttributes;

	/*
	============================================================================
	Getter & Setter methods
	============================================================================
	*/

	@Override
	public int getItemViewType(int position) {
		// Before setData, layoutAttributes is null and this throws NullPointerException; a
		// position with no entry makes get return null, which fails the same way.
		return layoutAttributes.get(position).getType();
	}

	public void setData(final T data) {
		// Null data is ignored, so the previous data and layout stay in place and observers are
		// not notified.
		if(data != null) {
			this.data = data;

			// The data is stored first so prepareLayout can reach it via getData;
			// notifyDataSetChanged runs last so observers see the new table.
			layoutAttributes = prepareLayout();

			notifyDataSetChanged();
		}
	}

	public T getData() {
		return data;
	}

	protected SparseArray<LayoutAttribute> getLayoutAttributes() {
		return layoutAttributes;
	}

	/**
	 * Returns null for a position with no entry.
	 */
	public LayoutAttribute get(final int position) {
		return layoutAttributes.get(position);
	}

	public Rect getRect(final int position) {
		return layoutAttributes.get(position).getRect();
	}

	public boolean isOffsetEnabledHorizontally(final int position) {
		return layoutAttributes.get(position).isOffsetEnabledHorizontally();
	}

	public boolean isOffsetEnabledVertically(final int position) {
		return layoutAttributes.get(position).isOffsetEnabledVertically();
	}

	@Override
	public int getItemCount() {
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return null;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
	}

	public abstract SparseArray<LayoutAttribute> prepareLayout();

	public abstract int getContentHeight();

	public abstract int getContentWidth();

	/*
	============================================================================
	Inner classes
	============================================================================
	*/

	protected class LayoutAttribute {

		private int type;

		private Rect rect;

		private boolean offsetEnabledHorizontally;

		private boolean offsetEnabledVertically;


		public LayoutAttribute(final int type, final Rect rect) {
			// Offsets are enabled on both axes by default.
			this(type, rect, true, true);
		}
		public LayoutAttribute(final int type, final Rect rect,
				final boolean offsetEnabledHorizontally, final boolean offsetEnabledVertically) {
			this.type = type;
			this.rect = rect;
			this.offsetEnabledHorizontally = offsetEnabledHorizontally;
			this.offsetEnabledVertically = offsetEnabledVertically;
		}


		public int getType() {
			return type;
		}

		public Rect getRect() {
			return rect;
		}

		public boolean isOffsetEnabledHorizontally() {
			return offsetEnabledHorizontally;
		}
		public boolean isOffsetEnabledVertically() {
			return offsetEnabledVertically;
		}

	}

}
