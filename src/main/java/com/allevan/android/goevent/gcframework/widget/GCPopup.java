/*
 * A full-width overlay popup: a tinted fill layer covers what is behind it, and a rounded panel
 * with an arrow holds content and an optional footer. Content comes either from views added with
 * addContentView or from a fragment that must also implement GCPopupListener; that listener hears
 * onOpen when the popup is displayed and onClose when it is hidden. displayAnimated places the
 * arrow at a horizontal offset and scales the panel out from it, and hide scales it back.
 * isVisible reports the shown flag, not the view visibility, and the popup starts GONE.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

@SuppressWarnings("deprecation")
public abstract class GCPopup extends FrameLayout {

	/**
	 * Pixel margin from resources, subtracted when placing the arrow.
	 */
	private int popupMargin;
	
	private View fillLayer;
	private View popup;
	private ImageView arrow;
	
	private FrameLayout contentFrame;
	private FrameLayout footerFrame;
	private GCPopupListener popupListener;
	
	/**
	 * Last computed arrow position, reused as the pivot for the hide animation.
	 */
	private int arrowLeftMargin;
	
	/**
	 * Set true by displayAnimated and false by hide at once, even while a hide animation is still
	 * running.
	 */
	private boolean shown = false;
	
	public GCPopup(Context context) {
		this(context, null);
	}
	
	public GCPopup(Context context, AttributeSet attrs) {
		super(context, attrs);

		setLayoutParams(new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LayoutInflater.from(context).inflate(R.layout.popup, this);
		
		// SRC_ATOP keeps each drawable's alpha but replaces its color, so the white shapes below
		// and the arrow take the application background color.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
			GOColorManager.from(getContext()).getColor("application_general_background"),
			PorterDuff.Mode.SRC_ATOP);
		
		fillLayer = findViewById(R.id.fill_layer);
		fillLayer.setBackgroundColor(GOColorManager.from(getContext()).getColor("popup_overlay_behind"));
		fillLayer.setOnClickListener(backgroundClickListener);
		
		popup = findViewById(R.id.popup);
		arrow = popup.findViewById(R.id.arrow);
		Drawable arrowDrawable = GOImageManager.from(getContext()).getDesignDrawable("popupcontainer_arrow");
		arrowDrawable.setColorFilter(colorFilter);
		arrow.setImageDrawable(arrowDrawable);
		
		int cornerRadiusSize = getResources().getDimensionPixelSize(R.dimen.popup_radius_size);
		
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(Color.WHITE);
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable.setCornerRadius(cornerRadiusSize);
		backgroundDrawable.setColorFilter(colorFilter);
		GCViewUtils.setBackground(
			findViewById(R.id.popup_background),
			backgroundDrawable);
		
		contentFrame = popup.findViewById(R.id.popup_content);
		footerFrame = popup.findViewById(R.id.popup_footer);
		
		GradientDrawable footerBackgroundDrawable = new GradientDrawable();
		footerBackgroundDrawable.setColor(Color.WHITE);
		footerBackgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		// Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
		// the footer's bottom corners are rounded to match the panel.
		footerBackgroundDrawable.setCornerRadii(new float[] { 
			0, 0, 
			0, 0, 
			cornerRadiusSize, cornerRadiusSize, 
			cornerRadiusSize, cornerRadiusSize});
		
		footerBackgroundDrawable.setColorFilter(new PorterDuffColorFilter(
			GOColorManager.from(getContext()).getColor("button_background"),
			PorterDuff.Mode.SRC_ATOP));
		GCViewUtils.setBackground(footerFrame, footerBackgroundDrawable);

		popupMargin = getResources().getDimensionPixelSize(R.dimen.popup_margin);

		// Stays hidden until displayAnimated is called.
		setVisibility(View.GONE);
	}
	
	/**
	 * A tap on the fill layer behind the panel hides the popup with animation.
	 */
	private OnClickListener backgroundClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hide(true);
		}
		
	};
	
	/**
	 * Fragments need a unique container id here; GCPopupDisplayHelper passes its tag.
	 */
	public void setContentFrameId(int id) {
		contentFrame.setId(id);
	}
	
	private int getContentFrameId() {
		return contentFrame.getId();
	}
	
	
	/**
	 * Sets a fragment inside the popup.
	 * @param fragment
	 */
	
	public void setFragment(Fragment fragment, FragmentActivity activity) {
		if (!(fragment instanceof GCPopupListener)) {
			throw new RuntimeException(fragment.getClass().getSimpleName() +
				" does not implement GCPopupListener");
		}
		// The layout's own content id is shared by every popup, so a fragment is refused until
		// setContentFrameId has replaced it.
		if (getContentFrameId() == R.id.popup_content) {
			throw new RuntimeException("trying to attach fragment on a popup without a unique id");
		}
		
		popupListener = (GCPopupListener)fragment;
		
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		
		transaction.replace(getContentFrameId(), fragment);
		// commitAllowingStateLoss lets the replace run even after the activity's state is saved,
		// though that change is then lost if the state is restored.
		transaction.commitAllowingStateLoss();
	}
	
	public void addFooterView(View view) {
		// The footer becomes visible only once a view is added to it.
		footerFrame.setVisibility(VISIBLE);
		footerFrame.addView(view);
	}
	
	public void addContentView(View view) {
		contentFrame.addView(view, new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void displayAnimated(int deltaX) {
		// Places the arrow under deltaX, measured from the panel's margin: with deltaX 200, a 40
		// px wide arrow and a 16 px margin, the left margin is 200 - 20 - 16 = 164.
		arrowLeftMargin = deltaX - (arrow.getDrawable().getIntrinsicWidth() / 2) - popupMargin;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) arrow.getLayoutParams();
		params.leftMargin = arrowLeftMargin;
		
		setVisibility(View.VISIBLE);

		fillLayer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_appear));

		// Scales both axes from 0 to 1 around the point (arrowLeftMargin, 0), so the panel grows
		// out from the arrow over 70 ms.
		ScaleAnimation scaleAnimation =
			new ScaleAnimation(
				0, 1,
				0, 1,
				arrowLeftMargin, 0);
		scaleAnimation.setDuration(70);

		popup.startAnimation(scaleAnimation);
		
		// onOpen is sent while the opening animation is still running.
		if (this.popupListener != null)
			this.popupListener.onOpen();
		
		shown = true;
	}
	
	/**
	 * onClose is sent at once in both branches; with animation the view becomes GONE only when the
	 * 70 ms scale-down ends.
	 */
	public void hide(boolean animated) {
		if (animated) {
			fillLayer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.popup_background_disappear));
			
			ScaleAnimation scaleAnimation =
				new ScaleAnimation(
					1, 0,
					1, 0,
					arrowLeftMargin, 0);
			scaleAnimation.setDuration(70);
			scaleAnimation.setAnimationListener(new SimpleAnimationListener() {
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// In the animated case visibility changes only here, so the panel stays drawn
					// while it shrinks.
					GCPopup.this.setVisibility(View.GONE);
				}
				
			});
			popup.startAnimation(scaleAnimation);
			if (popupListener != null)
				popupListener.onClose();
		}
		else {
			if (popupListener != null)
				popupListener.onClose();
			setVisibility(View.GONE);
		}
		shown = false;
	}
	
	/**
	 * Reports the shown flag, which can differ from getVisibility during the hide animation.
	 */
	public boolean isVisible() {
		return shown;
	}
	
	public ViewGroup getFooterLayout() {
		return footerFrame;
	}
	
	protected ViewGroup getContentLayout() {
		return contentFrame;
	}
	
	/**
	 * Implemented by any fragment given to setFragment.
	 */
	public interface GCPopupListener {
		public void onOpen();
		public void onClose();
	}
	
}
