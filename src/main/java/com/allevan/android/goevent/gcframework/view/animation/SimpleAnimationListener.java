package com.allevan.android.goevent.gcframework.view.animation;

import android.view.animation.Animation;

/**
 * An animation listener that does nothing: override only the callbacks you need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

	/**
	 * Subclasses need not call super: these bodies do nothing.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
