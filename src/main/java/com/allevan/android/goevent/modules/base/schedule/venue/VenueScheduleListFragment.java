/*
 * Shows the scheduled shows of one venue as a list, with a toolbar item that opens a map of that
 * venue. onCreate reads the venue id and builds a VenueScheduleListProvider with a default sort
 * order. Once the tag formatter is ready, tagFormatterInitialized runs the provider. The provider
 * answers through onDataLoaded, which prepares the locate intent, or through
 * onDataLoadedWithError; both then go through updateList. Sort and filter changes reset the shared
 * adapter field and rerun the provider, so the next load builds a fresh adapter. Favorite changes
 * only redraw the current adapter.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.list.DayHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.HourSmartIndexFinder;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VenueScheduleListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener,
        GCToolbar.OnToolbarItemSelectedListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener {
    /**
     * Stays 0 when the fragment has no arguments, and is -1 when the arguments lack
     * EXTRA_VENUE_ID. The provider's query and the map lookup both use it.
     */
    private int venueId;

    /**
     * Favorite callbacks are posted through this handler before they touch the adapter.
     */
    private Handler mainHandler = new Handler();

    /**
     * Handed to every VenueScheduleAdapter this fragment creates.
     */
    private Handler listHandler = new Handler();
    /**
     * When true, onDataLoaded never builds locateIntent, so the locate item stays hidden.
     */
    private Boolean hideLocateOnMap = false;

    public static final String EXTRA_VENUE_ID = "com.allevan.android.goevent.extra.VENUE_ID";
    public static final String EXTRA_HAS_DATA = "com.allevan.android.goevent.extra.HAS_DATA";

    private GCToolbar toolbar;
    /**
     * Stays null until a load yields map options. While it is null, the locate item is hidden and
     * tapping it does nothing.
     */
    private Intent locateIntent;

    /**
     * Null until the first load. onSelectSortOrder and onSelectTagFilter set it back to null so
     * that updateList builds a new adapter.
     */
    private VenueScheduleAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so favorite updates reach the fragment for its
        // whole life.
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);

        if (getArguments() != null) {
            venueId = getArguments().getInt(EXTRA_VENUE_ID, -1);
            hideLocateOnMap = getArguments().getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false);
        }

        // Created only after venueId is read, because the id goes into the provider's SQL. This
        // fragment is the provider's listener.
        provider = new VenueScheduleListProvider(getActivity(), this, venueId);
        // The default order puts a day header over each ShowDateStart value. Its smart index is
        // built from ShowDateStart and ShowTimeStart, measured against the current time.
        provider.setSortOrder(new GOSortOrderView.GOSortOrderItem(50900,
                "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
                new GOSortOrderView.HeaderCheckerProvider() {
                    @Override
                    public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                        // ShowDateStart is the alias for ShowsExtended.ref_date in the provider
                        // query, shown here as weekday, day and month.
                        return new DayHeaderChecker(cursor, "ShowDateStart",
                                GCDateUtils.DateFormat.EEEdMMMM);
                    }
                },
                new GOSortOrderView.SmartIndexFactory() {
                    @Override
                    public SmartIndexFinder<?> createSmartIndex(Cursor cursor) {
                        // new Date() is taken each time an index is created, so every cursor is
                        // compared with the time of its own load.
                        return new HourSmartIndexFinder(cursor,
                                "ShowDateStart", "ShowTimeStart",
                                new Date());
                    }
                }));
    }

    /**
     * A restricted tag list in the arguments wins. Otherwise an exclude list is used together with
     * the filter list. Otherwise only the filter list is used, and it is null when there are no
     * arguments.
     */
    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {

        Bundle args = getArguments();

        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {

            int[] filteredTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS");

            return new ListRestrictedTagFormatter(context, listener, filteredTagIds, 1, 51301);

        } else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {

            // Bundle.getIntArray returns null when FILTER_TAG_IDS was never set, so the formatter
            // can get only an exclude list.
            int[] filteredTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS");
            int[] excludedTagIds = args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS");

            return new ListFilteredTagFormatter(context, listener, filteredTagIds, excludedTagIds, 1, 51301);

        } else {

            int[] filteredTagIds = args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null;

            return new ListFilteredTagFormatter(context, listener, filteredTagIds, 1, 51301);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Init the toolbar
        toolbar = new GCToolbar(getActivity(), this);
        // The toolbar is injected into the view from the superclass here. tagFormatterInitialized
        // and onDataLoaded rely on it existing.
        toolbar.inject(v);

        return v;
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter formatter, View v) {
        super.tagFormatterInitialized(formatter, v);

        // The adapter is normally still null at this point; updateList creates it after the first
        // load.
        initViews(v, (AbstractScheduleTagFormatter) formatter, adapter, false);

        // Without EXTRA_HAS_DATA the provider never runs: the toolbar is removed and setItems gets
        // no items, no adapter and a true last argument.
        if (getArguments().getBoolean(EXTRA_HAS_DATA)) {
            // The query is skipped when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                provider.run();
            }
        } else {
            toolbar.uninjectFrom((ViewGroup) getView());
            setItems(getView(), null, null, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registrations made in onCreate, so neither manager keeps calling into a
        // destroyed fragment.
        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
        provider.removeListener(this);
        provider = null;
    }

    @Override
    public void onFavoriteChanged(boolean inserted) {
        // The refresh runs on mainHandler's thread, and only while the fragment is attached and
        // has an adapter. Each cell then reads its favorite state again.
        this.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.allevan.android.goevent.gcframework.widget.GCToolbar.OnToolbarItemSelectedListener
     * #createToolbarOptions(com.allevan.android.goevent.gcframework.widget.GCToolbar)
     */
    @Override
    public void createToolbarOptions(GCToolbar toolbar) {
        // The locate item is added with a text from GOTextManager. onDataLoaded later shows or
        // hides it.
        toolbar.addItem("gd_action_bar_locate", R.id.action_bar_locate,
                GOTextManager.from(getContext())
                        .getString(100600));
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.allevan.android.goevent.gcframework.widget.GCToolbar.OnToolbarItemSelectedListener
     * #onToolbarItemSelected(android.view.View, int)
     */
    @Override
    public void onToolbarItemSelected(View view, int id) {
        switch (id) {
            case R.id.action_bar_locate:
                // locateIntent stays null until a load supplies a map id or usable coordinates.
                if (locateIntent != null) {
                    startActivity(locateIntent);
                }
                break;
        }
    }

    /**
     * Sur le clic d'un item de la liste.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Positions the adapter reports as disabled are ignored. A row's ObjectType chooses the
        // detail class, and both ObjectId and ObjectType travel in the arguments.
        if (adapter != null && adapter.isEnabled(position)) {
            GODatabaseHashMap element;
            element = (GODatabaseHashMap) adapter.getItem(position);
            if (element != null) {
                int type = element.getInt("ObjectType");
                Bundle args = new Bundle();
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", element.getInt("ObjectId"));
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
                startFragment(this, DetailViewConfiguration.getDetailClassForType(type), args);
            }
        }
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem item) {
        // Dropping the adapter makes updateList build a new one for the re-sorted rows instead of
        // refilling the old one.
        adapter = null;
        provider.setSortOrder(item);
        provider.run();
    }

    @Override
    public void onSelectTagFilter() {
        adapter = null;
        provider.run();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.allevan.android.goevent.goframework.provider.DataProvider.DataProviderListener#onDataLoaded
     * (java.util.ArrayList)
     */
    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> items) {
        // A null or empty result skips the locate setup, so the toolbar keeps its previous state.
        if (items != null && items.size() > 0) {
            Bundle mapOptions = new Bundle();
            // A venue with its own map opens that map focused on the venue. Otherwise a marker is
            // built from the venue columns of the first database row.
            Map map = GOMapManager.from(getContext())
                    .getMapForVenueId(venueId);
            if (map == null) {
                // Venue location is taken from the first database row of the list
                GODatabaseHashMap info = null;
                // Steps through items until it finds the first GODatabaseHashMap, skipping other
                // BaseType entries. For example, with [other, row, row] it stops at index 1 and
                // index ends at 2.
                int index = 0;
                do {
                    Object object = items.get(index++);
                    if (object instanceof GODatabaseHashMap) {
                        info = (GODatabaseHashMap) object;
                    }
                } while (info == null && index < items.size());
                if (info != null) {
                    double latitude = info.getDouble("Latitude");
                    double longitude = info.getDouble("Longitude");
                    // A latitude or longitude of exactly 0 counts as no location, so no marker
                    // options are added.
                    if (latitude != 0 && longitude != 0) {
                        // Rateable is stored as an integer, and only 1 counts as rateable.
                        GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(latitude, longitude, venueId,
                                info.getString("VenueTitle"), info.getString("VenueSubtitle"),
                                info.getString("PhotoSuffix"), info.getString("PinImage"),
                                info.getString("PinColor"), info.getInt("Rateable") == 1);
                        mapOptions.putSerializable(
                                "com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos);
                    }
                }
            } else {
                mapOptions.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getId());
                mapOptions.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID",
                        venueId);
            }
            // mapOptions stays empty when there is no map and no usable coordinates. In that case
            // no new intent is built, and any locateIntent from an earlier load is kept.
            if (!hideLocateOnMap && mapOptions.size() > 0) {
                locateIntent = FeatureHelper.createModalFragmentActivity(getContext(),
                        GoogleMapFragment.class, mapOptions);
            }
            // Visibility follows locateIntent, so an intent built by an earlier load keeps the
            // item visible.
            toolbar.findViewById(R.id.action_bar_locate).setVisibility(
                    locateIntent == null ? View.GONE : View.VISIBLE);
            toolbar.updateVisibility();
        }
        // Runs for empty results too, so the list is refreshed even when no shows match.
        updateList(items);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.allevan.android.goevent.goframework.provider.DataProvider.DataProviderListener#onDataLoadedWithError
     * ()
     */
    @Override
    public void onDataLoadedWithError() {
        // A failed load goes through the same path with null, which leaves the list with no items.
        updateList(null);
    }

    /**
     * Builds the adapter when the field is null, otherwise clears and refills the existing one. A
     * null items list refills nothing, which empties the list.
     */
    private void updateList(ArrayList<GOUtils.BaseType> items) {

        if (adapter == null) {
            adapter = new VenueScheduleAdapter(getContext(), items, listHandler);
            // Only the creation branch passes an adapter; the refill branch uses the
            // three-argument setItems.
            setItems(getView(), items, adapter, null);

        } else {
            adapter.clear();
            if (items != null) {
                adapter.addAll(items);
            }
            adapter.notifyDataSetChanged();
            setItems(getView(), items, null);
        }
    }

    /**
     * The view name carries the venue id, so venue 42 gives "/schedule/venue/42". A missing id
     * gives "-1", and missing arguments give "NO_ANALYTICS".
     */
    @Override
    public String getMetricsViewName() {
        if (getArguments() == null) {
            return "NO_ANALYTICS";
        } else {
            return String.format(Locale.US, "/schedule/venue/%s",
                    getArguments().getInt(EXTRA_VENUE_ID, -1));
        }
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        // No selectable sort orders are offered here; the order set in onCreate applies.
        return null;
    }

    /**
     * An inner class, so onFavoriteAdded can reach the fragment's activity.
     */
    private class VenueScheduleAdapter extends GOAdSimpleArrayAdapter implements
            GOListViewCellFavorite.FavoriteCellListener {

        public VenueScheduleAdapter(Context ctx, List<GOUtils.BaseType> objects,
                                    Handler listHandler) {
            super(ctx, objects, listHandler);
        }

        @Override
        protected GOListViewCell instanciateView(Context context,
                                                 int position) {
            // The favorite mode decides the cell type, and getView's cast depends on the same
            // check.
            if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                // Return a favorite cell view
                return new GOListViewCellFavorite(context, this);
            } else {
                // Or return a simple non favorite cell view
                return new GOListViewCell(context);
            }
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if ((view instanceof GOListViewCell)) {
                GOListViewCell cell = (GOListViewCell) view;
                if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                    // This cast relies on instanciateView creating favorite cells under the same
                    // mode check.
                    GOListViewCellFavorite cellFavorite = (GOListViewCellFavorite) cell;
                    GODatabaseHashMap item = (GODatabaseHashMap) getItem(position);
                    if (item != null) {
                        // In Show mode a cell is keyed by the row's Id with type 1. Any other
                        // enabled mode uses the row's ObjectId and ObjectType.
                        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                            cellFavorite.setObjectInfo(
                                    item.getString("Title"),
                                    item.getInt("Id"),
                                    1);
                        } else {
                            cellFavorite.setObjectInfo(
                                    item.getString("Title"),
                                    item.getInt("ObjectId"),
                                    item.getInt("ObjectType"));
                        }
                    }
                }
            }
            return view;
        }

        @Override
        public void onFavoriteAdded() {
            // Only a MainMobileActivity host is told that a favorite was switched on; other hosts
            // get nothing.
            if (getActivity() != null && getActivity() instanceof MainMobileActivity) {
                ((MainMobileActivity) getActivity()).onFavoriteToggledOn();
            }
        }

    }

}
