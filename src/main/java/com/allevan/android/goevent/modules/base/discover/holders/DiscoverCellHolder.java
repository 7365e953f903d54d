/*
 * Keeps the child views of one discover list cell, each found once by id when the holder is
 * created. Getters expose them, so code that binds a row does not call findViewById again.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.DiscoverPlayerButton;

public class DiscoverCellHolder extends RecyclerView.ViewHolder {

	private FrameLayout foreground;
	private ImageView image;
	private ImageView onAirOverlay;
	private DiscoverPlayerButton playerButton;
	private ImageView overlay;
	private TextView title;
	private TextView subtitle;
	private View tag;
	
	/**
	 * findViewById returns null for any id the inflated layout lacks, and nothing here checks for
	 * that, so the layout needs all eight ids.
	 */
	public DiscoverCellHolder(View view) {
		super(view);
		this.foreground = view.findViewById(R.id.foreground);
		this.image = view.findViewById(R.id.image);
		this.onAirOverlay = view.findViewById(R.id.image_on_air);
		// The result is assigned to a DiscoverPlayerButton field, so the view with id
		// player_button must be that class or the generic cast fails at runtime.
		this.playerButton = view.findViewById(R.id.player_button);
		this.overlay = view.findViewById(R.id.image_overlay);
		this.title = view.findViewById(R.id.title);
		this.subtitle = view.findViewById(R.id.subtitle);
		this.tag = view.findViewById(R.id.tag);
	}

	public DiscoverPlayerButton getPlayerButton() {
		return playerButton;
	}
	
	public ImageView getImage() {
		return image;
	}

	public TextView getTitle() {
		return title;
	}

	public TextView getSubtitle() {
		return subtitle;
	}

	public View getTag() {
		return tag;
	}

	public ImageView getOnAirOverlay() {
		return onAirOverlay;
	}
	
	public ImageView getOverlay() {
		return overlay;
	}
	
	public FrameLayout getForeground() {
		return foreground;
	}
}
