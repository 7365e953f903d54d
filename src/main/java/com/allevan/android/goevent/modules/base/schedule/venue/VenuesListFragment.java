/*
 * Shows the schedule's list of venues, sortable by title or, when the configuration allows it, by
 * distance from the device. Changing the sort order or the tag filter clears the adapter and
 * either reloads through the VenuesListProvider at once or, for distance, waits for
 * GOLocationManager to call update. An ACCURATE_COORDINATES status triggers the load, and other
 * statuses switch the list to a loading or error StatefulView. Loaded rows come back through
 * onDataLoaded into updateItems, which builds a VenueListAdapter on the first load and refills it
 * afterwards. Tapping a row opens either the venue detail screen or that venue's schedule,
 * depending on the row's DetailViewType.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.summertime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VenuesListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener, GOLocationManager.LocationSimpleListener, DataProvider.DataProviderListener {

    /**
     * The title item carries a full ORDER BY clause. The distance item names the VenueDistance
     * column, which the provider's query fills with the constant 0, so the real distance order
     * comes from the provider's in-memory sort.
     */
    private static final GOSortOrderView.GOSortOrderItem sortByTitle = new GOSortOrderView.GOSortOrderItem(50903, "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC");
    private static final GOSortOrderView.GOSortOrderItem sortByDistance = new GOSortOrderView.GOSortOrderItem(50902, "VenueDistance");

    private GOLocationManager locationManager;
    private Handler handler = new Handler();
    private GOAdSimpleArrayAdapter adapter;
    /**
     * Last status code applied by update. It starts as waiting, and onSelectTagFilter reuses it
     * when no location is known.
     */
    private int state = GOLocationManager.GeolocState.WAITING_FOR_LOCATION;
    /**
     * Becomes true on the first tag filter result and is never reset. isNotTagFiltered hands its
     * negation to setItems.
     */
    private boolean tagFilterApplied = false;

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context c) {

        // Distance sorting is offered only when the "schedule_venue_with_coordinates" flag is
        // true. Otherwise the sort view lists the title order alone.
        if (!GOConfigManager.from(c).getBoolean("schedule_venue_with_coordinates"))
            return new GOSortOrderView.GOSortOrderItem[]{sortByTitle};
        return new GOSortOrderView.GOSortOrderItem[]{sortByTitle, sortByDistance};
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {

        // Bundle.getIntArray returns null for an absent key. So in the exclude branch a missing
        // filter array reaches ListFilteredTagFormatter as null.
        Bundle arguments = getArguments();

        /** If there's restriction on tags defined from the mapping, use this in priority **/
        if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
            return new ListRestrictedTagFormatter(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 4, 51301);

            /** If there's filter or tag defined from the mapping, use this in priority **/
        else if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
            return new ListFilteredTagFormatter(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), arguments.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 4, 51301);

            /** If there's filter or tag defined from the mapping, use this in priority **/
        else if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"))
            return new ListFilteredTagFormatter(context, listener, arguments != null ? arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 4, 51301);

            /** We only show venues that can associate shows **/
        else
            return new VenueCanAssociateShowsTagFormatter(context, listener, null, 4, 51301);
    }

    /**
     * Default formatter when the arguments carry no tag rules. It narrows both the venue query and
     * the tag list query to venues whose can_associate_shows column is 1.
     */
    public class VenueCanAssociateShowsTagFormatter extends ListFilteredTagFormatter {

        public VenueCanAssociateShowsTagFormatter(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener, int[] tagIds, int locationType, int displayMode) {
            super(context, listener, tagIds, locationType, displayMode);
        }

        @Override
        public void appendRequestExpression(StringBuilder builder) {
            super.appendRequestExpression(builder);

            // The condition is added only while no tag is selected. With a tag chosen, the
            // expression is whatever the parent class builds.
            if (mCurrentTag == null) {
                builder.append("Venues.can_associate_shows = 1");
            }
        }

        @Override
        public void appendTagListRequestFirstExpression(StringBuilder builder) {
            super.appendTagListRequestFirstExpression(builder);

            // Added unconditionally, straight after the parent's text, so every tag list query is
            // limited to venues that can associate shows.
            builder.append("Venues.can_associate_shows = 1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        setEmptyViewText(GOTextManager.from(getContext()).getString(50714));

        locationManager = GOLocationManager.from(getActivity());

        // Location tracking starts here only when distance is already the selected order. A
        // title-sorted list loads without any location.
        if (getSelectedSortOrder() == sortByDistance) {
            locationManager.startTrackingPosition(this);
        }

        // A new provider is created for each view and is detached and dropped again in
        // onDestroyView.
        provider = new VenuesListProvider(getActivity(), this);

        return view;
    }

    /**
     * Called when the tag formatter value gets initialized.
     *
     * @param tagFormatter The implementation-specific tag formatter.
     * @param tagBarView   Tag bar view in order to update it.
     */
    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View tagBarView) {
        // The adapter field may still be null here if no data has loaded yet.
        super.tagFormatterInitialized(tagFormatter, tagBarView);

        // Update the tag view.
        initViews(tagBarView, (AbstractScheduleTagFormatter) tagFormatter, adapter, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops tracking only if this fragment is still registered. When the title order was used,
        // tracking was never started.
        if (locationManager.isTrackingPosition(this))
            locationManager.stopTrackingPosition(this);

        // Detaches the fragment before dropping the provider, so a load finishing later does not
        // call back into a destroyed view.
        provider.removeListener(this);
        provider = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // isEnabled is checked first so that taps on disabled rows do nothing.
        if (adapter != null && adapter.isEnabled(position)) {
            GODatabaseHashMap venue = (GODatabaseHashMap) adapter.getItem(position);
            Bundle bundle = new Bundle();

            if (venue != null) {

                // DetailViewType comes from the provider's SQL CASE. It is 0 when any of link1,
                // link2, description or photo_suffix is non-null, and 1 otherwise. The value is
                // compared with the two DetailType enums to pick the target screen.
                if (venue.getInt("DetailViewType") == SQLiteColumns.Venue.DetailType.DETAIL.getType()) {

                    bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", venue.getInt("Id"));
                    bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);

                    startFragment(this, DetailViewConfiguration.getDetailClassForType(4), bundle);
                } else if (venue.getInt("DetailViewType") == SQLiteColumns.Venue.DetailType.SCHEDULE.getType()) {

                    bundle.putInt("com.allevan.android.goevent.extra.VENUE_ID", venue.getInt("Id"));
                    // NbObjects is the count of Shows rows with this venue_id. A venue with 3
                    // shows passes true and one with none passes false.
                    bundle.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", venue.getInt("NbObjects") > 0);

                    startFragment(this, VenueScheduleListFragment.class, bundle);
                }
            }
        }
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        super.onSelectSortOrder(sortOrder);
        // Clearing the adapter makes the next updateItems build a fresh VenueListAdapter instead
        // of refilling the old one.
        adapter = null;

        View view = getView();
        // The provider needs the new order before any load, because its onDataReady branches on
        // it.
        provider.setSortOrder(sortOrder);

        // Orders are compared by mTitleId rather than by reference.
        if (sortOrder.mTitleId == sortByDistance.mTitleId) {
            if (view != null) {
                ((StatefulView) view.findViewById(R.id.stateful_view)).setErrorTitle(GOTextManager.from(view.getContext()).getString(50703));
                ((StatefulView) view.findViewById(R.id.stateful_view)).setLoadingText(GOTextManager.from(view.getContext()).getString(101300));
            }
            // No load is started here. The list is loaded when the location manager reports
            // ACCURATE_COORDINATES through update.
            locationManager.startTrackingPosition(this);
        } else {
            if (view != null) {
                ((StatefulView) view.findViewById(R.id.stateful_view)).setErrorTitle(GOTextManager.from(view.getContext()).getString(112));
                ((StatefulView) view.findViewById(R.id.stateful_view)).setLoadingText(GOTextManager.from(view.getContext()).getString(110));
            }
            locationManager.stopTrackingPosition(this);
            // Title order needs no location, so tracking stops and the data is reloaded
            // immediately.
            provider.run();
        }
    }

    @Override
    public void onSelectTagFilter() {
        adapter = null;
        // With distance order and no known location, a stored ACCURATE_COORDINATES is downgraded
        // to NO_LOCATION_AVAILABLE. This stops update from starting a provider run that could not
        // compute distances.
        if (getSelectedSortOrder() == sortByDistance && locationManager.getLastLocation() == null) {
            if (state == GOLocationManager.GeolocState.ACCURATE_COORDINATES) {
                state = GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE;
            }
            update(state, null);
        } else
            provider.run();
    }

    /**
     * Takes an action depending on the location status.
     *
     * @param statusCode Location status reported by GOLocationManager.
     * @param location   Last location.
     */
    @Override
    public void update(int statusCode, Location location) {

        // Returning here also leaves state unchanged, so a status that arrives before the view
        // exists is not recorded.
        View view = getView();

        /** View is not yet created.  **/
        if (view == null) return;

        // 1026 shows the waiting state (STATE_LOADING), and 1027 loads data. Any other code shows the
        // location error state (STATE_ERROR).
        switch (statusCode) {

            case GOLocationManager.GeolocState.WAITING_FOR_LOCATION:

                ListView listView2 = ((ListView) view.findViewById(android.R.id.list));
                StatefulView statefulView2 = ((StatefulView) view.findViewById(R.id.stateful_view));

                listView2.setVisibility(View.GONE);
                statefulView2.setVisibility(View.VISIBLE);
                statefulView2.setState(StatefulView.STATE_LOADING);

                break;

            case GOLocationManager.GeolocState.ACCURATE_COORDINATES:
                provider.run();
                break;

            default:
                ListView listView = ((ListView) view.findViewById(android.R.id.list));
                StatefulView statefulView = ((StatefulView) view.findViewById(R.id.stateful_view));

                listView.setVisibility(View.GONE);
                statefulView.setVisibility(View.VISIBLE);
                statefulView.setErrorTitle(GOTextManager.from(view.getContext()).getString(50703));
                statefulView.setState(StatefulView.STATE_ERROR);
                break;
        }

        // Recorded for every handled code so that onSelectTagFilter can replay it later.
        state = statusCode;
    }

    @Override
    public void onTagFilterResult(int requestCode, int resultCode, Intent data) {
        // Set before delegating, so the reload that the parent may start already sees the filtered
        // flag.
        tagFilterApplied = true;
        super.onTagFilterResult(requestCode, resultCode, data);
    }

    private boolean isNotTagFiltered(){
        return !tagFilterApplied;
    }

    /**
     * Adds rating views and distance subtitles on top of the base ad-aware array adapter.
     */
    private class VenueListAdapter extends GOAdSimpleArrayAdapter {

        public VenueListAdapter(Context context, List items, Handler handler) {
            super(context, items, handler);
        }

        @Override
        public void bindView(final Context context, View view, int position, int type) {
            super.bindView(context, view, position, type);
            final Object object = getItem(position);

            // Ratings appear only when "object_rating_enabled" is on. Then rateable rows get a
            // rating bound to their Id with type 4, and other rows hide the rating view.
            if (GOConfigManager.from(context).getBoolean("object_rating_enabled")) {
                if (view instanceof GOListViewCell && object instanceof GODatabaseHashMap) {
                    GOListViewCell cell = (GOListViewCell) view;
                    GODatabaseHashMap map = (GODatabaseHashMap) object;

                    if (map.getInt("Rateable") == 1) {
                        cell.setRating(4, map.getInt("Id"));
                    } else {
                        cell.getRatingView().setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected String getCellSubtitle2(GODatabaseHashMap item) {
            // The distance subtitle is computed per cell from the manager's last location. For any
            // other order, the parent's subtitle is used.
            if (getSelectedSortOrder() == sortByDistance) {

                double venueLat = item.getDouble("Latitude");
                double venueLong = item.getDouble("Longitude");

                Location lastLocation = locationManager.getLastLocation();
                // Location.distanceBetween writes the distance in metres into results[0], which is
                // then truncated to whole metres.
                float[] results = new float[2];
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), venueLat, venueLong, results);

                int distanceInMeters = (int) results[0];

                // Imperial strings are chosen only when the default locale's ISO3 country equals
                // that of Locale.US.
                String defaultCountryCode = Locale.getDefault().getISO3Country();
                boolean countrySupportsFeet = defaultCountryCode.equalsIgnoreCase(Locale.US.getISO3Country());
                // Beyond 50000 m a fixed string is shown. From 1001 to 50000 m the value is in
                // kilometres, or kilometres times 0.62137 when imperial. For example, 2500 m gives
                // 2.5, or about 1.553.
                if (distanceInMeters > 50000) {
                    // > 50 km display "X dis away"
                    return (countrySupportsFeet) ? GOTextManager.from(getContext()).getString(51705) : GOTextManager.from(getContext()).getString(51700);
                } else if (distanceInMeters > 1000) {
                    // > 1 km
                    return (countrySupportsFeet) ? String.format(Locale.US, GOTextManager.from(getContext()).getString(51703), ((float) distanceInMeters / 1000.0f) * 0.62137f) : String.format(Locale.US, GOTextManager.from(getContext()).getString(51701), (float) distanceInMeters / 1000.0f);
                } else {
                    // Up to 1000 m the raw metre count is shown, or the metres times 1.09361
                    // rounded when imperial. For example, 800 m gives 875.
                    return (countrySupportsFeet) ? String.format(Locale.US, GOTextManager.from(getContext()).getString(51704), Math.round(distanceInMeters * 1.09361f)) : String.format(Locale.US, GOTextManager.from(getContext()).getString(51702), distanceInMeters);
                }
            } else {
                return super.getCellSubtitle2(item);
            }
        }
    }

    @Override
    public String getMetricsViewName() {
        // Yields "/schedule/venues".
        return String.format(Locale.US, "/schedule/%s", "venues");
    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> objects) {

        if (getSelectedSortOrder().mTitleId == sortByDistance.mTitleId) {

            // Under distance order, an empty list means the provider dropped every row, for
            // example because no location was known. It is reported through update as
            // NO_LOCATION_AVAILABLE before the list is refreshed.
            if (objects != null && objects.size() == 0)
                update(GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE, null);
        }
        updateItems(objects);
    }

    @Override
    public void onDataLoadedWithError() {
        updateItems(null);
    }

    private void updateItems(ArrayList<GOUtils.BaseType> objects) {
        // First load after a reset: the adapter is created with the list and passed to setItems.
        if (adapter == null) {
            adapter = new VenueListAdapter(getContext(), objects, handler);
            setItems(getView(), objects, adapter, null, isNotTagFiltered());
        } else {
            // Later loads reuse the adapter. A null list after an error just leaves it empty
            // before notifying.
            adapter.clear();
            if (objects != null) {
                adapter.addAll(objects);
            }
            setItems(getView(), objects, null, isNotTagFiltered());
            adapter.notifyDataSetChanged();
        }
    }
}
