/*
 * Wraps a header layout that holds both a text and an image. The constructor shows the text and
 * hides the image, so the row works as a text-only header.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;

public class DiscoverDailyHeaderHolder extends RecyclerView.ViewHolder {

	private TextView text;
	
	public DiscoverDailyHeaderHolder(View view) {
		super(view);
		this.text = view.findViewById(R.id.text);
		this.text.setVisibility(View.VISIBLE);
		view.findViewById(R.id.image).setVisibility(View.GONE);
	}

	public TextView getText() {
		return text;
	}
}
