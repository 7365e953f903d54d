/*
 * Shows a list of typed rows in list cells, drawing rows of view type 8 as a tappable ad banner
 * instead. The banner ad is fetched once from the ad manager at construction, and bindView fills a
 * banner only when that ad exists, taking the image and link from the item at that position.
 * getView reuses a recycled view only when its stored view type matches, because banner and
 * list-cell layouts cannot stand in for each other. Binding a banner also schedules a delayed view
 * metric on the caller's Handler.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.ads.AdHolder;

import java.util.List;
import java.util.Locale;

public class GOAdSimpleArrayAdapter<T extends GOUtils.BaseType> extends
		GOSimpleArrayAdapter<T> {

	/**
	 * Loaded once in the constructor; while it is null, banner rows stay unbound and no view
	 * metric is sent.
	 */
	Ad ad = null;
	/**
	 * Caller-owned handler; each banner bind clears all of its pending callbacks and messages, not
	 * only the ones this adapter posted.
	 */
	Handler handler;

	public GOAdSimpleArrayAdapter(Context context, List<T> objects,
			@NonNull Handler handler) {
		this(context, objects, handler, DEFAULT_CELL_SIZE);
	}

	public GOAdSimpleArrayAdapter(Context context, List<T> objects,
			@NonNull Handler handler, GOListViewCell.CellSize size) {
		this(context, objects, handler, size, DEFAULT_NEEDS_RIGHT_PADDING);
	}

	public GOAdSimpleArrayAdapter(Context context, List<T> objects,
			@NonNull Handler handler, GOListViewCell.CellSize size, boolean needRightPadding) {
		this(context, objects, handler, size, needRightPadding,
				DEFAULT_SUBTITLE_MAX_LINES);
	}

	public GOAdSimpleArrayAdapter(Context context, List<T> objects,
			@NonNull Handler handler, GOListViewCell.CellSize size, boolean needRightPadding,
			int subtitleMaxLines) {
		super(context, objects, size, needRightPadding, subtitleMaxLines);
		ad = GOAdManager.from(context).getAdBanner();
		this.handler = handler;
	}

	@Override
	public View newView(Context context, ViewGroup parent, int position,
			int type) {
		View view;
		// type 8 is the ad banner cell
		if (type == 8) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.banner_ad, parent, false);
		} else {
			view = instanciateView(context, type);
			((GOListViewCell) view).setSize(mCellSize);
			((GOListViewCell) view).needsRightPadding(mNeedRightPadding);
			((GOListViewCell) view).setSubtitleLineCount(mSubtitleMaxLines);
		}

		// Recorded so getView can tell whether a recycled view matches the type it is asked for.
		view.setTag(R.id.cell_tag_type, type);
		return view;
	}

	@Override
	public void bindView(Context context, View view, int position, int type) {
		if (type == 8) {
			if (ad != null) {
				AdHolder holder = new AdHolder(view);
				holder.getForeground()
						.setForeground(
								GOColorManager.from(context)
										.getStateListColorDrawable(
												"transparent",
												"autocolor_pressed"));
				holder.setCellSeparatorVisible(true);
				view.setTag(holder);
				// The row's own item supplies the image and link shown, while the field only gates
				// this block and feeds the delayed view metric.
				Ad ad = (Ad) getItem(position);

				if (ad != null) {
					final String link = ad.getLink();
					final int id = ad.getId();

					holder.getBannerSpace().setImageDrawable(ad.getImage(context));
					if (!TextUtils.isEmpty(link)) {
						view.setEnabled(true);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Context context = v.getContext();
								try {
									if (link.startsWith("internal://")) {
										if (GOInternalUrlHelper.isAvailable(context, link)) {
											context.startActivity(GOInternalUrlHelper.getIntent(context, link));
										}
									} else {
										context.startActivity(GOIntentHelper
												.getUrlIntent(context,
														link));
									}
									GOMetricsManager.from(v.getContext())
											.sendEvent("feature_ad", "clic", String.valueOf(id), null);
								} catch (Exception ex) {
									// Any failure, such as no activity able to handle the intent,
									// is logged and also skips the click metric.
									Log.e(GOAdSimpleArrayAdapter.class
											.getSimpleName(),
											"Error opening ad link", ex);
								}
							}
						});

					} else {
						// Without a link the banner is disabled, and any listener left from an
						// earlier bind is removed.
						view.setEnabled(false);
						view.setOnClickListener(null);
					}
					if (handler != null) {
						// Clearing first means repeated binds within 600 ms restart the timer, so
						// a burst of binds sends one view metric.
						handler.removeCallbacksAndMessages(null);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (GOAdSimpleArrayAdapter.this.ad != null) {
									GOMetricsManager
											.from(getContext())
											.sendView(
													String.format(Locale.US,
															"/ad/%s",
															String.valueOf(GOAdSimpleArrayAdapter.this.ad.getId())));
								}
							}
						}, 600);
					}

				}
			}

		} else {
			super.bindView(context, view, position, type);
		}

	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// The stored tag is a boxed Integer, so equals compares type values; for example, a banner
		// view offered for a list row forces a fresh view.
		if (convertView == null
				|| !convertView.getTag(R.id.cell_tag_type).equals(type)) {
			convertView = newView(getContext(), parent, position, type);
		}
		bindView(getContext(), convertView, position, type);
		return convertView;
	}
}
