/*
 * Shows the shows of one selected day as a list and reloads them through ShowsDailyListProvider
 * whenever the day or the sort order changes. The provider is created in onCreate with this
 * fragment as its listener and detached in onDestroy. Each date-picker tap, month selection or
 * horizontal swipe copies the chosen date into the provider and runs it again, because the
 * provider's query covers a single ref_date. The sort orders offered depend on configuration: time
 * order always, plus a venue-grouped order when shows span more than one venue.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.goframework.format.CursorSimpleStringFormatter;
import com.allevan.android.goevent.goframework.list.FormatterHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.Date;

public class ShowsDailyListFragment extends BaseShowsListFragment implements DataProvider.DataProviderListener {

    /**
     * Groups shows under venue headers: the header checker starts a new section when the VenueId
     * column changes and labels it with VenueTitle, both aliases from ShowsDailyListProvider's
     * SELECT. The clause ends with a comma so that it can sit in front of the title term that
     * follows ##SORT_ORDER## in that query.
     */
    private static final GOSortOrderView.GOSortOrderItem
            venueSortOrder = new GOSortOrderView.GOSortOrderItem(
            50901,
            "Venues.sort_order, Venues.title COLLATE LOCALIZED, ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
            new GOSortOrderView.HeaderCheckerProvider() {
                @Override
                public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                    final CursorSimpleStringFormatter formatter = new CursorSimpleStringFormatter("VenueTitle");
                    return new FormatterHeaderChecker(cursor, "VenueId", formatter);
                }
            }),
            timeSortOrder = new GOSortOrderView.GOSortOrderItem(
                    50900,
                    "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
                    null, new GOSortOrderView.SmartIndexFactory() {
                @Override
                public SmartIndexFinder<?> createSmartIndex(Cursor cursor) {
                    // Time order has no section headers; its index finder works from the start
                    // date and start time columns and the moment this cursor arrives.
                    return new HourSmartIndexFinder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
                }
            }
            );

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        GOConfigManager manager = GOConfigManager.from(context);

        // The venue order is offered only when this flag is set; time order comes first in both
        // arrays.
        final boolean manyVenues = manager.getBoolean("schedule_shows_on_more_than_one_venue");

        if (manyVenues) {
            return new GOSortOrderView.GOSortOrderItem[]{
                    timeSortOrder,
                    venueSortOrder,
            };
        } else {
            return new GOSortOrderView.GOSortOrderItem[]{
                    timeSortOrder,
            };
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider reports back to this fragment; onDestroy removes that listener and drops
        // the reference.
        provider = new ShowsDailyListProvider(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        (provider).removeListener(this);
        provider = null;
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter formatter, View view) {
        super.tagFormatterInitialized(formatter, view);
        // Views and dates are set up from this callback, so nothing is loaded before the tag
        // formatter exists.
        initViewsAndLoadDates(view, (AbstractScheduleTagFormatter) formatter);
    }




    /*
     * ##################################################
     * Events
     * ##################################################
     */

    @Override
    public void onDateSelected(Date date, int mappedPosition) {
        super.onDateSelected(date, mappedPosition);

        ((ShowsDailyListProvider) provider).setSelectedDate(date);
        // The daily query matches one ref_date, so a new date needs a fresh run.
        provider.run();
    }

    @Override
    public void onMonthDateSelected(Date date, int mappedPosition) {
        super.onMonthDateSelected(date, mappedPosition);
        ((ShowsDailyListProvider) provider).setSelectedDate(date);
        provider.run();
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem item) {
        super.onSelectSortOrder(item);

        // Drops the current adapter before reloading in the new order. The rerun happens only when
        // a date is known, because the provider refuses to load while its date is null.
        mAdapter = null;
        provider.setSortOrder(item);
        if (mSelectedDate != null) {
            ((ShowsDailyListProvider) provider).setSelectedDate(mSelectedDate);
            provider.run();
        }
    }

    @Override
    public void onRecyclerViewScrollHorizontally(int dy) {
        super.onRecyclerViewScrollHorizontally(dy);

        ShowsDailyListProvider dataProvider = ((ShowsDailyListProvider) provider);

        // Compares Date references, not values, so a new Date object for the same day still sets
        // it again and reruns the query.
        if (dataProvider.getSelectedDate() != mSelectedDate) {
            dataProvider.setSelectedDate(mSelectedDate);
            provider.run();
        }

    }
}
