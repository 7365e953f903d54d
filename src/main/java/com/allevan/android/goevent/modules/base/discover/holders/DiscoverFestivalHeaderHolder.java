/*
 * Wraps a header layout that holds both an image and a text. The constructor does the reverse of
 * the daily header: it shows the image, hides the text and keeps the foreground frame.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;

public class DiscoverFestivalHeaderHolder extends RecyclerView.ViewHolder {

	private ImageView image;
	private FrameLayout foreground;
	
	public DiscoverFestivalHeaderHolder(View view) {
		super(view);
		this.image = view.findViewById(R.id.image);
		this.image.setVisibility(View.VISIBLE);
		// GONE is used instead of INVISIBLE so the hidden text takes up no space in the row.
		view.findViewById(R.id.text).setVisibility(View.GONE);
		this.foreground = view.findViewById(R.id.discover_header_foreground);
	}

	public ImageView getImage() {
		return image;
	}
	
	public FrameLayout getForeground() {
		return foreground;
	}
}
