package com.allevan.android.goevent.goframework.list;

import android.database.Cursor;
import android.database.DataSetObserver;

/**
 * A SmartIndexFinder is a helper class to find the best position where some arbitrary object would fit in the DB
 *
 */
public abstract class SmartIndexFinder<T> extends DataSetObserver {
    
	/**
	 * Sentinels are negative so they never collide with a real cursor index (0..count-1); UNKNOWN
	 * means the cached result is stale.
	 */
	public static final int POSITION_UNKNOWN = -3;
	public static final int POSITION_OUT_LOWER = -2;
	public static final int POSITION_OUT_UPPER = -1;
	
	private T target;
	private Cursor cursor;
	private int preferredPosition;
	
    /**
     * Creates a SmartIndexFinder, which is by default observing data for the given cursor
     */
    public SmartIndexFinder(Cursor cursor, T target) {
    	
    	this.cursor = cursor;
    	this.target = target;
    	preferredPosition = POSITION_UNKNOWN;
    	
    	if(cursor != null) {
    		cursor.registerDataSetObserver(this);
    	}
    }
    
    public void setCursor(Cursor cursor) {
    	
    	if(this.cursor != null) {
    		this.cursor.unregisterDataSetObserver(this);
    	}
    	
    	this.cursor = cursor;
    	
    	if(cursor != null) {
    		cursor.registerDataSetObserver(this);
    	}
    	
    	preferredPosition = POSITION_UNKNOWN;
    }
    
	/**
	 * @return the position inside the cursor where the target should be inserted. If empty, returns 0. If before the first element, returns POSITION_OUT_LOWER; if after the last element, returns POSITION_OUT_UPPER.
	 */
	public final int getPreferredPosition() {
		
		// The result is cached until the cursor changes or is swapped; callers get the same value
		// without re-reading rows.
		if(preferredPosition != POSITION_UNKNOWN) { // Already know the position ? Return it !
			return preferredPosition;
		}
		
		// Do a search in the DB following a binary search
		Cursor c = cursor;
		T targetDate = getTarget();
		
		// The search moves the cursor, so its position is restored before returning.
		int originalPosition = c.getPosition();
		int cSize = c.getCount();
		int position;
		int i, j, k;
		
		i = 0;
		j = cSize;
		k = (i + j) / 2;
		
		// Window is [i, j); k is the probe. With 5 rows, first probe is k = 2.
		while(k < j) {
			
			c.moveToPosition(k);
			
			T cDate = getValue(c);
			int result = compare(cDate, targetDate);
			
			if(result < 0) {
				
				// Row is earlier than the target, so the answer lies after k; reaching the end
				// leaves k = cSize, later mapped to POSITION_OUT_UPPER.
				k++;
				
				if(k >= cSize) {
					
					k = cSize;
					break;
				}
				
				i = k;
			}
			else if(result > 0 || i != k) {
				j = k;
			}
			else {
				
				break;
			}
			
			k = (i + j) / 2;
		}
		
		// On an empty cursor k stays 0, matching the documented return of 0.
		if(cSize > 0) {
			
			if(k <= 0) {
				
				c.moveToPosition(0);
				
				if(compare(getValue(c), targetDate) > 0) {
					
					k = POSITION_OUT_LOWER;
				}
			}
			else if(k >= cSize - 1) {
				
				c.moveToPosition(c.getCount() - 1);
				
				int result = compare(getValue(c), targetDate);
				
				// k equal to cSize means every row was earlier; otherwise the last row is
				// rechecked against the target.
				if(k >= cSize || result < 0) {
					
					k = POSITION_OUT_UPPER;
				}
			}
		}
		
		position = k;
		
		preferredPosition = position;
		c.moveToPosition(originalPosition);
		
		return position;
	}
	
    // -- From DataSetObserver
    
    @Override
    public void onChanged() {
    	super.onChanged();
    	// Any data change invalidates the cached position.
    	preferredPosition = POSITION_UNKNOWN;
    }
    
    @Override
    public void onInvalidated() {
    	super.onInvalidated();
    	preferredPosition = POSITION_UNKNOWN;
    }
    
    // -- Abstract --
    
    protected abstract T getValue(Cursor c);
    protected abstract int compare(T o1, T o2);
    
    // -- Getters --
    
    protected T getTarget() {
    	return target;
    }
}
