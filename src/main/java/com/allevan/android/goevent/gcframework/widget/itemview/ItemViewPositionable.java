package com.allevan.android.goevent.gcframework.widget.itemview;

/**
 * An item view that is told its position in its list.
 */
public interface ItemViewPositionable {

    void setPosition(int position);
}
