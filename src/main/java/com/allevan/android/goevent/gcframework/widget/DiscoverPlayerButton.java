/*
 * Shows a play control with three states, switching between an image and a progress indicator
 * inside an inflated layout. setStopped, setLoading and setPlaying each set which of the two
 * children is visible. The stopped and playing states also load a named design image into the
 * image child through the image manager, and the constructor starts in the stopped state.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class DiscoverPlayerButton extends FrameLayout {

	private ProgressBar progressIndicator;
	private ImageView buttonImage;
	
	public DiscoverPlayerButton(Context context) {
		this(context, null);
	}

	public DiscoverPlayerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DiscoverPlayerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setClickable(true);

		// Inflates into this view so the layout's children become its own; the two lookups after
		// it depend on that.
		LayoutInflater.from(getContext()).inflate(R.layout.discover_player_button, this);

		buttonImage = findViewById(R.id.button);
		progressIndicator = findViewById(R.id.progress_indicator);
		
		setStopped();
	}
	
	@Override
	public void onViewRemoved(View child) {
		// Runs whenever any child of this layout is removed, and frees the bitmap held by the
		// button image.
		super.onViewRemoved(child);
		recycleButton();
	}
	
	public void setStopped() {
		// INVISIBLE rather than GONE keeps the hidden child's space, so the button does not change
		// size between states.
		progressIndicator.setVisibility(View.INVISIBLE);
		buttonImage.setVisibility(View.VISIBLE);
		
		loadButtonImage("discover_featureditem_button_play");
	}
	
	public void setLoading() {
		progressIndicator.setVisibility(View.VISIBLE);
		buttonImage.setVisibility(View.INVISIBLE);
	}
	
	public void setPlaying(boolean refreshNeeded) {
		progressIndicator.setVisibility(View.INVISIBLE);
		buttonImage.setVisibility(View.VISIBLE);
		
		// true shows the pause image, false the stop image.
		if(refreshNeeded)
			loadButtonImage("discover_featureditem_button_pause");
		else
			loadButtonImage("discover_featureditem_button_stop");
	}

	private void loadButtonImage(String imageName) {
		GOImageManager.from(getContext())
			.setImage(imageName, buttonImage);
	}
	
	public void recycleButton() {
		GOImageManager.from(getContext()).recycleBitmap(buttonImage);
	}
	
}
