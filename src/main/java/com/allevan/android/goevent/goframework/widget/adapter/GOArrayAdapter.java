/*
 * Base array adapter whose items supply their own view type, leaving view creation and binding to
 * subclasses. getView calls newView only when no view is recycled, then always calls bindView with
 * the item's type.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.List;

public abstract class GOArrayAdapter<T extends GOUtils.BaseType> extends
		ArrayAdapter<T> {

	public GOArrayAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
	}

	@Override
	public int getItemViewType(final int position) {
		GOUtils.BaseType item = getItem(position);
		// A null item reports Integer.MIN_VALUE instead of a type.
		return item != null ? item.getBaseType() : Integer.MIN_VALUE;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// Get cell View or inflate Cell
		if (convertView == null) {
			// Recycled views are reused whatever their type, so subclasses that mix layouts must
			// check the type themselves.
			convertView = newView(getContext(), parent, position, type);
		}

		bindView(getContext(), convertView, position, type);
		return convertView;
	}

	public abstract View newView(Context context, ViewGroup parent,
			int position, int type);

	public abstract void bindView(Context context, View view, int position,
			int type);

}
