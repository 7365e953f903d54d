/*
 * Runs a schedule screen of shows that can be shown either as a list or as a horizontal timeline,
 * narrowed by a date picker and a tag filter. onCreate builds the timeline adapter and provider.
 * Once the tag formatter exists, the timeline provider runs, and initViewsAndLoadDates either
 * reuses dates already held or starts a background date loader. That loader reports to
 * onDatesLoaded, which picks the date closest to now, sets up the picker and runs the list
 * provider, whose results reach updateAdapter. The selected date is shared state: the picker, the
 * timeline scroll position, the daily provider and the metrics name all read or write
 * mSelectedDate, so each path updates it before anything reads it.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.DateRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListProvider;
import com.allevan.android.goevent.modules.timeline.TimelineAdapter;
import com.allevan.android.goevent.modules.timeline.TimelineLayoutManager;
import com.allevan.android.goevent.modules.timeline.TimelineProvider;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment where Shows can be selected with
 * the date picker and the tag filter
 */
public abstract class BaseShowsListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener,
        GODateManager.BackgroundDatesLoader.DateLoaderListener, GOFavoriteManager.FavoriteListener,
        DataProvider.DataProviderListener, GODatePickerView.DatePickerSelectionListener,
        TimelineAdapter.TimelineClickListener, TimelineLayoutManager.ScrollListenerHorizontally {

    /**
     * Argument key read in onCreateView; when its value is true, the view starts in timeline mode
     * instead of list mode.
     */
    public static final String ARGS_SHOW_TIMELINE = "com.allevan.android.goevent.goframework.args.SHOW_TIMELINE";

    /**
     * A null value means the next list result builds a new ShowsAdapter and passes the provider's
     * smart index; onSelectTagFilter nulls it for that reason.
     */
    protected GOAdSimpleArrayAdapter mAdapter;

    protected GODatePickerView mDatePicker;
    /**
     * Saved to and restored from the instance bundle. Null means dates are not loaded yet, which
     * makes initViewsAndLoadDates start the background loader.
     */
    protected List<DateInfo> mDates;
    /**
     * Kept equal to the picker's selection: every path that changes the picker reads the date back
     * from it.
     */
    protected Date mSelectedDate;
    /**
     * Chooses which presentation displayListViewWithState and onFavoriteChanged act on.
     */
    protected boolean mTimelineVisible;

    /**
     * Kept so that a second init does not start a second load while one is still running.
     * timelineFinishedFirstLoad also attaches an extra listener to it.
     */
    private GODateManager.BackgroundDatesLoader datesLoader;
    /**
     * Handler bound to the looper of the thread that constructs the fragment; favorite changes are
     * posted through it.
     */
    private Handler favoriteHandler = new Handler();
    private Handler dataHandler = new Handler();
    private RecyclerView timelineView;
    private TimelineAdapter timelineAdapter;
    private TimelineLayoutManager timelineLayoutManager;
    private TimelineProvider timelineProvider;
    private TimelineDataListener timelineDataListener;
    /**
     * Only the first successful scrollToSelectedDate may center on the "what's on" position; after
     * that, scrolling follows the selected date.
     */
    private boolean initialScrollPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps its fields, including datesLoader and both adapters, across
        // configuration changes, while the bundle still restores the dates.
        setRetainInstance(true);

        // Registration is paired with removeFavoriteListener in onDestroy; without the removal,
        // the manager would keep calling a destroyed fragment.
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);

        timelineAdapter = new TimelineAdapter(getContext(), this);
        timelineDataListener = new TimelineDataListener();
        // The timeline provider is only created here. It first runs in tagFormatterInitialized,
        // because its query needs the tag formatter.
        timelineProvider = new TimelineProvider(getActivity(), timelineDataListener);

        mTimelineVisible = false;

        // restoreState also runs in onViewStateRestored with the same bundle, so both points end
        // with the same dates and selection.
        restoreState(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        restoreState(savedInstanceState);
    }

    /**
     * Copies the dates and the selected date out of the bundle and hands the date to a daily
     * provider, so that provider's next run queries that day. A null bundle leaves the current
     * values, which a retained instance still holds.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mDates = (List<DateInfo>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES");
            mSelectedDate = (Date) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE");

            // Only a ShowsDailyListProvider takes a selected date; other providers are left as
            // they are.
            if (provider != null && provider instanceof ShowsDailyListProvider) {
                ((ShowsDailyListProvider) provider).setSelectedDate(mSelectedDate);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key strings must match those read in restoreState, or the values will not be found
        // after recreation.
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES", (Serializable) mDates);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE", mSelectedDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View v) {
        super.tagFormatterInitialized(tagFormatter, v);

        // This is the timeline's first query, made as soon as a tag formatter exists to filter it.
        if (timelineProvider != null) {
            timelineProvider.setTagFormatter(tagFormatter);
            timelineProvider.run();
        }
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener onTagFormatterListener) {
        // Restricted tag IDs take precedence. If the arguments hold both RESTRICTED_TAG_IDS and
        // EXCLUDE_TAG_IDS, a DateRestrictedTagFormatter is built and the exclusions are ignored.
        // Without restricted IDs, exclusions select the filtered formatter that takes both filter
        // and exclude arrays. Otherwise the filter-only form is used.
        Bundle args = getArguments();
        int[] filteredTagIds = null;
        int[] excludedTagIds = null;
        if (args != null
                && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            int[] restrictedTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS");
            return new DateRestrictedTagFormatter(
                    context,
                    onTagFormatterListener,
                    restrictedTagIds,
                    1,
                    51301
            );
        } else if (args != null
                && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            // getIntArray returns null for a missing key, so filteredTagIds may be null when only
            // exclusions are given.
            filteredTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS");
            excludedTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS");

            return new DateFilteredTagFormatter(
                    context,
                    onTagFormatterListener,
                    filteredTagIds,
                    excludedTagIds,
                    1,
                    51301
            );
        } else {
            // With no arguments at all, filteredTagIds stays null and the formatter is built with
            // no filter list.
            if(args != null){
                filteredTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS");
            }

            return new DateFilteredTagFormatter(
                    context,
                    onTagFormatterListener,
                    filteredTagIds,
                    1,
                    51301
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns early with nothing wired when the parent produces no view, so mDatePicker and
        // timelineView stay as they were.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            mDatePicker = v.findViewById(R.id.date_picker);

            ViewStub timelineStub = v.findViewById(R.id.timeline);
            // Each new view hierarchy brings its own stub, so inflating here yields a fresh
            // RecyclerView every time the view is recreated.
            timelineView = (RecyclerView) timelineStub.inflate();

            // The layout manager reports horizontal scrolling back through
            // onRecyclerViewScrollHorizontally, which keeps the picker in step with the timeline.
            timelineLayoutManager = new TimelineLayoutManager(timelineAdapter);
            timelineLayoutManager.setOnScrollListenerHorizontally(this);

            timelineView.setLayoutManager(timelineLayoutManager);
            timelineView.setAdapter(timelineAdapter);
            timelineView.setItemViewCacheSize(10);
            timelineView.setHasFixedSize(true);
            // INVISIBLE, unlike GONE, keeps the view in layout, so timelineView.getWidth(), used
            // to compute date offsets, has a real value. The view stays hidden until
            // displayTimelineWithState shows it.
            timelineView.setVisibility(View.INVISIBLE);

            Bundle args = getArguments();
            if (args != null) {
                // Read again on every view creation, so a mode the user switched to is replaced by
                // the argument value when the view is rebuilt.
                mTimelineVisible = args.getBoolean(ARGS_SHOW_TIMELINE, false);
                if (mTimelineVisible) {
                    displayTimelineWithState();
                }
            }
        }
        return v;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.schedule;
    }

    /**
     * Takes one of two paths. With dates already held, it sets up the picker with the saved
     * selection, recomputes timeline offsets, scrolls and runs the list provider at once. Without
     * them, it starts a background load whose result arrives in onDatesLoaded. provider must be
     * non-null on the first path.
     */
    protected void initViewsAndLoadDates(View rootView, AbstractScheduleTagFormatter tagFormatter) {
        initViews(rootView, tagFormatter, mAdapter, true);

        if (mDates != null) {
            mDatePicker.initDatePicker(mDates, this, mSelectedDate);

            if (timelineAdapter != null && timelineView != null) {
                timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
                scrollToSelectedDate();
            }

            provider.run();
        } else {
            // Start loading dates only if not already done or running
            if (datesLoader == null || datesLoader.getStatus() == AsyncTask.Status.FINISHED) {
                // getTagFormatter() must return a DateTagFormatter here, or the cast throws.
                datesLoader = new GODateManager.BackgroundDatesLoader(rootView.getContext(), (DateTagFormatter) getTagFormatter(), this);
                // An AsyncTask runs only once per instance, which is why a new loader is made
                // whenever the previous one has finished.
                datesLoader.execute();
            }
        }
    }

    @Override
    public void onDateSelected(Date date, int position) {
        // The day and month picker callbacks follow the same path: the selection is stored before
        // the metric is sent.
        setDateSelectedAndScroll(date);

        Activity activity = getActivity();
        if (activity != null) {
            // getMetricsViewName reads mSelectedDate, so the date must already be set for the
            // metric to name the new day.
            metricsComponent.sendViewMetric();
        }
    }

    @Override
    public void onMonthDateSelected(Date date, int position) {
        setDateSelectedAndScroll(date);

        Activity activity = getActivity();
        if (activity != null) {
            metricsComponent.sendViewMetric();
        }
    }

    /**
     * Updates the selection and moves the timeline to it. Nothing here re-runs the list provider.
     */
    protected void setDateSelectedAndScroll(Date date) {
        mSelectedDate = date;
        scrollToSelectedDate();
    }

    @Override
    public void onRecyclerViewScrollHorizontally(int xOffset) {
        if (timelineAdapter != null && mDatePicker != null) {
            // The timeline's scroll offset is mapped to a date index, and the picker is moved to
            // that index. mSelectedDate is then read back from the picker rather than computed, so
            // the two cannot disagree.
            int dateIndex = timelineAdapter.getDateIndexForOffset(xOffset);

            mDatePicker.selectDateCell(dateIndex);
            mSelectedDate = mDatePicker.getSelectedDate();

            mDatePicker.scrollToPosition(dateIndex);
        }
    }

    @Override
    public void onDatesLoaded(List<DateInfo> dates) {
        // Results that arrive after the fragment has left its activity are dropped.
        Activity activity = getActivity();
        if (activity != null) {
            if (dates != null && !dates.isEmpty()) {
                mDates = dates;

                if (timelineAdapter != null && timelineView != null) {
                    timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
                }

                // The start date is the loaded date closest to the current time. The picker's own
                // choice is then read back on the next lines.
                Date selectedDate = GODateManager.from(activity.getApplicationContext()).getClosestDate(new Date(), dates);
                mDatePicker.initDatePicker(dates, this, selectedDate);
                mSelectedDate = mDatePicker.getSelectedDate();

                activity = getActivity();
                if (activity != null) {
                    metricsComponent.sendViewMetric();
                }

                // The daily provider receives the date before run(), so its first query is for the
                // chosen day.
                if (provider instanceof ShowsDailyListProvider) {
                    ShowsDailyListProvider daily = (ShowsDailyListProvider) provider;
                    daily.setSelectedDate(mSelectedDate);
                }

                if (provider != null)
                    provider.run();
            } else {
                // Force list view refresh to make sure empty state is shown
                setItems(getView(), null, null, true);
                // With no dates, the left picker button is disabled;
                // switchBetweenListViewAndTimeline swaps that button's icon between the list and
                // timeline modes.
                mDatePicker.enableLeftButton(false);
            }
        }
    }

    /**
     * Takes the detail fragment class from the row's ObjectType and passes ObjectId and ObjectType
     * to it as arguments.
     */
    private void openDetail(GODatabaseHashMap item) {
        final Bundle args = new Bundle();

        int objectType = item.getInt("ObjectType");
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("ObjectId"));
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);

        Class<? extends com.allevan.android.goevent.goframework.GOFragment> detailClass = DetailViewConfiguration.getDetailClassForType(objectType);
        startFragment(this, detailClass, args);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null && mAdapter.isEnabled(position)) {
            // Row 0 is the search entry and data rows are shifted by one. For example, position 3
            // opens adapter item 2.
            if (position == 0) {
                onSearchRequested();
            } else {
                GODatabaseHashMap hm = (GODatabaseHashMap) mAdapter.getItem(position - 1);
                openDetail(hm);
            }
        }
    }

    @Override
    public void onItemClickListener(GODatabaseHashMap hm) {
        if (hm != null) {
            openDetail(hm);
        }
    }

    @Override
    public boolean onSearchRequested() {
        final Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1282);
        getActivity().startSearch(null, false, args, false);
        return true;
    }

    /*
     * Analytics
     */

    @Override
    public String getMetricsViewName() {
        // For example, a selected date yields "/schedule/shows/" followed by GCSQLiteUtils' date
        // string; with no date the name is "NO_ANALYTICS".
        if (mSelectedDate != null) {
            return String.format(Locale.US, "/schedule/shows/%s", GCSQLiteUtils.sqliteDateString(mSelectedDate));
        } else {
            return "NO_ANALYTICS";
        }
    }

    @Override
    public void onTimelineSelected(Date whatsOnStartDate) {
        // The date argument is ignored; the callback only flips the current mode.
        switchBetweenListViewAndTimeline(!mTimelineVisible);
    }

    protected void switchBetweenListViewAndTimeline(boolean isTimelineVisible) {
        mTimelineVisible = isTimelineVisible;

        if (mTimelineVisible) {
            displayTimelineWithState();
        } else {
            displayListViewWithState(getView(), isAdapterEmpty(), isEmptyFullScreen());
        }
        // The button shows the other mode: while the timeline is visible it carries the list icon,
        // and the reverse.
        mDatePicker.setLeftButtonDrawable(mTimelineVisible
                ? "scheduledatecontainer_list"
                : "scheduledatecontainer_timeline",
                true);
    }

    @Override
    public void onSelectTagFilter() {
        // Dropping the adapter makes the next updateAdapter build a fresh one with the smart
        // index; then both the list and the timeline queries run again with the new filter.
        mAdapter = null;

        provider.run();
        timelineProvider.run();
    }

    @Override
    public void onFavoriteChanged(boolean favoriteAdded) {
        // The update is posted through favoriteHandler, so the view changes run on that handler's
        // looper whatever thread sends the callback. Setting the same adapter again makes the
        // timeline rebind all its items.
        favoriteHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTimelineVisible && timelineView != null && timelineAdapter != null) {
                    timelineView.setAdapter(timelineAdapter);
                } else if (getActivity() != null && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void displayListViewWithState(View v, boolean isAdapterEmpty, boolean isEmptyFullScreen) {
        // In timeline mode the list is never shown. The timeline is hidden only when the list is
        // empty and the full-screen empty view applies.
        if (!mTimelineVisible) {
            super.displayListViewWithState(v, isAdapterEmpty, isEmptyFullScreen);
            // The sort-order bar takes the same visibility the parent gave the list.
            mSortOrderView.setVisibility(mListView.getVisibility());
            timelineView.setVisibility(View.GONE);
        } else {
            if (isAdapterEmpty && isEmptyFullScreen) {
                timelineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the list and the sort bar, then shows either the full-screen empty state or the
     * timeline, depending on whether the timeline adapter holds items.
     */
    protected void displayTimelineWithState() {
        mSortOrderView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        if (isTimelineEmpty()) {
            // STATE_EMPTY shows the full-screen empty view used for an empty timeline.
            mStateFullView.setState(StatefulView.STATE_EMPTY);
            mStateFullView.setVisibility(View.VISIBLE);
            timelineView.setVisibility(View.GONE);
        } else {
            mStateFullView.setVisibility(View.GONE);
            timelineView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * REQUEST
     */

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
        updateAdapter(data);
    }

    @Override
    public void onDataLoadedWithError() {
        updateAdapter((ArrayList<GOUtils.BaseType>) null);
    }

    private void updateAdapter(ArrayList<GOUtils.BaseType> data) {
        // Computed once before either branch, so both setItems calls use the same filter state.
        boolean isEmptyFullScreen = isEmptyFullScreen();

        // On the first result the adapter is created and the smart index is passed. Later results
        // replace its contents in place, and null goes into setItems' adapter slot instead of
        // mAdapter.
        if (mAdapter == null) {
            mAdapter = new ShowsAdapter(getActivity(), data, dataHandler);
            setItems(getView(), data, mAdapter, provider.getSmartIndex(), isEmptyFullScreen);
        } else {
            mAdapter.clear();
            // An error result arrives as null and leaves the adapter empty.
            if (data != null) {
                mAdapter.addAll(data);
            }
            mAdapter.notifyDataSetChanged();
            setItems(getView(), data, null, isEmptyFullScreen);
        }
    }

    /**
     * Return true if no filter is activated, false otherwise
     *
     * @return true if no filter is activated, false otherwise
     */
    protected boolean isEmptyFullScreen() {
        // Also true when no tag formatter exists yet.
        return getTagFormatter() == null || getTagFormatter().getCurrentTag() == null;
    }

    private boolean isAdapterEmpty() {
        return mAdapter == null || mAdapter.isEmpty();
    }

    private boolean isTimelineEmpty() {
        return timelineAdapter == null || timelineAdapter.getItemCount() == 0;
    }

    /**
     * Builds list cells for shows. Whenever the favorite mode is not Disabled, each cell gets a
     * favorite control tied to the row's object.
     */
    private class ShowsAdapter extends GOAdSimpleArrayAdapter implements GOListViewCellFavorite.FavoriteCellListener {

        public ShowsAdapter(Context context, ArrayList<GOUtils.BaseType> datas, Handler dataHandler) {
            super(context, datas, dataHandler);
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int position) {
            if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                return new GOListViewCellFavorite(context, this);
            } else {
                return new GOListViewCell(context);
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            if (v instanceof GOListViewCell) {
                GOListViewCell cell = (GOListViewCell) v;

                // The cast relies on instanciateView creating a GOListViewCellFavorite whenever
                // the mode is not Disabled.
                if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                    GOListViewCellFavorite fav = (GOListViewCellFavorite) cell;

                    GODatabaseHashMap item = (GODatabaseHashMap) getItem(position);
                    if (item != null) {
                        // In Show mode the favorite is keyed by the row's "Id" with type 1; any
                        // other enabled mode uses the row's ObjectId and ObjectType.
                        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                            fav.setObjectInfo(item.getString("Title"),
                                    item.getInt("Id"),
                                    1);
                        } else {
                            fav.setObjectInfo(item.getString("Title"),
                                    item.getInt("ObjectId"),
                                    item.getInt("ObjectType"));
                        }
                    }

                }
            }

            return v;
        }

        @Override
        public void onFavoriteAdded() {
            // Only a MainMobileActivity host is told that a favorite was turned on; other hosts
            // are skipped.
            if (BaseShowsListFragment.this.getActivity() != null
                    && BaseShowsListFragment.this.getActivity() instanceof MainMobileActivity) {
                ((MainMobileActivity) BaseShowsListFragment.this.getActivity()).onFavoriteToggledOn();
            }
        }

        @Override
        protected String getCellSubtitle(GODatabaseHashMap item) {
            // A new formatter is built on every call from this fixed list of column keys, and its
            // output is written into an empty StringBuilder.
            HashMapWashingDateFormatter formatter = new HashMapWashingDateFormatter(new String[]{
                    "ShowDateStart", "ShowTimeStart", "ShowDateStart", "ShowTimeEnd",
                    "ShowDateStart"
            });
            return formatter.append(getContext(), new StringBuilder(), item).toString();
        }

        @Override
        protected String getCellSubtitle2(GODatabaseHashMap item) {
            return item.getString("VenueTitle");
        }
    }

    /**
     * A separate listener sends timeline results to the timeline adapter instead of the list's
     * onDataLoaded. Errors become an empty list, so the timeline falls back to its empty state.
     */
    private class TimelineDataListener implements DataProvider.DataProviderListener {

        @Override
        public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
            applyData(data);
        }

        @Override
        public void onDataLoadedWithError() {
            applyData(new ArrayList<GOUtils.BaseType>());
        }

        private void applyData(ArrayList<GOUtils.BaseType> data) {
            timelineAdapter.setData(data);
            // Setting the adapter again makes the RecyclerView drop and rebind every item for the
            // new data.
            timelineView.setAdapter(timelineAdapter);

            if (mTimelineVisible) {
                displayTimelineWithState();
            }
        }
    }

    /*
	 * Scroll management
	 */

    private void scrollToSelectedDate() {
        // This can be called before the view exists; it then returns without clearing
        // initialScrollPending.
        if (mDatePicker == null || timelineLayoutManager == null || timelineAdapter == null) {
            return;
        }

        boolean scrolledToWhatsOn = false;
        if (initialScrollPending && timelineAdapter.isWhatsOnInsideAShownInterval()) {
            scrolledToWhatsOn = true;

            // Center the "what's on" position in the timeline view
            int timelineLeftOffset = Math.round(timelineAdapter.horizontalOffsetForWhatsOn() - timelineView.getWidth() / 2.0f);
            // With what's on at offset 1500 and a view 1000 wide, the left edge is round(1500 -
            // 500) = 1000, which puts what's on in the middle.
            timelineLayoutManager.scrollHorizontallyTo(timelineLeftOffset);
        }

        if (!scrolledToWhatsOn) {
            // Otherwise the timeline scrolls so that the left edge is the start offset of the
            // picker's selected date.
            int dateIndex = mDatePicker.getSelectedDatePosition();
            int timelineLeftOffset = timelineAdapter.getOffsetForDateIndex(dateIndex);
            timelineLayoutManager.scrollHorizontallyTo(timelineLeftOffset);
        }

        // Cleared after any call that passes the null checks, even when what's on was not inside a
        // shown interval.
        initialScrollPending = false;
    }

    @Override
    public void timelineFinishedFirstLoad() {
        // If the timeline finishes loading before the dates, the offset refresh is put off until
        // the running loader reports; with dates present, or no loader, it runs now.
        if (mDates == null && datesLoader != null) {
            datesLoader.addDateLoaderListener(new GODateManager.BackgroundDatesLoader.DateLoaderListener() {
                @Override
                public void onDatesLoaded(List<DateInfo> dates) {
                    refreshTimelineOffsets();
                }
            });
        } else {
            refreshTimelineOffsets();
        }
    }

    /**
     * Recomputes per-date offsets from the current view width when dates are known, then scrolls;
     * the scroll happens even when no dates are held.
     */
    private void refreshTimelineOffsets() {
        if (mDates != null) {
            timelineAdapter.refreshOffSetsForDates(mDates, timelineView.getWidth());
        }
        scrollToSelectedDate();
    }
}
