/*
 * A black filled shape for popup backgrounds: a rectangle plus a triangular arrow on one side,
 * with the arrow built once as a path in the constructor. The constructor accepts only Top and
 * Left and throws IllegalArgumentException for Bottom and Right. draw shrinks the rectangle by the
 * arrow height on the arrow's side, and getPadding reports that same height, so content placed
 * inside stays clear of the arrow. The paint is fixed to black, so any other color comes from
 * setColorFilter.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.R;

public class GCPopupDrawable extends Drawable {
	
	public static enum Orientation { Top, Bottom, Left, Right };
	
	private final Paint paint = new Paint();
	private final Path path;

	private final int arrowWidth;
	private final int arrowHeight;
	/**
	 * Position of the arrow's tip along the edge it sits on, in pixels from the left for Top or
	 * from the top for Left.
	 */
	private final int offset;
	private final Orientation orientation;

	public GCPopupDrawable(final Context context, final Orientation orientation, final int offset) {
		arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.gc_popup_arrow_width);
		arrowHeight = context.getResources().getDimensionPixelSize(R.dimen.gc_popup_arrow_height);
		this.offset = offset;
		this.orientation = orientation;
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		path = new Path();

		// Build the arrow path.
		switch (this.orientation) {
			case Top:
				// For Top, a 20 px wide, 10 px high arrow at offset 50 runs from (40,10) to the
				// tip (50,0) to (60,10) and back.
				path.moveTo(this.offset - arrowWidth / 2, arrowHeight);
				path.lineTo(this.offset, 0);
				path.lineTo(this.offset + arrowWidth / 2, arrowHeight);
				path.lineTo(this.offset - arrowWidth / 2, arrowHeight);
				break;
				
			case Left:
				// Left uses the same triangle with x and y swapped, with the tip at x 0.
				path.moveTo(arrowHeight, this.offset - arrowWidth / 2);
				path.lineTo(0, this.offset);
				path.lineTo(arrowHeight, this.offset + arrowWidth / 2);
				path.lineTo(arrowHeight, this.offset - arrowWidth / 2);
				break;

			case Bottom:
			case Right:
			default:
				throw new IllegalArgumentException("Not implemented, ahahah!");
		}
		
		path.close();
	}

	@Override
	public void draw(Canvas canvas) {
		// The rectangle starts arrowHeight in from the arrow's edge, leaving the strip that the
		// triangle fills.
		canvas.drawRect(
			(orientation == Orientation.Left ? (getBounds().left + arrowHeight) : getBounds().left),
			(orientation == Orientation.Top ? (getBounds().top + arrowHeight) : getBounds().top),
			(orientation == Orientation.Right ? (getBounds().right + arrowHeight) : getBounds().right),
			(orientation == Orientation.Bottom ? (getBounds().bottom + arrowHeight) : getBounds().bottom),
		paint);

		canvas.drawPath(path, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}
	
	
	@Override
	public boolean getPadding(Rect padding) {
		if (padding != null) {
			padding.left = orientation == Orientation.Left ? arrowHeight : 0;
			padding.right = orientation == Orientation.Right ? arrowHeight : 0;
			padding.top = orientation == Orientation.Top ? arrowHeight : 0;
			padding.bottom = orientation == Orientation.Bottom ? arrowHeight : 0;
		}

        // true tells the caller that the padding values were set.
        return true;
    }
}
