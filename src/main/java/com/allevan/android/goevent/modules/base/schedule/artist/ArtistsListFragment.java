/*
 * Shows the artist list. An ArtistsListProvider loads rows in the background and reports back
 * through onDataLoaded or onDataLoadedWithError, which fill or refill the adapter. Choosing a sort
 * order or a tag filter drops the adapter and runs the provider again, so the next result builds a
 * new adapter. The fragment registers for favorite changes in onCreate and unregisters in
 * onDestroy. Tapping a row opens the artist detail fragment, and the first row is the search
 * field.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.list.AlphaHeaderChecker;
import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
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
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.Locale;

public class ArtistsListFragment extends GOScheduleListFragment
        implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener {

    /**
     * The alphabetical order sorts by title, then subtitle, with the localized collation, and
     * groups rows under headers taken from the Title column.
     */
    private final static GOSortOrderView.GOSortOrderItem alphaSortOrder = new GOSortOrderView.GOSortOrderItem(
            50903, "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
            new GOSortOrderView.HeaderCheckerProvider() {
                @Override
                public HeaderChecker<?> getHeaderChecker(Cursor cursor) {
                    return new AlphaHeaderChecker(cursor, "Title");
                }
            }
    );

    /**
     * "SortOrder IS NULL" is 0 for set values and 1 for nulls, so unsorted artists go last.
     * Example: values 3, null, 1 come out as 1, 3, null.
     */
    private final static GOSortOrderView.GOSortOrderItem customSortOrder = new GOSortOrderView.GOSortOrderItem(50904, "SortOrder IS NULL ASC, SortOrder ASC");

    private GOAdSimpleArrayAdapter adapter;
    private GOFavoriteManager favoriteManager;
    /**
     * Both handlers are bound to the looper of the thread that builds the fragment; uiHandler runs
     * favorite refreshes and adapterHandler is given to the adapter for image loading.
     */
    private Handler uiHandler = new Handler();
    private Handler adapterHandler = new Handler();

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        // The custom order is only offered when the configuration flag is set; otherwise
        // alphabetical is the only choice.
        if (GOConfigManager.from(context).getBoolean("schedule_artist_with_sort_orders")) {
            return new GOSortOrderView.GOSortOrderItem[]{alphaSortOrder, customSortOrder};
        } else {
            return new GOSortOrderView.GOSortOrderItem[]{alphaSortOrder};
        }
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context,
                                                                          AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        final Bundle args = getArguments();
        // A restricted-tag list in the arguments takes precedence. Exclude ids lead to a filtered
        // formatter that also receives the filter and exclude lists, and otherwise only the filter
        // ids are passed, or null when there are no arguments.
        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            return new ListRestrictedTagFormatter(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                    2, 51301
            );
        } else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            return new ListFilteredTagFormatter(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                    2, 51301
            );
        } else {
            return new ListFilteredTagFormatter(context, listener,
                    args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
                    2, 51301
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getFavoriteManager().addFavoriteListener(this);

        setEmptyViewText(GOTextManager.from(getContext()).getString(50711));

        // The provider reports back to this fragment, which implements DataProviderListener.
        provider = new ArtistsListProvider(getActivity(), this);
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter listTagFormatter, View contentView) {
        super.tagFormatterInitialized(listTagFormatter, contentView);
        // The adapter may still be null here if no data has loaded yet.
        initViews(contentView, (AbstractScheduleTagFormatter) listTagFormatter, adapter, true);
    }

    @Override
    public void onFavoriteChanged(boolean added) {
        // The refresh is posted to the handler's thread, and it checks for a missing activity or
        // adapter because it can run after the fragment detaches or before the first load.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || adapter == null)
                    return;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFavoriteManager().removeFavoriteListener(this);
        // Unregistering stops the provider from calling back into a destroyed fragment, and the
        // reference is then cleared.
        provider.removeListener(this);
        provider = null;
    }

    private GOFavoriteManager getFavoriteManager() {
        // The manager is looked up lazily and cached on first use.
        if (favoriteManager == null) {
            favoriteManager = GOFavoriteManager.from(getContext());
        }
        return favoriteManager;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter == null)
            return;

        // the first row is the search field
        if (position == 0) {
            onSearchRequested();
            return;
        }

        // Adapter positions are one behind list positions because of the search row at position 0.
        final GODatabaseHashMap map = (GODatabaseHashMap) adapter.getItem(position - 1);
        final Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", map.getInt("Id"));
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 2);
        // The detail screen receives the artist's Id and the artist object type 2.
        startFragment(this, DetailViewConfiguration.getDetailClassForType(2), args);
    }

    @Override
    public boolean onSearchRequested() {
        final Bundle appData = new Bundle();
        appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1283);
        getActivity().startSearch(null, false, appData, false);
        return true;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrderItem) {
        super.onSelectSortOrder(sortOrderItem);

        // Clearing the adapter makes populateAdapter build a new one for the re-sorted result
        // instead of refilling the old one.
        adapter = null;
        provider.setSortOrder(sortOrderItem);
        provider.run();
    }

    @Override
    public void onSelectTagFilter() {
        adapter = null;
        provider.run();
    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> result) {
        populateAdapter(result);
    }

    @Override
    public void onDataLoadedWithError() {
        populateAdapter(null);
    }

    private void populateAdapter(ArrayList<GOUtils.BaseType> result) {
        // On the first load, or after a sort or filter change, a new adapter is made from the
        // result, which is null after an error. Later loads reuse the adapter by clearing it,
        // adding the new rows when present and notifying it.
        if (adapter == null) {
            adapter = new ArtistsListAdapter(getActivity(), result, adapterHandler);
            setItems(getView(), result, adapter, null);
        } else {
            adapter.clear();
            if (result != null)
                adapter.addAll(result);
            adapter.notifyDataSetChanged();

            setItems(getView(), result, null);
        }

    }

    @Override
    public String getMetricsViewName() {
        return String.format(Locale.US, "/schedule/%s", "artists");
    }

    private class ArtistsListAdapter extends GOAdSimpleArrayAdapter implements GOListViewCellFavorite.FavoriteCellListener {

        public ArtistsListAdapter(Context context, ArrayList<GOUtils.BaseType> objects, Handler imageLoaderHandler) {
            super(context, objects, imageLoaderHandler);
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int viewType) {
            // Favorite cells are only used when the favorite mode is ArtistEvent; every other mode
            // uses the default cell.
            if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.ArtistEvent) {
                return super.instanciateView(context, viewType);
            }
            return new GOListViewCellFavorite(context, this);
        }

        @Override
        public void bindView(Context context, View view, int position, int type) {
            super.bindView(context, view, position, type);

            // Favorite cells are told the row's title, id and artist type 2, so toggling acts on
            // the right artist.
            if (view instanceof GOListViewCellFavorite) {
                final Object item = getItem(position);
                if (item instanceof GODatabaseHashMap) {
                    final GODatabaseHashMap infos = (GODatabaseHashMap) item;
                    ((GOListViewCellFavorite) view).setObjectInfo(
                            infos.getString("Title"),
                            infos.getInt("Id"),
                            2
                    );
                }
            }
        }

        @Override
        public void onFavoriteAdded() {
            // The toggle is only forwarded when the host is a MainMobileActivity.
            if (getActivity() == null || !(getActivity() instanceof MainMobileActivity)) {
                return;
            }

            ((MainMobileActivity) getActivity()).onFavoriteToggledOn();
        }

    }

}
