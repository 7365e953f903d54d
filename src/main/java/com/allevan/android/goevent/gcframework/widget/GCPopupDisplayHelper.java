package com.allevan.android.goevent.gcframework.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

/**
 * <p>
 * Wrapper that enables easier management of multiple popups
 * </p>
 *
 */

public class GCPopupDisplayHelper {

	/**
	 * Popups keyed by tag; the tag also becomes the content frame id, so it must be unique in the
	 * view tree.
	 */
	private ViewGroup container;
	private TreeMap<Integer, GCPopup> popups = new TreeMap<Integer, GCPopup>();
	
	public GCPopupDisplayHelper(ViewGroup container) {
		if (container == null)
			throw new IllegalArgumentException("popup container is null");

		this.container = container;
	}
	
	/**
	 * Add a managed popup
	 * @param popup
	 * @param tag the identifier of the popup
	 */
	
	public void addPopup(GCPopup popup, int tag) {
		// A second popup under the same tag would share a frame id and be managed together.
		if (popups.containsKey(tag))
			throw new RuntimeException("Trying to manage a popup with duplicate id");
			
			
		popups.put(tag, popup);
		container.addView(popup);
		popup.setVisibility(View.GONE);
		// The tag becomes the frame id here, which setFragment requires.
		popup.setContentFrameId(tag);
	}
	
	/**
	 * Unknown tags throw; opening one popup first hides any other visible one without animation.
	 */
	public void togglePopup(int tag, int deltaX) {
		if (!popups.containsKey(tag)) {
			throw new RuntimeException("Popup id not found");
		}
		
		GCPopup popup = popups.get(tag);
		
		if (popup.isVisible()) {
			popup.hide(true);
		} else {
			hideVisiblePopup();
			popup.displayAnimated(deltaX);
		}
	}
	
	public boolean hideVisiblePopup() {
		boolean hasVisiblePopup = false;
		
		for (GCPopup popup: popups.values()) {
			if (popup.isVisible()) {
				popup.hide(false);
				hasVisiblePopup = true;
			}
		}
		
		return hasVisiblePopup;
	}
	
	public boolean isPopupVisible(int tag) {
		GCPopup popup = popups.get(tag);
		
		return popup != null && popup.isVisible();
	}
	
	/**
	 * Returns the popup managed under the given identifier.
	 * @param tag the unique identifier for that popup.
	 */
	
	public GCPopup getPopup(int tag) {
		return popups.get(tag);
	}

}
