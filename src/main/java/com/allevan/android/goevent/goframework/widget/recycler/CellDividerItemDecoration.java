/*
 * Draws a horizontal divider over the list under each child whose adapter position is before the
 * last item, so the final row gets none. The constructor recolors the divider shape with the
 * separator color from the color manager and reads the cell padding. onDrawOver then reuses that
 * one drawable, moving its bounds for each child, and insets it by that padding plus the
 * RecyclerView's own left and right padding.
 */
package com.allevan.android.goevent.goframework.widget.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class CellDividerItemDecoration extends RecyclerView.ItemDecoration {

	private GradientDrawable divider;
	int padding;

	public CellDividerItemDecoration(Context context) {
		divider = (GradientDrawable) context.getResources().getDrawable(R.drawable.cell_divider_shape);
		divider.setColor(GOColorManager.from(context).getColor("list_cell_separator"));
		padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
	}

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		final int left = parent.getPaddingLeft() + padding;
		final int right = parent.getWidth() - parent.getPaddingRight() - padding;

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			if (parent.getChildAdapterPosition(child) < parent.getAdapter().getItemCount() - 1) {
				final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// The line starts just below the child's bottom margin.
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		}
	}
}
