/*
 * Keeps the banner image and the foreground frame of one advertising row in a RecyclerView. Both
 * are looked up once in the constructor, so binding code can reuse them without searching the view
 * tree again.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;

public class DiscoverAdHolder extends RecyclerView.ViewHolder {

	private ImageView bannerSpace;
	private FrameLayout foreground;
	
	public DiscoverAdHolder(View view) {
		super(view);
		this.bannerSpace = view.findViewById(R.id.banner_ad);
		this.foreground = view.findViewById(R.id.banner_ad_foreground);
	}

	public ImageView getBannerSpace() {
		return bannerSpace;
	}
	
	public FrameLayout getForeground() {
		return foreground;
	}
}
