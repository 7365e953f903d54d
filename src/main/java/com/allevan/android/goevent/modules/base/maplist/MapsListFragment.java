/*
 * Shows every map from GOMapManager in a list sorted by ascending sort order, each row with the
 * map's name and either its thumbnail or a default drawable. onCreateView builds the adapter over
 * the sorted list. When there are maps, it registers the fragment as a map change listener so
 * onMapUpdated can redraw rows; with no maps it hides the list and shows the empty state instead.
 * Tapping a row opens the fragment FeatureHelper gives for that map's id, without a transition
 * animation.
 */
package com.allevan.android.goevent.modules.base.maplist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapsListFragment
    extends GOFragment
    implements AdapterView.OnItemClickListener, GOMapManager.OnMapChangeListener
{
    /**
     * Optional argument key; when present, its string replaces the default metrics view name
     * "/maps".
     */
    public static final String ARGS_METRICS_NAME = "com.allevan.android.goevent.fragment.METRICS_NAME";

    private MapsListAdapter adapter;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed the
     * fragment; onMapUpdated uses it to move adapter refreshes onto that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The instance, and so its adapter and handler fields, survives configuration changes,
        // while the view itself is still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.go_list_with_state, container, false);

        // The manager's list is sorted in place here and then handed to the adapter, which uses
        // that same list as its backing data.
        final List<Map> maps = GOMapManager.from(getContext())
                                           .getMapsList();
        Collections.sort(maps, new Comparator<Map>()
        {
            @Override
            public int compare(Map lhs, Map rhs)
            {
                return compareBySortOrder(lhs, rhs);
            }

            private int compareBySortOrder(Map lhs, Map rhs)
            {
                // Ascending order: for sort orders 3 and 1 the result is 2, so the map with order
                // 1 comes first.
                return lhs.getSortOrder() - rhs.getSortOrder();
            }
        });

        adapter = new MapsListAdapter(getActivity(), maps);

        final ListView listView = v.findViewById(android.R.id.list);
        GOColorManager.from(getContext())
                      .removeDefaultListSeparatorColor(listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // In the empty case the list is hidden and the stateful view shows its empty title and
        // image; no map change listener is registered, so this view gets no later refresh.
        if (maps.size() == 0)
        {
            final StatefulView statefulView = v.findViewById(com.allevan.summertime.R.id.stateful_view);
            statefulView.setEmptyTitle(GOTextManager.from(getContext())
                                                    .getString(50715));
            statefulView.setEmptyImageResource("design_general_empty");
            listView.setVisibility(View.GONE);
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Registered only when maps exist; map updates then reach onMapUpdated.
            GOMapManager.from(getContext())
                        .addOnMapChangeListener(this);
        }

        return v;
    }

    @Override
    public void onItemClick(final AdapterView<?> lv, final View v, final int position, final long id)
    {
        // getItem reads the same sorted list the rows were built from, so the position matches the
        // tapped row.
        final Map map = adapter.getItem(position);
        if (map != null)
        {
            final FeatureHelper.FragmentIntent mapIntent = FeatureHelper.getIntentForMapParameters(getContext(),
                                                                                                   String.valueOf(map
                                                                                                                   .getId()));
            // Asks the target fragment to open without its transition animation.
            mapIntent.args.putBoolean("com.allevan.android.goevent.fragment.ARGS_NO_TRANSITION_ANIMATION", true);
            startFragment(this,
                          mapIntent.getFragmentClass(),
                          mapIntent.args);
        }
    }

    @Override
    public void onMapUpdated()
    {
        // Posted through the handler rather than run directly, so the adapter is refreshed on the
        // handler's thread; existing rows redraw, but the list itself is not reloaded from the
        // manager.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private static class MapsListAdapter
            extends ArrayAdapter<Map>
    {
        public MapsListAdapter(final Context context, final List<Map> objects)
        {
            // Resource id 0 because getView builds its own cells and never inflates a layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent)
        {
            final Context c = getContext();

            // Reuses a recycled cell when the list supplies one; only new cells get the large size
            // here, and recycled ones keep the size they already have.
            GOListViewCell cell = (GOListViewCell) v;
            if (cell == null)
            {
                cell = new GOListViewCell(c);
                cell.setSize(GOListViewCell.CellSize.Large);
            }

            final Map item = getItem(position);

            cell.setTitle(item.getName());
            // Maps with an overlay show a decoded thumbnail; others fall back to the default map
            // drawable.
            if (item.hasOverlay())
            {
                try
                {
                    final InputStream inputStream = GOMapManager.from(c)
                                                                .getThumbnail(c, item.getId());
                    // The stream is closed after decoding. If decoding fails, decodeStream returns null
                    // and the image is cleared.
                    try
                    {
                        cell.getImageView()
                            .setImageBitmap(BitmapFactory.decodeStream(inputStream));
                    }
                    finally
                    {
                        if (inputStream != null)
                        {
                            inputStream.close();
                        }
                    }
                }
                catch (final IOException e)
                {
                    // Reached when getThumbnail or close throws; if close throws, the bitmap
                    // already decoded is replaced by the default drawable.
                    cell.getImageView()
                        .setImageDrawable(GOImageManager.from(c)
                                                        .getDesignDrawable("maps_googlemap_default"));
                }
            }
            else
            {
                cell.getImageView()
                    .setImageDrawable(GOImageManager.from(c)
                                                    .getDesignDrawable("maps_googlemap_default"));
            }
            // Applied to every cell, new or recycled, so thumbnails and the default image are both
            // cropped to fill the image view.
            cell.getImageView()
                .setScaleType(ImageView.ScaleType.CENTER_CROP);

            return cell;
        }
    }

    @Override
    public String getMetricsViewName()
    {
        // Falls back to "/maps" when there are no arguments or the key is absent; a key present
        // with a null value yields null.
        return getArguments() != null && getArguments().containsKey(ARGS_METRICS_NAME) ? getArguments().getString(
                ARGS_METRICS_NAME) : "/maps";
    }
}
