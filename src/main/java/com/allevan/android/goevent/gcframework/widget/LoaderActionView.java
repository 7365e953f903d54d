/*
 * Holds a loading-indicator view inflated once, and getActionView hands it out only while the
 * loading flag is set, returning null otherwise.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.allevan.android.goevent.R;

public class LoaderActionView  {

	private View actionView;
	private boolean loading = false;
	
    public LoaderActionView(Context activity, boolean loading) {
    	this.loading = loading;
		LayoutInflater inflator = LayoutInflater.from(activity);
		// Inflated without a parent, so the view has no layout params until something adds it.
		actionView = inflator.inflate(R.layout.action_bar_loader, null, false);
		
    }
    
    public View getActionView() {
    	return loading ? actionView : null;
    }
    
    public void setLoading(boolean loading) {
    	this.loading = loading;
    }

}
