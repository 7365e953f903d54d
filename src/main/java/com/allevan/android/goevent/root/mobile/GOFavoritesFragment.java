package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.ArrayList;
import java.util.Set;

/**
 * <b>GOFavoritesFragment</b> lists the user's favourites in the right menu: the favourite artists
 * and events, by title. A tap opens the detail of the favourite. The list reloads whenever a
 * favourite is added or removed.
 */
public class GOFavoritesFragment extends GORightMenuSubFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener, GOMetricsNameProvider {

    private static final int LOADER_ID = 1030;

    /* Variables ______________________________________________________________________________________*/
    private ListView listView;
    private FavoritesAdapter adapter;

    /* Life Cycle _____________________________________________________________________________________*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.favorites_list, container, false);

        listView = view.findViewById(R.id.fav_list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);

        mEmptyOrOneLayout = view.findViewById(R.id.empty_or_one_frame);

        dressStatefullView(view, getActivity());

        adapter = new FavoritesAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Paired with removeFavoriteListener in onDestroyView.
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);

        updateEmptyOrOneView();
        refreshState();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
        listView = null;
    }

    @Override
    protected void dressStatefullView(View parentView, Context context) {
        statefullView = parentView.findViewById(com.allevan.summertime.R.id.stateful_view);
        statefullView.setEmptyImageResource("design_general_empty");
        statefullView.setEmptyTitle(GOTextManager.from(context).getString(100515));
    }

    @Override
    protected void onPageChanged() {
        super.onPageChanged();
        reload();
    }

    @Override
    protected void specificRefresh() {
        updateEmptyOrOneView();
        reload();
    }

    @Override
    public void refreshAfterOTA() {
        reload();
    }

    /* Loader _________________________________________________________________________________________*/

    /**
     * The favourite ids are bound as parameters, one "?" each; with no favourite at all the query
     * matches no row.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (getActivity() == null) {
            return null;
        }

        GOFavoriteManager favoriteManager = GOFavoriteManager.from(getContext());
        Set<String> artists = favoriteManager.getArtists();
        Set<String> events = favoriteManager.getEvents();

        ArrayList<String> queryArgs = new ArrayList<>(artists.size() + events.size());
        queryArgs.addAll(artists);
        queryArgs.addAll(events);

        String query = "SELECT Artists._id AS _id, Artists._id AS Id, 2 AS ObjectType, Artists._id AS ObjectId, " +
                "Artists.title AS Title, Artists.subtitle AS Subtitle, " +
                "Artists.photo_suffix AS PhotoSuffix, Artists.tags AS Tags " +
                "FROM Artists WHERE Artists._id IN (" + placeholders(artists.size()) + ") " +
                "UNION ALL " +
                "SELECT Events._id AS _id, Events._id AS Id, 0 AS ObjectType, Events._id AS ObjectId, " +
                "Events.title AS Title, Events.subtitle AS Subtitle, " +
                "Events.photo_suffix AS PhotoSuffix, Events.tags AS Tags " +
                "FROM Events WHERE Events._id IN (" + placeholders(events.size()) + ") " +
                "ORDER BY Title ASC";

        return new GOSQLiteCursorLoader(getContext(), query, queryArgs.toArray(new String[0]));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        refreshState();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    /* Listeners ______________________________________________________________________________________*/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        int objectType = GCCursor.getInt(cursor, "ObjectType");
        Class detailClass = DetailViewConfiguration.getDetailClassForType(objectType);
        if (detailClass == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", GCCursor.getInt(cursor, "ObjectId"));
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);
        Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(), detailClass, args);
        startActivity(intent);
    }

    @Override
    public void onFavoriteChanged(boolean addItem) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    @Override
    public String getMetricsViewName() {
        return "/rightmenu/favorites";
    }

    /* Private Methods ________________________________________________________________________________*/

    private void reload() {
        if (getActivity() != null && isAdded()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    private void refreshState() {
        if (getContext() == null || listView == null) {
            return;
        }
        if (adapter == null || adapter.isEmpty()) {
            statefullView.setState(StatefulView.STATE_EMPTY);
            listView.setVisibility(View.GONE);
            statefullView.setVisibility(View.VISIBLE);
        } else {
            statefullView.setState(StatefulView.STATE_NONE);
            statefullView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private static String placeholders(int count) {
        String[] marks = new String[count];
        for (int i = 0; i < count; i++) {
            marks[i] = "?";
        }
        return TextUtils.join(", ", marks);
    }

    /* Nested Classes _________________________________________________________________________________*/

    private class FavoritesAdapter extends CursorAdapter {

        public FavoritesAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            GOListViewCell cell = new GOListViewCell(context);
            cell.setSize(GOListViewCell.CellSize.Adaptative);
            return cell;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GOListViewCell cell = (GOListViewCell) view;
            cell.setTitle(GCCursor.getString(cursor, "Title"));
            cell.setSubtitle(GCCursor.getString(cursor, "Subtitle"));
            cell.setBackgroundColor(GOColorManager.from(context).getStateListColorDrawable("transparent", "list_cell_pressed"));
            GOImageManager.from(context).setThumbnailImage(cell.getImageView(),
                    GCCursor.getInt(cursor, "ObjectType"), GCCursor.getInt(cursor, "ObjectId"),
                    GCCursor.getString(cursor, "PhotoSuffix"));
        }
    }
}
