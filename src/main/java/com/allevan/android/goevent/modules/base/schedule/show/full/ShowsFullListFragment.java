/*
 * Shows every show in one scrolling list grouped by day, and keeps a horizontal date picker and
 * that list on the same day. Each data load maps picker positions to list positions in
 * dateListPositions; days without shows get -1 there and an entry in emptyDatePositions, and those
 * days are disabled in the picker. Picker taps and swipes scroll the list with programmaticScroll
 * raised, and user scrolls of the list move the picker selection, so the two flags keep each side
 * from echoing the other. When configuration says shows span several venues, a venue list is
 * loaded first and offered as a second filter beside the tag filter. The chosen venue is passed to
 * ShowsFullListProvider and kept across state saves.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.list.DayHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.VenueFilterItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ShowsFullListFragment extends BaseShowsListFragment
        implements AbsListView.OnScrollListener, DataProvider.DataProviderListener {
    /**
     * Indexed by date-picker position, one entry per mDates item. Each value is the list position
     * of that day's first show, or -1 when the day has none.
     */
    private List<Integer> dateListPositions;
    /**
     * Picker positions of days with no shows; passed to the picker to disable those cells and
     * checked after filtering to move off an empty day.
     */
    private List<Integer> emptyDatePositions;
    /**
     * Set once a filter result is applied; from then on setItems moves an empty selected day to
     * the nearest day with shows, and onScroll stops auto-selecting while a date is selected.
     */
    private boolean filtersApplied = false;
    /**
     * programmaticScroll marks list moves started by code so that onScroll does not push them back
     * into the picker; userScrolling is true only during touch or fling scroll states.
     */
    private Boolean programmaticScroll = false, userScrolling = false;
    private LinearLayout filterBar;
    private GOFilterPickerButton firstFilterButton, secondFilterButton;
    /**
     * Venue chosen in the venue filter, saved and restored through the instance state; null when
     * none is chosen.
     */
    private GOFilterPickerItem selectedVenue;
    /**
     * Title of the venue filter list, also used to tell a returned venue filter apart from the tag
     * filter by comparing titles.
     */
    private String venueFilterTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = new ShowsFullListProvider(getActivity(), this);
        venueFilterTitle = GOTextManager.from(getContext()).getString(51303);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null) {
            filterBar = v.findViewById(R.id.schedule_filter_bar);

            firstFilterButton = new GOFilterPickerButton(getContext(), "barcontainer_text" , "barcontainer_background", "barcontainer_background_pressed");
            secondFilterButton = new GOFilterPickerButton(getContext(), "barcontainer_text" , "barcontainer_background", "barcontainer_background_pressed");

            // The buttons are separated by half a density-independent pixel on each side: at
            // density 2.0 each margin is (int)(0.5 × 2.0) = 1 px, giving a 2 px gap, while at
            // density 1.0 the cast truncates 0.5 to 0 and the buttons touch.
            float pixelDensity = getResources().getDisplayMetrics().density;
            float margin = 0.5f;
            LinearLayout.LayoutParams firstParam = (LinearLayout.LayoutParams) firstFilterButton.getLayoutParams();
            firstParam.rightMargin = (int) (margin * pixelDensity);
            LinearLayout.LayoutParams secondParam = (LinearLayout.LayoutParams) secondFilterButton.getLayoutParams();
            secondParam.leftMargin = (int) (margin * pixelDensity);

            filterBar.addView(firstFilterButton);
            filterBar.addView(secondFilterButton);

            // Restores the venue from the key that onSaveInstanceState writes, so loadVenueFilters
            // can reselect it.
            if (savedInstanceState != null) {
                selectedVenue = (GOFilterPickerItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE");
            }
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        (provider).removeListener(this);
        provider = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE", selectedVenue);
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        return new GOSortOrderView.GOSortOrderItem[]{
                daySortOrder,
        };
    }

    /**
     * The one sort order of this list: sections start when the day of RefDate changes and are
     * titled in the EEEdMMMM format, and the hour index is built from the start date and start
     * time relative to the moment the cursor arrives.
     */
    private static final GOSortOrderView.GOSortOrderItem
            daySortOrder = new GOSortOrderView.GOSortOrderItem(
            50900,
            "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
            new GOSortOrderView.HeaderCheckerProvider() {
                @Override
                public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                    return new DayHeaderChecker(cursor, "RefDate", GCDateUtils.DateFormat.EEEdMMMM);
                }
            }, new GOSortOrderView.SmartIndexFactory() {
        @Override
        public SmartIndexFinder<?> createSmartIndex(Cursor cursor) {
            return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
        }
    }
    );

    @Override
    public void tagFormatterInitialized(final ListTagFormatter formatter, final View view) {
        super.tagFormatterInitialized(formatter, view);

        GOConfigManager manager = GOConfigManager.from(getContext());
        final boolean manyVenues = manager.getBoolean("schedule_shows_on_more_than_one_venue");

        // With several venues and no restored state, the venue filter must exist before the first
        // load, so loading the dates is deferred to the venue loader's callback; otherwise it
        // happens at once below.
        if (manyVenues && !restoredState) {

            getLoaderManager().restartLoader(LoaderId.LOADER_ID_VENUES_LIST, null, new LoaderManager.LoaderCallbacks() {
                @Override
                public void onLoadFinished(Loader loader, Object data) {
                    loadVenueFilters(loader, (Cursor) data);
                }

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // Only venues that can be associated with shows appear in the filter.
                    final String where = "WHERE " + "Venues.can_associate_shows = 1";
                    // Only the third format argument is referenced, so %3$s becomes an empty
                    // string; the WHERE clause is passed to the loader as a separate argument
                    // along with the title and subtitle ordering.
                    return new GOSQLiteCursorLoader(getContext(), String.format(Locale.US,
                            "SELECT " +
                                    "Venues._id                 AS Id, " +
                                    "Venues.title             AS Title, " +
                                    "Venues.subtitle         AS Subtitle, " +
                                    "Venues.photo_suffix AS PhotoSuffix, " +
                                    "Venues.gps_latitude     AS Latitude, " +
                                    "Venues.gps_longitude    AS Longitude, " +
                                    "Venues.pin_image     AS PinImage, " +
                                    "Venues.pin_color     AS PinColor, " +
                                    "Venues.is_rateable AS Rateable, " +
                                    "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
                                    "0    AS VenueDistance, " +
                                    "Venues.tags AS Tags, " +
                                    "CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType " +
                                    "FROM Venues " +
                                    "%3$s " +
                                    "##TAG_FILTER## " +
                                    "ORDER BY ##SORT_ORDER##",
                            0f, 0f, ""),
                            "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
                            where,
                            null
                    );
                }

                // Turns each venue row into a VenueFilterItem, then decides how to offer them.
                // With two or more venues a null entry is put first to stand for all venues and
                // the list is appended to the fragment's filters. With exactly one venue no list
                // is added and that venue is selected directly. With none, selectedVenue is left
                // unchanged.
                public void loadVenueFilters(Loader<Cursor> loader, Cursor cursor) {
                    List<GOFilterPickerItem> filters = new ArrayList<GOFilterPickerItem>();

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            final int id = GCCursor.getInt(cursor, "Id");
                            final String title = GCCursor.getString(cursor, "Title");

                            filters.add(new VenueFilterItem(id, title));
                        }
                    }

                    if (filters.size() > 1) {
                        filters.add(0, null); // Add "All" as a item 0 in the list
                        GOFilterList venuesFilter = new GOFilterList(venueFilterTitle, GOTextManager.from(getContext()).getString(51304), filters);
                        venuesFilter.setDisplayItemColor(false);

                        // Restore selected venue
                        if (selectedVenue != null) {
                            venuesFilter.setCurrentItem(selectedVenue);
                        }

                        ShowsFullListFragment.this.filters.add(venuesFilter);
                    } else if (filters.size() == 1) {
                        selectedVenue = filters.get(0); // Since there is only one, select it.
                    }

                    // Set Filter bar view
                    if (ShowsFullListFragment.this.filters.size() > 1) {
                        // The filter bar is shown only when both a tag filter and a venue filter
                        // exist.
                        isAdapterEmpty();
                    }

                    // Update the selected venue in the Provider
                    ((ShowsFullListProvider)provider).setVenueFilter(selectedVenue);

                    // Call initViewsAndLoadDates from parent class once the venue filters are loaded so the corresponding screen is displayed.
                    initViewsAndLoadDates(view, (AbstractScheduleTagFormatter) formatter);
                }

                @Override
                public void onLoaderReset(Loader loader) {

                }
            });
        } else {
            if (filters.size() > 1) {
                isAdapterEmpty();
            }

            initViewsAndLoadDates(view, (AbstractScheduleTagFormatter) formatter);
        }
    }

    /**
     * Shows the filter bar and binds the first two filter lists to its two buttons; callers check
     * that there are at least two lists first. Each button shows the text of its list's current
     * item, or the list title when the current item is null (for example the "All" entry of the
     * venue list).
     */
    private void isAdapterEmpty() {
        filterBar.setVisibility(View.VISIBLE);
        firstFilterButton.setText((filters.get(0).getCurrentItem() != null) ?
                filters.get(0).getCurrentItem().getText() :
                filters.get(0).getTitle());
        secondFilterButton.setText((filters.get(1).getCurrentItem() != null) ?
                filters.get(1).getCurrentItem().getText() :
                filters.get(1).getTitle());

        firstFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(filters.get(0));
            }
        });
        secondFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick(filters.get(1));
            }
        });

        // Decides whether the filters stay in the bar or move into the menu bar for the current
        // view.
        isTimelineEmpty();
    }


    /*
     * ##################################################
     * Events
     * ##################################################
     */

    @Override
    public void onDateSelected(Date date, int mappedPosition) {
        // The picker position is mapped to the start of that day's section in the list, and the
        // flag stops the resulting scroll from being treated as a user scroll.
        super.onDateSelected(date, mappedPosition);
        // update listview
        int listViewPosition = dateListPositions.get(mappedPosition);
        programmaticScroll = true;
        mListView.setSelectionFromTop(listViewPosition, 0);

        // Center in Calendar.
        mDatePicker.scrollToPosition(mappedPosition);
    }

    @Override
    public void onMonthDateSelected(Date date, int mappedPosition) {
        super.onMonthDateSelected(date, mappedPosition);
        int listViewPosition = dateListPositions.get(mappedPosition);
        programmaticScroll = true;
        mListView.setSelectionFromTop(listViewPosition, 0);
    }

    /**
     * Highlights the picker cell first, then runs the base selection for the date.
     */
    protected void setDateSelectedAndScroll(Date date, int position) {
        mDatePicker.selectDateCell(position);

        setDateSelectedAndScroll(date);
    }

    @Override
    protected boolean isEmptyFullScreen() {
        // Reports a full-screen empty state only when no specific venue is chosen; the check
        // treats a venue whose text matches the venue filter title the same as none.
        return super.isEmptyFullScreen() &&
                (selectedVenue == null || selectedVenue.getText().equalsIgnoreCase(venueFilterTitle));
    }

    @Override
    protected void setItems(View view, Object provider, ListAdapter adapter, int loaderCount, boolean isSortOrderHeadersValid) {
        if (filtersApplied) {
            super.setItems(view, provider, adapter, loaderCount, isSortOrderHeadersValid);

            // After a filter, the selected day may have no shows left. In that case the loop finds
            // previousDate, the last non-empty position at or before the selection, and nextDate,
            // the first non-empty position after it.
            if ((mDatePicker.getSelectedDate() != null) && emptyDatePositions.contains(mDatePicker.getSelectedDatePosition())) {
                // Closest dates with shows at or before and after the selected one.
                int previousDate = -1;
                int nextDate = -1;
                for (int i = 0; i < dateListPositions.size(); i++) {
                    if (dateListPositions.get(i) == -1) {
                        continue;
                    }
                    if (i <= mDatePicker.getSelectedDatePosition()) {
                        previousDate = i;
                    } else {
                        nextDate = i;
                        break;
                    }
                }

                Long distancePreviousDate = null;
                Long distanceNextDate = null;

                if (previousDate != -1) {
                    DateInfo previousDateInfo = mDatePicker.getDateAtPostion(previousDate);
                    distancePreviousDate = mDatePicker.getSelectedDate().getTime() - previousDateInfo.date.getTime();
                }
                if (nextDate != -1) {
                    DateInfo nextDateInfo = mDatePicker.getDateAtPostion(nextDate);
                    distanceNextDate = nextDateInfo.date.getTime() - mDatePicker.getSelectedDate().getTime();
                }

                // The closer of the two wins by time in milliseconds, and a tie goes to the
                // earlier day: if the previous day with shows is 2 days back and the next is 1 day
                // ahead, the next one is chosen; if both are 1 day away, the previous one is.
                if ((distancePreviousDate != null) && (distanceNextDate != null)) {
                    if (distanceNextDate < distancePreviousDate)
                        mDatePicker.selectDateCell(nextDate);
                    else
                        mDatePicker.selectDateCell(previousDate);
                } else {
                    if (distancePreviousDate != null)
                        mDatePicker.selectDateCell(previousDate);
                    else if (distanceNextDate != null)
                        mDatePicker.selectDateCell(nextDate);
                }
            }

            // Scroll to selected date
            if (mDatePicker.getSelectedDatePosition() != -1) {
                // Jumps the list to the section of the now selected day and records that day as
                // the fragment's selected date.
                mListView.setSelection(dateListPositions.get(mDatePicker.getSelectedDatePosition()));
                mSelectedDate = mDatePicker.getSelectedDate();
            }
        } else {
            super.setItems(view, provider, adapter, loaderCount, isSortOrderHeadersValid);
        }
    }

    @Override
    public void onTagFilterResult(int pickerId, int resultCode, Intent data) {
        if(data != null && pickerId == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR && data != null) {
            // This local filters is the returned list and hides the field, so the field is reached
            // through this.filters.
            GOFilterList filters = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
            final GOFilterPickerItem selectedItem = filters.getCurrentItem();

            // With one filter list, the single picker label shows the choice and slot 0 is
            // replaced. With two lists, the venue list occupies slot 1 and the tag list slot 0,
            // each with its own button.
            Boolean use1Filter = this.filters.size() == 1;

            String buttonText = (selectedItem != null) ? selectedItem.getText() : filters.getTitle();

            if (use1Filter) {
                filterPickerTextView.setText(buttonText);
                this.filters.set(0, filters);
            }

            // Venue Filter
            if (filters.getTitle().equalsIgnoreCase(venueFilterTitle)) {
                if (!use1Filter) {
                    this.filters.set(1, filters);
                    secondFilterButton.setText(buttonText);
                }
                selectedVenue = selectedItem;

                ((ShowsFullListProvider)provider).setVenueFilter(selectedVenue);
            } else {
                if (!use1Filter) {
                    this.filters.set(0, filters);
                    firstFilterButton.setText(buttonText);
                }
                getTagFormatter().setCurrentTag((GOTagManager.Tag) filters.getCurrentItem());
                selectedTag = (GOTagManager.Tag) filters.getCurrentItem();
            }

            // Marking filters as applied makes the next setItems move an empty selected day to the
            // nearest day that still has shows.
            filtersApplied = true;
            onSelectTagFilter();
        }
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem item) {
        super.onSelectSortOrder(item);
        provider.setSortOrder(item);
    }

    /**
     * Rebuilds both position lists from scratch on each load. For each picker day it takes the
     * first GODatabaseHashMap whose RefDate falls on that day and stores one past its index; days
     * without a match store -1. Example: three picker days, the first day's first row at index 0,
     * nothing for the second, the third day's first row at index 4 gives [1, -1, 5] and
     * emptyDatePositions [1].
     */
    private void updateAdapter(ArrayList<GOUtils.BaseType> elements) {

        // Without picker dates the elements are emptied, so nothing is listed that could not be
        // mapped to a day.
        if (mDates == null && elements != null) {
            elements.clear();
        }

        dateListPositions = new ArrayList<>();
        emptyDatePositions = new ArrayList<>();

        if (elements == null || mDates == null)
            return;

        Boolean hasCell = false;
        for (DateInfo datePickerDate : mDates) {
            for (GOUtils.BaseType element : elements) {

                if (element instanceof GODatabaseHashMap) {
                    Date show = ((GODatabaseHashMap) element).getDate("RefDate");

                    if (GCDateUtils.isSameDay(show, datePickerDate.date)) {
                        int listViewPosition = elements.indexOf(element) + 1;
                        dateListPositions.add(listViewPosition);
                        hasCell = true;
                        break;
                    }
                }
            }

            if (!hasCell)
            {
                int datePickerPosition = mDates.indexOf(datePickerDate);
                emptyDatePositions.add(datePickerPosition);

                // Add the Index to keep the relation between the DateList and the DatePicker.
                dateListPositions.add(-1);
            }

            hasCell = false;
        }
    }

    // Scroll Events
    @Override
    protected void onAdapterSet() {
        // Scroll callbacks are wired only once an adapter is in place, so onScroll always has a
        // list to reason about.
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Detect if it is handled by the code or the user should be considered.
        userScrolling = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);

        // A scroll started by code counts as finished once the list is idle.
        if (programmaticScroll && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            programmaticScroll = false;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No date positions computed yet.
        if (dateListPositions == null) {
            return;
        }

        // Detect the selected element from the first visible index.
        int index = dateListPositions.indexOf(firstVisibleItem);

        Boolean filteredDateSelected = filtersApplied && (mDatePicker.getSelectedDate() != null);
        DateInfo selectedDateInfo = null;

        // ListView is being scrolled by the user, set the DatePicker.
        if (dateListPositions != null && userScrolling) {
            // During user scrolls the picker follows only when a section start reaches the top;
            // rows inside a section leave the selection alone.
            if (index != -1) {
                selectedDateInfo = mDatePicker.getDateAtPostion(index);
                setDateSelectedAndScroll(selectedDateInfo.date, index);
            }
        } else if (visibleItemCount != 0) {
            // List is not being scrolled by the user, scroll it from code. (Calendar)
            if (!programmaticScroll && !filteredDateSelected) {
                // When the top row is inside a section, the loop walks back to the last day whose
                // section starts at or before the row after it. Example: with [1, -1, 5] and first
                // visible row 3, position 2 (5 > 4) and position 1 (-1) are skipped, and position
                // 0 (1 ≤ 4) is selected.
                if (index == -1) {
                    // Get the last DateCell with an Index which is in the same position than the
                    // first visible one or before.
                    for (int i = dateListPositions.size()-1; i >= 0; i--) {
                        if (dateListPositions.get(i) <= firstVisibleItem + 1 && dateListPositions.get(i) != -1) {
                            selectedDateInfo = mDatePicker.getDateAtPostion(i);
                            setDateSelectedAndScroll(selectedDateInfo.date, i);
                            break;
                        }
                    }
                } else {
                    // Update the selected cell in the DatePicker.
                    selectedDateInfo = mDatePicker.getDateAtPostion(index);
                    setDateSelectedAndScroll(selectedDateInfo.date, index);
                }
            }
            // Any non-user scroll with visible rows clears the flag, whether it was handled above
            // or skipped.
            programmaticScroll = false;
        }
    }

    @Override
    public void onRecyclerViewScrollHorizontally(int dx) {
        super.onRecyclerViewScrollHorizontally(dx);
        // Update listview
        int listViewPosition = dateListPositions.get(mDatePicker.getSelectedDatePosition());

        programmaticScroll = true;
        mListView.setSelectionFromTop(listViewPosition, 0);

    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> elements) {
        // Positions are rebuilt and empty days disabled only when the view exists and rows
        // arrived; the base class receives the elements in every case.
        if (getView() != null && elements != null && elements.size() > 0) {
            updateAdapter(elements);
            mDatePicker.disableDates(emptyDatePositions);
        }

        super.onDataLoaded(elements);
    }

    @Override
    public void onDataLoadedWithError() {
        super.onDataLoadedWithError();
    }

    @Override
    protected void switchBetweenListViewAndTimeline(boolean isTimelineClick) {
        super.switchBetweenListViewAndTimeline(isTimelineClick);
        // Filter placement depends on whether the timeline is visible, so it is refreshed after
        // every switch.
        isTimelineEmpty();
    }

    @Override
    protected void displayTimelineWithState() {
        super.displayTimelineWithState();
        isTimelineEmpty();
    }

    /**
     * Places the filters for the current view. With two filter lists, the timeline hides the bar
     * and puts the first filter in the menu bar, while the list shows the bar and restores the
     * default menu-bar logo. With fewer lists, the timeline gets the logo, and the list puts its
     * single filter in the menu bar.
     */
    private void isTimelineEmpty() {
        if (filterBar != null && filters != null && filters.size() > 1) {
            if (mTimelineVisible && getMenuBar() != null) {
                filterBar.setVisibility(View.GONE);
                addFilterToMenuBar(filters.get(0));
            } else {
                filterBar.setVisibility(View.VISIBLE);
                displayDefaultLogoInMenubar = true;
                getMenuBar().resetCenterView();
            }
        } else if (mTimelineVisible) {
            displayDefaultLogoInMenubar = true;
            getMenuBar().resetCenterView();
        } else if (filters != null && filters.size() > 0) {
            addFilterToMenuBar(filters.get(0));
        }
    }

    @Override
    protected void changeMenubar() {
        super.changeMenubar();
        isTimelineEmpty();
    }
}
