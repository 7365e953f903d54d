/*
 * Lists the shows running now or within the next three hours in a popup, falling back to the next
 * upcoming show or an event-over message. refreshWhatsOn restarts the LOADER_ID_WHATSON loader,
 * onCreateLoader builds its SQL, and onLoadFinished hands the cursor to a WhatsOnAsyncTask.
 * onComplete then either fills WhatsOnAdapter or, on an empty result, restarts
 * LOADER_ID_WHATSON_NEXT_SHOW, whose single row onLoadFinished turns into a next-show message.
 * mRefreshRunnable repeats the refresh every REFRESH_INTERVAL while mActive is set, and a non-null
 * mAsyncTask blocks new loads until parsing ends. setPopup must be called before results arrive,
 * because the result paths call mPopup without a null check.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GODetailsIntent;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.util.AbstractCursorAsyncTask;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WhatsOnFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCPopup.GCPopupListener, GOLocationManager.LocationSimpleListener, AbstractCursorAsyncTask.OnCompleteListener {

	private static final String TAG = "WhatsOnFragment";
	
	/**
	 * Period of the repeating refresh once a location is known or the popup is opened.
	 */
	private static final long REFRESH_INTERVAL = Time.GD_MINUTE;
	/**
	 * Lower and upper bounds for the refresh delay used while still waiting for a location fix, so
	 * the wait is at least MIN_REFRESH_DELAY and at most MAX_REFRESH_DELAY.
	 */
	private static final long MIN_REFRESH_DELAY = Time.GD_SECOND;
	private static final long MAX_REFRESH_DELAY = Time.GD_SECOND * 5L;
	
	/**
	 * Each state picks which one of the progress bar, list content, next-show layout or event-over
	 * text is shown by applyState.
	 */
	private enum ViewState {
		LOADING,
		DATA_UPCOMING_SHOWS,
		DATA_NEXT_SHOW,
		AFTER_EVENT,
	}
	
	private WhatsOnPopup mPopup;
	private ProgressBar mProgressBar;
	private View mContentLayout;
	private ViewGroup mEmptyLayout;
	private TextView mEventOverView; 
	private ListView mListView;
	private TextView mNextShowTimeView;
	private WhatsOnAdapter mAdapter;
	private GOLocationManager mLocationManager;
	private ListTagFormatter mTagFormatter;
	/**
	 * Set by startRefreshing and cleared by stopRefreshing, so repeated open/resume or close/pause
	 * calls act only once.
	 */
	private boolean mActive = false;
	/**
	 * Non-null while a parse of the what's-on cursor is running; refreshWhatsOn does nothing until
	 * onComplete or stopRefreshing clears it.
	 */
	private AbstractCursorAsyncTask mAsyncTask;
	
	private final Handler mHandler = new Handler();
	/**
	 * The runnable posts itself again after each run, so once posted it keeps refreshing until
	 * removeCallbacks is called.
	 */
	private Runnable mRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshWhatsOn();
			mHandler.postDelayed(this, REFRESH_INTERVAL);
		}
	};
	
	/**
	 * Needed before any load completes, since onLoadFinished and onComplete call mPopup to show or
	 * hide the time table.
	 */
	public void setPopup(final WhatsOnPopup popup) {
		mPopup = popup;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View fragmentView = inflater.inflate(R.layout.whatson_popup, container, false);

		// Empty layout
		mEmptyLayout = fragmentView.findViewById(R.id.layout_empty);
		
		// "Next show is" text
		final TextView nextShowIsView = mEmptyLayout.findViewById(R.id.text_next_show_is);
		nextShowIsView.setTextColor(GOColorManager.from(getContext()).getColor("text_hint"));
		nextShowIsView.setText(GOTextManager.from(getActivity()).getString(50202));
		
		// "Who is playing" text
		final TextView whoIsPlayingView = fragmentView.findViewById(R.id.text_who_is_playing);
		whoIsPlayingView.setTextColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text"));
		whoIsPlayingView.setText(GOTextManager.from(getActivity()).getString(50200));
		
		// "Next show time" text
		mNextShowTimeView = mEmptyLayout.findViewById(R.id.text_next_show_time);
		mNextShowTimeView.setTextColor(GOColorManager.from(getContext()).getColor("text_hint"));

		// Content layout
		mContentLayout = (ViewGroup) fragmentView.findViewById(R.id.layout_content);
		
		// List view
		mListView = fragmentView.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);

		// Progress bar
		mProgressBar = fragmentView.findViewById(R.id.progress_bar);

		// Event over text
		mEventOverView = fragmentView.findViewById(R.id.event_is_over);
		mEventOverView.setTextColor(GOColorManager.from(getContext()).getColor("text_hint"));
		mEventOverView.setText(GOTextManager.from(getActivity()).getString(50206));
		
		// Location manager
		mLocationManager = GOLocationManager.from(getActivity());
		
		// Tag formatter
		mTagFormatter = new ListFilteredTagFormatter(getActivity(), null, 1, false);

		// Only the progress bar is visible until the first result; the other views are INVISIBLE
		// and keep their layout space.
		applyState(ViewState.LOADING);
		
		return fragmentView;
	}

	@Override
	public String getMetricsViewName() {
		return "/schedule/whatson";
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here also detaches a running parse task, so no result is delivered while
		// paused.
		stopRefreshing();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Polling resumes only if the popup is on screen; a hidden popup starts it later through
		// onOpen.
		if (mPopup != null && mPopup.isVisible()) {
			startRefreshing();
		}
	}
	
	@Override
	public void onOpen() {
		onFragmentActive();
		// startRefreshing does nothing if the cycle is already active, so opening twice does not
		// double the refresh.
		startRefreshing();
	}
	
	@Override
	public void onClose() {
		onFragmentInactive();
		stopRefreshing();
	}
	
	@Override
	public void update(final int event, final Location location) {
		// Any state other than waiting for a location refreshes now and restarts the regular
		// cycle, so the list reflects the new position at once.
		if (event != GOLocationManager.GeolocState.WAITING_FOR_LOCATION) {
			refreshWhatsOn();
			// A pending copy of mRefreshRunnable is removed first, so only one cycle runs.
			mHandler.removeCallbacks(mRefreshRunnable);
			mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
		} else {
			// While waiting for a fix, the next refresh comes after the GPS time to first fix,
			// clamped to MIN_REFRESH_DELAY..MAX_REFRESH_DELAY; a value of 0 is raised to the
			// minimum and a large one is cut to the maximum.
			long delay = mLocationManager.getGpsStatus().getTimeToFirstFix();
			delay = Math.max(delay, MIN_REFRESH_DELAY);
			delay = Math.min(delay, MAX_REFRESH_DELAY);
			// Removing first keeps a single pending refresh instead of stacking one per location
			// callback.
			mHandler.removeCallbacks(mRefreshRunnable);
			mHandler.postDelayed(mRefreshRunnable, delay);
		}
	}
	
	/**
	 * Ends the refresh cycle: the pending runnable is dropped and a running parse task is detached
	 * from this fragment.
	 */
	private void stopRefreshing() {
		if (mActive) {
			mHandler.removeCallbacks(mRefreshRunnable);
			if (mAsyncTask != null) {
				// Clear listener to avoid calling onComplete
				mAsyncTask.clearListener();
				// Clearing the reference lets the next refreshWhatsOn start a load instead of
				// being skipped.
				mAsyncTask = null;
			}
			mActive = false;
		}
	}
	
	private void startRefreshing() {
		if (!mActive) {
			// refreshWhatsOn needs an attached activity; when detached, mActive stays false so a
			// later call can start the cycle.
			if (getActivity() != null) {
				refreshWhatsOn();
				// Drops any copy left by update before posting, so only one runnable is queued.
				mHandler.removeCallbacks(mRefreshRunnable);
				mHandler.postDelayed(mRefreshRunnable, REFRESH_INTERVAL);
				mActive = true;
			}
		}
	}
	
	/**
	 * restartLoader discards the previous loader with this id and calls onCreateLoader again, so
	 * the current time in the query is recomputed on every refresh. Callers must have an attached
	 * activity.
	 */
	public void refreshWhatsOn() {
		if (mAsyncTask == null) {
			getActivity().getSupportLoaderManager().restartLoader(LoaderId.LOADER_ID_WHATSON, null, this);
		}
	}
	
	/**
	 * Shows exactly one of the four views per state; AFTER_EVENT keeps the next-show layout
	 * INVISIBLE rather than GONE, so it still takes its layout space.
	 */
	private void applyState(final ViewState state) {
		switch (state) {
		case LOADING:
			mProgressBar.setVisibility(View.VISIBLE);
			mContentLayout.setVisibility(View.INVISIBLE);
			mEmptyLayout.setVisibility(View.INVISIBLE);
			mEventOverView.setVisibility(View.INVISIBLE);
			break;
		case DATA_UPCOMING_SHOWS:
			mProgressBar.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);
			mEventOverView.setVisibility(View.GONE);
			break;
		case DATA_NEXT_SHOW:
			mProgressBar.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
			mEventOverView.setVisibility(View.GONE);
			break;
		case AFTER_EVENT:
			mProgressBar.setVisibility(View.GONE);
			mContentLayout.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.INVISIBLE);
			mEventOverView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Both values come from the tapped row's WhatsOnItem and select the details screen to
		// open.
		final int objectId = mAdapter.getItem(position).identifier;
		final int objectType = mAdapter.getItem(position).type;
		// The metrics label is built from the type name and id, e.g. id 42 gives a path ending in
		// "/42".
		GOMetricsManager.from(getActivity()).sendEvent(
				"feature_whatson",
				"item_clic", 
				String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(objectType), objectId), null);
		final Intent intent = GODetailsIntent.createIntent(getActivity(), objectType, objectId);
		startActivity(intent);
	}

	/**
	 * Both queries share one SELECT and differ only in their time condition and trailing clause;
	 * the id chooses between the three-hour window and the single next show.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		if (getActivity() != null) {
			
			// Captured once and reused through %1$s in every comparison, so all conditions use the
			// same instant.
			final String nowString = GCSQLiteUtils.sqliteDatetimeString(new Date());

			// The three conditions cover any show overlapping the window; with now at 20:00, a
			// 21:00–22:00 show matches the first, 19:00–20:30 the second, and 18:00–00:00 the
			// third.
			if (id == LoaderId.LOADER_ID_WHATSON) {				
				// Selection
				String dateTimeSelection = String.format(
					Locale.US,
					// Starts within the next three hours
					"(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+3 hour'))" + " OR " +
					// Ends within the next three hours
					"(ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+3 hour'))" + " OR " +
					// Runs through the whole next three hours
					"(ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+3 hour'))",
					nowString);

				// When time_end is null the end is start plus 75 minutes and ShowHasTimeEnd is 0,
				// e.g. a 20:00 start gets 21:15. Rows need a venue and a start date and time, are
				// ordered by date then time, and %2$s is empty so there is no limit.
				final String sql = String.format(
					Locale.US,
					"SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE  WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, CASE  WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s",
					dateTimeSelection,
					""
				);
				
				return new GOSQLiteCursorLoader(getActivity(), sql, mTagFormatter, true, null);
			} 
			else {
				// Selection
				String dateTimeSelection = String.format(
					Locale.US,
					"ShowDateTimeStart >= '%1$s'",
					nowString);
				
				final String sql = String.format(
					Locale.US,
					"SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE  WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, CASE  WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s",
					dateTimeSelection,
					"LIMIT 1"
				);
				
				return new GOSQLiteCursorLoader(getActivity(), sql, mTagFormatter, true, null);

			}
		} 

		// No loader is created while the fragment is detached.
		return null;
	}

	/**
	 * Returns without touching the views if the fragment is detached or the cursor is closed, so
	 * the previous state stays on screen.
	 */
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		// Check that activity is still valid
		if (getActivity() == null || cursor == null || cursor.isClosed()) {
			return;
		}

		// The what's-on cursor is parsed off the main thread; storing the task blocks
		// refreshWhatsOn until onComplete runs.
		if (loader.getId() == LoaderId.LOADER_ID_WHATSON) {
			// Run async task to parse result
			mAsyncTask = new WhatsOnAsyncTask(getActivity(), mTagFormatter, this);
			// Call multithreading method
			mAsyncTask.execute(cursor);
		}
		else {
			// A row means a later show exists; no row means nothing starts from now on, so the
			// event-over state is shown.
			if (cursor.moveToFirst()) {
				
				// The time column gives the HHmm text and the datetime column gives the day used
				// for the today/tomorrow choice.
				final Date startTime = GCCursor.getTime(cursor, "ShowTimeStart");
				final String time = GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.HHmm, startTime);
				final Date date = GCCursor.getDate(cursor, "ShowDateTimeStart");
				final Date today = new Date();
				String text;
				
				// Today shows the time with the time table visible, tomorrow shows the time
				// without it, and any later day adds the date; with now at Friday 22:00, a
				// Saturday 14:00 show takes the tomorrow branch.
				if (GCDateUtils.isSameDay(today, date)) {
					String timeText = GOTextManager.from(getActivity()).getString(50203);
					text = String.format(Locale.US, timeText, time);
					mPopup.showTimeTable();
				}
				else if (GCDateUtils.isSameDay(GCDateUtils.dateByAddingDays(today, 1L), date)) {
					String timeText = GOTextManager.from(getActivity()).getString(50204);
					text = String.format(Locale.US, timeText, time);
					mPopup.hideTimeTable();
				}
				else {
					String dateAndTime = GOTextManager.from(getActivity()).getString(50205);
					String formatedDate = GCDateUtils.formatDate(getActivity(), GCDateUtils.DateFormat.dMMM, date);
					// The format receives the date first and the time second.
					text = String.format(Locale.US, dateAndTime, formatedDate, time);
					mPopup.hideTimeTable();
				}
				
				mNextShowTimeView.setText(text);
				
				applyState(ViewState.DATA_NEXT_SHOW);
			} 
			else {
				applyState(ViewState.AFTER_EVENT);
				mPopup.hideTimeTable();
			}
		}
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		// Do nothing
	}

	@Override
	public void onComplete(final List data) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// Change the view by the data received
		if (data == null || data.size() == 0) {
			// Cleared before the next-show load so that later refreshes are not skipped.
			mAsyncTask = null;
			activity.getSupportLoaderManager().restartLoader(LoaderId.LOADER_ID_WHATSON_NEXT_SHOW, null, this);
		}
		else {
			applyState(ViewState.DATA_UPCOMING_SHOWS);
			
			// Display time table
			mPopup.showTimeTable();
			
			if (mAdapter == null) {
				// ArrayAdapter keeps the given list as its backing store, so later results clear
				// and refill the adapter rather than replacing it.
				mAdapter = new WhatsOnAdapter(activity, data);
				mListView.setAdapter(mAdapter);
			}
			else {
				mAdapter.clear();
				for (final Object item : data) {
					mAdapter.add((WhatsOnItem) item);
				}
				mAdapter.notifyDataSetChanged();
			}

			mAsyncTask = null;
		}
	}

	/**
	 * Builds one GOListViewCell per item, with the format strings read once in the constructor.
	 */
	public class WhatsOnAdapter extends ArrayAdapter<WhatsOnItem> {
		private String mEndTimeFormat;
		private String mStartTimeFormat;
		private String mNoTimeText;
		
		public WhatsOnAdapter(final Context context, final List<WhatsOnItem> data) {
			// Resource id 0 is passed because getView builds its own cells and never inflates one.
			super(context, 0, data);
			mEndTimeFormat = GOTextManager.from(context).getString(50207);
			mStartTimeFormat = GOTextManager.from(context).getString(50208);
			mNoTimeText = GOTextManager.from(context).getString(50209);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final Context context = getContext();
			// Recycled views are assumed to be cells made by this method, since the cast has no
			// type check.
			GOListViewCell cellView = (GOListViewCell) convertView;

			// Create the view if first time called
			if (cellView == null) {
				
				cellView = new GOListViewCell(context);
				cellView.setTitleColor(GOColorManager.from(getContext()).getColorStateList(
						"list_cell_title", "list_cell_title_pressed", 
						"list_cell_title"));
				cellView.setSubtitleColor(GOColorManager.from(getContext()).getColorStateList(
						"list_cell_text", "list_cell_text_pressed", 
						"list_cell_text"));
				cellView.setSize(GOListViewCell.CellSize.Large);
				cellView.setTagBarEnabled(true);
			}

			final WhatsOnItem item = getItem(position);
			
			// Name
			cellView.setTitle(item.name);
			
			// Schedule
			final StringBuilder scheduledTimeMessage = new StringBuilder();
			// A positive interval for the start gives the relative time plus start time; otherwise
			// the show has begun, and the text depends on whether a real end time exists.
			if (GCDateUtils.intervalFromNow(item.datetimeStart) > 0L) {
				String timeText = String.format(Locale.US, mStartTimeFormat, GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, item.timeStart));
				String relativeInterval = GCDateUtils.whatsonRelativeIntervalFromNow(context, item.datetimeStart);
				scheduledTimeMessage.append(String.format(Locale.US, "%s, %s", relativeInterval, timeText));
			}
			else if (!item.hasTimeEnd) {
				// No end date specified
				scheduledTimeMessage.append(mNoTimeText);
			}
			else {
				String timeText = String.format(Locale.US, mEndTimeFormat, GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, item.timeEnd));
				scheduledTimeMessage.append(String.format(Locale.US, "%s, %s", mNoTimeText, timeText));
			}
			cellView.setSubtitle(scheduledTimeMessage);

			// Thumbnail
			GOImageManager.from(context).setThumbnailImage(cellView.getImageView(), item.type, item.identifier, item.photoSuffix);

			// Venue name
			final StringBuilder description = new StringBuilder();
			description.append(item.venueName);
			// An empty venue name clears the second subtitle so a recycled cell does not keep the
			// previous row's text.
			if (description.length() > 0) {
				final SpannableString spannable = new SpannableString(description);
				spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				cellView.setSubtitle2(spannable);
			}
			else {
				cellView.setSubtitle2(null);
			}

			// Tag
			cellView.setTagBarColor(item.tagColor);

			return cellView;
		}
	}
}
