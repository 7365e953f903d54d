/*
 * A checkbox that cannot take focus and will not show a pressed state while its parent is pressed,
 * so pressing a containing row does not also press the box.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class DontPressWithParentCheckBox extends CheckBox {

	public DontPressWithParentCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(false);
	}
	
	public DontPressWithParentCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}
	
	public DontPressWithParentCheckBox(Context context) {
		super(context);
		setFocusable(false);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		// Only a press is blocked; an unpress always goes through. The cast requires the parent to
		// be a ViewGroup.
		if (pressed && ((ViewGroup) getParent()).isPressed())
			return;
		
		super.setPressed(pressed);
	}
	
}
