package com.allevan.android.goevent.gcframework.widget.itemview;

import greendroid.widget.itemview.ItemView;

/**
 * An item view that is told its position in its list.
 */
public interface ItemViewPositionable extends ItemView {

    void setPosition(int position);
}
