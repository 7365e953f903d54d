/*
 * Shows the saved music recommendations as one list split into two groups, perfect and non-perfect
 * matches, each group headed by its count. When the view is created, the code takes one of three
 * paths: an error state if the error argument is present, an empty state if the shared preference
 * flag says no results were saved, or otherwise a restart of the recommendations loader.
 * onLoadFinished counts both kinds of match into two fields before it swaps the cursor into the
 * adapter, so bindView can put those counts in the group headers. Tapping a row opens a detail
 * screen chosen by the row's type, and the toolbar refresh item goes back to the welcome fragment.
 */
package com.allevan.android.goevent.modules.recommender;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

public class MusicRecommenderResultsFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCToolbar.OnToolbarItemSelectedListener {
    /**
     * Only the presence of this key matters, because onCreateView checks it with containsKey and
     * never reads its value; EXTRA_ANIMATE_LIST is read as a boolean that defaults to false.
     */
    public static final String                             EXTRA_IS_ERROR      = "com.allevan.android.goevent.extra.IS_ERROR";
    public static final String                             EXTRA_ANIMATE_LIST  = "com.allevan.android.goevent.extra.ANIMATE_LIST";

    /**
     * Screen name that getMetricsViewName returns to the metrics framework.
     */
    private static final String                            MR_RESULTS_SCREEN   = "/musicrecommender/results";

    private ResultsAdapter                                 adapter;
    private ListView                                       listView;
    private StatefulView                                   stateView;

    /**
     * Set by updateMatchCounts and read by the adapter when it builds headers, so both counts must
     * be set before the cursor is swapped in.
     */
    private int                                            perfectMatchCount;
    private int                                            nonPerfectMatchCount;

    /**
     * Because the instance is retained, this flag survives view recreation, so the fade-in plays
     * only on the first view built with the animate argument.
     */
    private boolean animationPlayed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the adapter, the counts and animationPlayed across
        // configuration changes.
        setRetainInstance(true);

        GOTextManager textManager = GOTextManager.from(getContext());

        // Inflate the layout for this fragment.
        View vgView = inflater.inflate(R.layout.music_recommender_results, container, false);

        // The toolbar gets this fragment as its listener, so item taps arrive in
        // onToolbarItemSelected.
        GCToolbar gcToolbar = new GCToolbar(getActivity(), this);
        gcToolbar.inject(vgView);

        TextView titleText = vgView.findViewById(R.id.title);
        titleText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
        titleText.setText(textManager.getString(104600));


        // Create an empty adapter we will use to display the loaded data.
        adapter = new ResultsAdapter(getActivity());

        // Set up the list and its item click listener
        listView = vgView.findViewById(android.R.id.list);
        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);
        listView.setOnItemClickListener(this);

		if (adapter != null) {
			listView.setAdapter(adapter);
		}

        // The list stays hidden until onLoadFinished receives a non-empty cursor; the empty and
        // error paths never show it.
        listView.setVisibility(View.GONE);

        stateView = vgView.findViewById(com.allevan.summertime.R.id.stateful_view);
        stateView.setErrorTitle(textManager.getString(50701));
        stateView.setErrorSubtitle(textManager.getString(104602));
        stateView.setEmptyTitle(textManager.getString(50704));
        stateView.setImageResources(null);

        // Error path: the error state replaces the list, and the title is hidden because there are
        // no results to head.
        if (getArguments() != null && getArguments().containsKey(EXTRA_IS_ERROR)) {
            stateView.setState(StatefulView.STATE_ERROR);
            titleText.setVisibility(View.GONE);
        } else {
            // Same preferences file and key that MusicRecommenderService sets to true after it
            // saves at least one recommendation.
            SharedPreferences preferences = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE);

            if (preferences.getBoolean(GOUtils.getMusicRecommenderHasResults(), false)) {
                // restartLoader drops any previous loader with this id and queries again, so rows
                // saved since the last view are picked up; results arrive in onLoadFinished.
                getActivity().getLoaderManager().restartLoader(LoaderId.LOADER_ID_RECOMMENDATIONS, null, this);
            } else {
                stateView.setState(StatefulView.STATE_EMPTY);
                titleText.setVisibility(View.GONE);
            }
        }

        setRetainInstance(true);

        // Animate only when the caller asks for it and it has not played yet; for example, a
        // second view created with the same arguments after rotation gets no animation.
        if (getArguments() != null && getArguments().getBoolean(EXTRA_ANIMATE_LIST, false) && !animationPlayed) {
            LayoutAnimationController controller =
                    new LayoutAnimationController(
                            AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));

            listView.setLayoutAnimation(controller);
            animationPlayed = true;
        } else {
            // Clearing the controller stops a controller set earlier from replaying when the list
            // is laid out again.
            listView.setLayoutAnimation(null);
        }

        return vgView;
    }

    @Override
    public void createToolbarOptions(GCToolbar toolbar) {
        GOTextManager textManager = GOTextManager.from(getContext());
        // Registers the refresh item under R.id.action_bar_refresh, the id that
        // onToolbarItemSelected matches.
        toolbar.addItem("ic_action_bar_restart", R.id.action_bar_refresh, textManager.getString(104603));
    }

    @Override
    public void onToolbarItemSelected(View view, int resourceId) {
        Bundle arguments = new Bundle();
        if (resourceId == R.id.action_bar_refresh) {
            // The host activity is a different class in modal and non-modal use, so the cast must
            // match the host before the welcome fragment is swapped in with empty arguments.
            if (isFragmentInModal()) {
                ((GCOneFragmentActivity)getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, arguments);
            } else {
                ((MainMobileActivity)getActivity()).replaceFragment(MusicRecommenderWelcomeFragment.class, arguments);
            }
        }
    }

    /* ***************************************************************************************** *
     *                                       EVENT MANAGMENT                                     *
     * ***************************************************************************************** */

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        Bundle arguments = new Bundle();
        // The adapter's cursor is shared, so it must be moved to the tapped row before Type and
        // _id are read; list positions map one to one to cursor rows.
        adapter.getCursor().moveToPosition(position);
        int type = GCCursor.getInt(adapter.getCursor(), "Type");

        arguments.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", GCCursor.getInt(adapter.getCursor(), "_id"));
        arguments.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);

        // The detail screen class depends on the row's Type, and the id and type travel to it as
        // arguments.
        startFragment(this, DetailViewConfiguration.getDetailClassForType(type), arguments);
    }


    /* ***************************************************************************************** *
     *                                         LOADER                                            *
     * ***************************************************************************************** */

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Loads every row and column in the provider's default order. isFirstInGroup assumes that
        // rows with the same PerfectMatch value come next to each other in that order.
        CursorLoader cursorLoader = new CursorLoader(
                getContext(),
                UserDataContract.Recommendations.CONTENT_URI,
                null,
                null,
                null,
                null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // With a null or empty cursor the empty state is shown, the list stays hidden, and the
        // adapter keeps its old cursor.
        if (data == null || data.getCount() == 0) {
            stateView.setVisibility(View.VISIBLE);
            stateView.setState(StatefulView.STATE_EMPTY);
        } else {
            listView.setVisibility(View.VISIBLE);
            // Counts are taken before swapCursor so that headers bound while the list lays out
            // already see the new totals.
            updateMatchCounts(data);

            adapter.swapCursor(data);
        }
    }

    /**
     * Expects a non-empty cursor, as onLoadFinished checks. For example, PerfectMatch values 1, 1,
     * 0 give perfectMatchCount 2 and nonPerfectMatchCount 1.
     */
    private void updateMatchCounts(Cursor cursor) {
        cursor.moveToFirst();
        int nonPerfectMatches = 0;
        int perfectMatches = 0;

        do {
            if (GCCursor.getInt(cursor, "PerfectMatch") == 0) {
                nonPerfectMatches++;
            } else {
                perfectMatches++;
            }
        } while (cursor.moveToNext());

        // Rewinds to the first row so the cursor is handed to the adapter at its start.
        cursor.moveToFirst();

        perfectMatchCount = perfectMatches;
        nonPerfectMatchCount = nonPerfectMatches;
        // The metrics event carries the non-perfect match count as its value.
        GOMetricsManager.from(getContext()).sendEvent("feature_musicrecommender", "count", String.valueOf(nonPerfectMatches), null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets, so the list no
        // longer reads from it.
        adapter.swapCursor(null);
    }

    /* ***************************************************************************************** *
     *                                      METRICS MANAGER                                      *
     * ***************************************************************************************** */

    @Override
    public String getMetricsViewName() {
        return MR_RESULTS_SCREEN;
    }

    /* ***************************************************************************************** *
     *                                        INNER CLASS                                        *
     * ***************************************************************************************** */

    private class ResultsAdapter extends CursorAdapter {
        /**
         * Prefix loaded once per adapter and placed before the ReferencedBy text in subtitles of
         * non-perfect rows.
         */
        private String referencedByLabel;

        public ResultsAdapter(Context context) {
            // Starts with no cursor and no auto-requery; rows arrive later through swapCursor from
            // the loader callbacks.
            super(context, null, false);

            referencedByLabel = GOTextManager.from(context).getString(104601);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            GOListViewCell view = new GOListViewCell(context);

            view.setSize(GOListViewCell.CellSize.Small);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            GOListViewCell listViewCell = ((GOListViewCell)view);

            listViewCell.setTitle(GCCursor.getString(cursor, "Title"));
            int perfectMatch = GCCursor.getInt(cursor, "PerfectMatch");

            // Non-perfect rows show the label followed by ReferencedBy, or no subtitle when
            // ReferencedBy is empty or null. Perfect rows always clear it, which matters because
            // cells are reused.
            if (perfectMatch == 0) {
                String referencedBy = GCCursor.getString(cursor, "ReferencedBy");

                listViewCell.setSubtitle(TextUtils.isEmpty(referencedBy) ? null : referencedByLabel + referencedBy);
            } else {
                listViewCell.setSubtitle(null);
            }

            // Set the image
            int type = GCCursor.getInt(cursor, "Type");
            int id = GCCursor.getInt(cursor, "_id");
            // The thumbnail is looked up by type, id and PhotoSuffix; PhotoSuffix can be absent
            // when the service found no matching Artists row.
            GOImageManager.from(context).setThumbnailImage(listViewCell.getImageView(), type, id, GCCursor.getString(cursor, "PhotoSuffix"));

            // Only the first row of each group gets a header. The match count is passed both as
            // the plural quantity and as the format argument, so with 3 non-perfect rows the
            // header for that group is built from 3.
            if (isFirstInGroup(cursor)) {
                if (perfectMatch == 0) {
                    listViewCell.setHeader(GOTextManager.from(getContext()).getStringQuantity(
                            20022, nonPerfectMatchCount, nonPerfectMatchCount));
                } else {
                    listViewCell.setHeader(GOTextManager.from(getContext()).getStringQuantity(
                            20021, perfectMatchCount, perfectMatchCount));
                }
            } else {
                // Other rows get an empty header, which clears any header left on a reused cell.
                listViewCell.setHeader("");
            }
        }

        /**
         * Compares PerfectMatch with the row before and then moves back with moveToNext, so
         * bindView's cursor ends on the row it started on. For example, values 1, 1, 0 give true,
         * false, true.
         */
        private boolean isFirstInGroup(Cursor cursor) {
            if (cursor.getPosition() == 0) {
                return true;
            }

            int currentValue = GCCursor.getInt(cursor, "PerfectMatch");
            cursor.moveToPrevious();
            int previousValue = GCCursor.getInt(cursor, "PerfectMatch");
            boolean isFirst = currentValue != previousValue;
            cursor.moveToNext();

            return isFirst;
        }
    }
}
