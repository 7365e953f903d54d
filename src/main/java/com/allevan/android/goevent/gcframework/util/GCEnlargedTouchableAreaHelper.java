/*
 * Enlarges the touchable area of a view by installing a touch delegate on each of up to `levels`
 * ancestors, each covering the view's bounds grown by `amount` dip on every side. Walking up, it
 * sums the left and top of the intermediate ancestors so the rectangle lands in each ancestor's
 * own coordinates.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;

public class GCEnlargedTouchableAreaHelper
{
	public static void touchDelegate(final View view, final int levels, final int amount)
	{
		if(view != null) 
		{
			View parent = view;
		    int capturedX = 0;
		    int capturedY = 0;
		    for(int i = 0; i < levels; i++) // Go up the hierarchy
		    {
		    	// Stops at the first parent that is not a View, so fewer levels than asked may be
		    	// covered.
		    	if(parent.getParent() != null && parent.getParent() instanceof View) 
		    	{
		    		
		    	}
		    	else 
		    	{
		    		return;
		    	}
		    	
		        final View finalParent = (View) parent.getParent();
		        // Example: view in A, A at left 30 in B; A's rect gets offset 0, B's gets 30.
		        capturedX += parent == view ? 0 : parent.getLeft();
		        capturedY += parent == view ? 0 : parent.getTop();
		        
		        final int finalCapturedX = capturedX;
		        final int finalCapturedY = capturedY;
	
		        parent.post(new Runnable() 
		        {
		            @Override
		            public void run() 
		            {
		                Rect rect = new Rect();
		                view.getHitRect(rect);
		                rect.offset(finalCapturedX, finalCapturedY);
		                Resources r = view.getContext().getResources();
		                // At density 2, 10 dip becomes 20 px added to each side.
		                int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, amount, r.getDisplayMetrics()); // Extend touchable dimensions by `amount` dip
		                int pxNeg = -px; // Negative to ENLARGE, not shrink
		                rect.inset(pxNeg, pxNeg);
	
		                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
		                // Replaces any touch delegate this ancestor already had.
		                finalParent.setTouchDelegate(touchDelegate);
		            }
		        });
	
		        parent = finalParent;
		    }
		}
	}
}
