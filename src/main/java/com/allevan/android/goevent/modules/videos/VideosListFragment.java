/*
 * Shows the synced videos as a list backed by a CursorLoader over the videos URI, sorted by
 * sort_order, with a StatefulView covering the loading, error and empty states. Syncing runs
 * through the base fragment with VideosService; when a refresh reports data, the loader is
 * restarted so the rows just written are queried again. The dataShown flag keeps a later refresh
 * from hiding a list that already has content, and an error clears it. Tapping a row stops audio
 * playback, sends a metric and opens the row's video URL with an ACTION_VIEW intent.
 */
package com.allevan.android.goevent.modules.videos;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSyncingFragment;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.Date;
import java.util.Locale;

public class VideosListFragment extends GOSyncingFragment implements LoaderManager.LoaderCallbacks<Cursor>,
																	 AdapterView.OnItemClickListener {

	private StatefulView statefulView;
	private ListView listView;

	private VideosAdapter adapter;

	//region Lifecycle

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		GOTextManager gcTextManager = GOTextManager.from(getContext());

		// The layout must contain both android.R.id.list and the stateful_view id looked up below.
		View view = inflate(inflater, R.layout.go_list_with_refresh, container);

		adapter = new VideosAdapter(getActivity());
		listView = view.findViewById(android.R.id.list);
		GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		//Sets up stateful view
		statefulView = view.findViewById(com.allevan.summertime.R.id.stateful_view);
		statefulView.setLoadingText(gcTextManager.getString(110));
		statefulView.setErrorTitle(gcTextManager.getString(112));
		statefulView.setErrorSubtitle(gcTextManager.getString(50702));
		statefulView.setEmptyTitle(gcTextManager.getString(105800));
		statefulView.setImageResources("design_general_empty");
		//Updates state
		statefulView.setState(StatefulView.STATE_LOADING);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The fragment is retained and outlives its views, so the references are dropped here;
		// every callback checks them for null before use.
		listView = null;
		statefulView = null;
	}

	@Override
	protected boolean isFragmentRetained() {
		return true;
	}

	@Override
	protected boolean isOutdated() {
		return true;
	}

	/**
	 * Set when a refresh delivers data and cleared when a refresh fails; while it is true, a
	 * refresh's loading callback leaves the list visible.
	 */
	private boolean dataShown = false;

	@Override
	protected void onShowLoading(boolean isRefresh, Bundle result) {
		super.onShowLoading(isRefresh, result);
		if (!dataShown && isRefresh && statefulView != null && listView != null) {
			//Updates state
			statefulView.setState(StatefulView.STATE_LOADING);
			//We don't want to display an empty ListView while loading
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onShowData(boolean isRefresh, Bundle result) {
		super.onShowData(isRefresh, result);
		if (isRefresh) {
			if (getActivity() != null) {
				dataShown = true;
				// Restarting with the same id discards the previous loader and queries the
				// provider again. It goes through the activity's LoaderManager and is skipped when
				// the fragment is detached.
				getActivity().getLoaderManager().restartLoader(LoaderId.LOADER_ID_VIDEOS, Bundle.EMPTY, this);
			}
		}
	}

	@Override
	protected void onShowError(boolean isRefresh, Bundle result) {
		super.onShowError(isRefresh, result);
		// A refresh error hides the list even if rows were shown before; clearing dataShown lets
		// the next refresh show the loading state again.
		if (isRefresh && statefulView != null && listView != null) {
			dataShown = false;
			//Updates state
			statefulView.setState(StatefulView.STATE_ERROR);
			//We don't want to display an empty ListView when an error has occured
			listView.setVisibility(View.GONE);
		}
	}

	//endregion

	//region LoaderManager.LoaderCallbacks

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection is given, so every row is returned, in the order the handler assigned
		// through sort_order.
		return new CursorLoader(getActivity(),
								MultimediaContract.Videos.CONTENT_URI,
								Columns.PROJECTION,
								null,
								null,
								"sort_order ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (statefulView != null && listView != null) {
			// A null cursor and a zero-row cursor both lead to the empty state.
			if (data == null || data.getCount() == 0) {
				//Updates state
				statefulView.setState(StatefulView.STATE_EMPTY);
				//We don't want to display an empty ListView when this one is empty
				listView.setVisibility(View.GONE);
			}
			else {
				//Updates state
				statefulView.setState(StatefulView.STATE_NONE);
				//If previously hidden
				listView.setVisibility(View.VISIBLE);
			}
		}
		//Swaps cursor
		if (adapter != null)
			adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		//Swaps cursor
		if (adapter != null)
			adapter.swapCursor(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Moves the cursor to the clicked row
		Cursor cursor = (Cursor) adapter.getItem(position);

		//Stops audio playback
		GOAudioManager.from(getContext()).stop();

		//Tracks metric
		GOMetricsManager.from(getContext()).sendView(String.format(Locale.US, "/media/video/%d", cursor.getInt(Columns.IDX_ID)));

    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	intent.setData(Uri.parse(cursor.getString(Columns.IDX_VIDEO_URL)));
    	startActivity(intent);
	}

	//endregion

	@Override
	protected Intent getSyncingIntent() {
		return new Intent(getContext(), VideosService.class);
	}

	@Override
	public String getMetricsViewName() {
		return "/media/videos";
	}

	private interface Columns {

		String[] PROJECTION = {
				"_id",
				"goevent_id",
				"title",
				"copyright",
				"video_url",
				"datetime",
				"thumbnail_url",
				"hosted_by" };

		int IDX_ID = 1;
		int IDX_VIDEO_URL = 4;
	}

	//region Adapter

	private class VideosAdapter extends CursorAdapter {

		public VideosAdapter(Context context) {
			// Starts with no cursor and no auto-requery; cursors arrive only through swapCursor
			// from the loader callbacks.
			super(context, null, false);
		}

		@Override
		public void bindView(View view, final Context context, Cursor cursor) {

			GOListViewCell cell = (GOListViewCell) view;

			cell.setTitle(cursor.getString(2));
			cell.setSubtitle(cursor.getString(3));

			// A datetime that cannot be parsed gives null, and the second subtitle is then cleared
			// rather than left from a recycled row.
			Date date = GCSQLiteUtils.dateFromSQLiteDate(cursor.getString(5));
			cell.setSubtitle2((date == null) ? null : GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.dMMMMyyyy, date));

			// Only ARTE_LIVE_WEB rows get an overlay name; every other code passes null.
			cell.setImageViewOverlayName(overlayNameFor(cursor.getInt(7)));

			GOImageManager.from(getContext()).setImage(cursor.getString(6),
													   cell.getImageView());

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Cells are built in code, not inflated; the thumbnail is center-cropped to fill the
			// image view.
			GOListViewCell cell = new GOListViewCell(context);
			cell.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
			return cell;
		}

		private String overlayNameFor(int hostType) {
			//check if video hosted by arte
			switch (hostType) {
				case VideosHandler.HostType.ARTE_LIVE_WEB:
					return "alw_video_overlay";
				default:
					return null;
			}
		}
	}

	//endregion
}
