/*
 * Shows an animated waiting screen while it gathers inputs for music recommendations, then
 * replaces itself with MusicRecommenderResultsFragment. When the Facebook argument is set,
 * onCreate starts MusicRecommenderService to fetch likes. onCreateView starts a loader of random
 * artist names for comparison, plus one favorites loader when favorites are enabled. Favorite
 * names and likes collect in a shared list shown as source names, and once the tracked loaders and
 * the likes are in, fetchRecommendations starts the service again. The service reports back
 * through mReceiver with status codes. Results appear no sooner than minDisplayMillis after the
 * view was created; if nothing cancels the timeout after maxWaitMillis, the service is stopped and
 * results are shown in error state.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.provider.LoaderId;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves both as callback for the SQLite name loaders and as receiver of the service's status
 * codes; both paths end up in fetchRecommendations.
 */
public class MusicRecommenderAnalysisFragment extends GOFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        GCDetachableResultReceiver.Receiver {

    /**
     * Boolean argument keys read through getArguments(); the Facebook flag is also forwarded to
     * the service in every request.
     */
    public static final String EXTRA_USE_FACEBOOK
            = "com.allevan.android.goevent.extra.USE_FACEBOOK";
    public static final String EXTRA_USE_FAVORITES
            = "com.allevan.android.goevent.extra.USE_FAVORITES";

    /**
     * The fragment will display at least minDisplayMillis milliseconds.
     */
    private final int minDisplayMillis = 5000;

    /**
     * Timeout after which the fragment redirects to the results with an error.
     */
    private final int maxWaitMillis = 8000;

    /**
     * Tick period of the dots animation: each tick moves the text one step through "", ".", "..",
     * "...", so one full cycle takes 4000 ms.
     */
    private final int dotsIntervalMillis = 1000;

    /** A handler to post runnables to */
    private final Handler mHandler = new Handler();
    /** The time on which the fragment's view was created */
    private long mStartTime;
    /** A receiver to notify the status of the data fetching */
    private GCDetachableResultReceiver mReceiver = new GCDetachableResultReceiver(mHandler);

    /**
     * IDs of favorites loaders still running; the compared-names loader is never added, and
     * recommendations are requested only when this list is empty.
     */
    private List<Integer> mPendingLoaderIds = new ArrayList<>();
    /**
     * True from onCreate until the likes arrive in appendLikes; while true, onLoadFinished does
     * not push the source names, so likes are not left out.
     */
    private boolean awaitingFacebookLikes = false;

    /**
     * Shared list of source names: favorites loader rows and Facebook likes are both appended here
     * before being handed to the names view.
     */
    private LinkedList<String> mNames = new LinkedList<>();

    /** Favorite IDs */
    private List<String> mFavoriteIds = new ArrayList<>();

    /** Something liked on Facebook, by name */
    private String[] mLikes;
    /** Favorite IDs sent to the recommendations service */
    private String[] mFavorites;

    private NamesAnimatedView mNamesView;

    private Timer dotsTimer;
    private TextView trailingDots;
    /**
     * Runs on the Timer thread, so it only reads the current text there and posts the update to
     * the view's UI thread; a length of 3 or more resets it to empty.
     */
    private TimerTask dotsTask = new TimerTask() {
        @Override
        public void run() {
            final String dots;
            switch (trailingDots.getText().length()) {
                case 0:
                    dots = ".";
                    break;
                case 1:
                    dots = "..";
                    break;
                case 2:
                    dots = "...";
                    break;
                default:
                    dots = "";
            }
            trailingDots.post(new Runnable() {
                @Override
                public void run() {
                    trailingDots.setText(dots);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the user has chosen to use Facebook,
        // fetch likes from Facebook before loading the recommendations.
        if (getArguments().getBoolean(EXTRA_USE_FACEBOOK)) {
            // The flag is set right after the request; the service's reply comes back through
            // mReceiver's handler, and appendLikes clears the flag.
            fetchFacebookLikes();
            awaitingFacebookLikes = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment is retained across configuration changes, so the receiver is pointed at
        // this instance again each time a view is created.
        setRetainInstance(true);
        mReceiver.setReceiver(this);

        GOTextManager textManager = GOTextManager.from(getContext());

        View rootView = inflater.inflate(R.layout.music_recommender_analysis, container, false);

        ((TextView) rootView.findViewById(R.id.title)).setText(textManager.getString(104500));
        ((TextView) rootView.findViewById(R.id.title)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

        trailingDots = ((TextView) rootView.findViewById(R.id.trailing_dots));
        trailingDots.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
        trailingDots.setText("");
        // The Timer is created only once per retained instance, while trailingDots is reassigned
        // above, so the running task always writes to the current view.
        if (dotsTimer == null) {
            dotsTimer = new Timer();
            dotsTimer.scheduleAtFixedRate(dotsTask, 0, dotsIntervalMillis);
        }
        mNamesView = rootView.findViewById(R.id.names_view);

        // Loaders are started only on first creation. In favorites Show mode artists are found
        // through favorite shows; any other enabled mode queries favorite artists directly.
        if (savedInstanceState == null) {
            getLoaderManager().initLoader(LoaderId.LOADER_ID_MUSIC_RECOMMENDER_COMPARED_NAMES, null, this);

            if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled
                    && getArguments().getBoolean(EXTRA_USE_FAVORITES)) {
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                    getLoaderManager().initLoader(LoaderId.LOADER_ID_MUSIC_RECOMMENDER_NAMES_FROM_RETROCOMPATIBLE_FAVORITES, null, this);
                } else {
                    getLoaderManager().initLoader(LoaderId.LOADER_ID_MUSIC_RECOMMENDER_NAMES_FROM_FAVORITES, null, this);
                }
            }
        }

        // The timeout is posted again with every new view, 8000 ms ahead; status code 3 or
        // scheduleResults removes it.
        mHandler.postDelayed(timeoutTask, maxWaitMillis);

        return rootView;
    }

    /**
     * Fallback when the service does not finish in time: stops the service and shows the results
     * in error state, skipped when the fragment is detached.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().stopService(new Intent(getContext(), MusicRecommenderService.class));
                showResults(true);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Stops the dots animation once the fragment is no longer visible.
        dotsTimer.cancel();
    }

    /**
     * Start the Facebook likes fetching service
     */
    private void fetchFacebookLikes() {
        Intent intent = new Intent(getContext(), MusicRecommenderService.class);
        // The status receiver extra lets the service report its codes back to onResultReceived.
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", mReceiver);
        intent.putExtra(EXTRA_USE_FACEBOOK, getArguments().getBoolean(EXTRA_USE_FACEBOOK));
        intent.setAction("com.allevan.android.goevent.action.FETCH_FB_LIKES");

        getActivity().startService(intent);
    }

    /**
     * Start the recommendations fetching service
     */
    private void fetchRecommendations() {
        Intent intent = new Intent(getContext(), MusicRecommenderService.class);
        intent.setAction("com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS");
        intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", mReceiver);
        intent.putExtra(EXTRA_USE_FACEBOOK, getArguments().getBoolean(EXTRA_USE_FACEBOOK));
        // Likes are null when Facebook is not used. With favorites enabled, ArtistEvent mode
        // replaces the IDs with the favorite manager's artists, while Show mode sends the IDs
        // collected from the loader's Id column.
        intent.putExtra("com.allevan.android.goevent.extra.LIKES", mLikes);
        if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled
                && getArguments().getBoolean(EXTRA_USE_FAVORITES)) {
            if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent) {
                mFavoriteIds = new ArrayList<>(GOFavoriteManager.from(getContext()).getArtists());
            }
            mFavorites = mFavoriteIds.toArray(new String[mFavoriteIds.size()]);
            intent.putExtra("com.allevan.android.goevent.extra.FAVORITES", mFavorites);
        }

        getActivity().startService(intent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The start time is the base for minDisplayMillis in scheduleResults.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {
        // Results arriving after the fragment is detached are dropped.
        if (getActivity() == null) return;

        // Status codes from the service: 0 error, 1 likes fetched, 2 recommendations ready, 3
        // cancel the timeout; any other code is ignored.
        switch (resultCode) {
            // Error: show the results in error state
            case 0:
                SharedPreferences prefs = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE);
                // Records that no recommender results exist; commit writes the preference
                // synchronously before results are scheduled.
                prefs.edit().putBoolean(GOUtils.getMusicRecommenderHasResults(), false).commit();

                scheduleResults(true);
                break;

            case 1:
                mLikes = resultData.getStringArray("com.allevan.android.goevent.result.LIKES");
                appendLikes(mLikes);
                // The recommendation request is sent here only when no favorites loader is still
                // running.
                if (mPendingLoaderIds.isEmpty()) {
                    fetchRecommendations();
                }
                break;

            case 2:
                scheduleResults(false);
                break;

            // Cancel the timeout
            case 3:
                mHandler.removeCallbacks(timeoutTask);
                break;
            default:
                // Do nothing
                break;
        }

    }

    /**
     * Adds the fetched likes to the shared name list; the names view is updated now only if no
     * favorites loader is pending, otherwise onLoadFinished does it once they finish.
     */
    private void appendLikes(String[] likes) {
        for (String like : likes) {
            mNames.add(like);
        }

        if (mPendingLoaderIds.isEmpty()) {
            mNamesView.setSourceNames(mNames);
        }
        awaitingFacebookLikes = false;
    }

    /**
     * Will schedule the results to be display no before
     * the time given by minDisplayMillis.
     */
    private void scheduleResults(final boolean isError) {
        // The timeout is removed first so it cannot replace the results a second time. Example:
        // with 1200 ms elapsed, results show after 5000 - 1200 = 3800 ms; with 6000 ms elapsed
        // they show at once.
        mHandler.removeCallbacks(timeoutTask);
        long elapsedTime = System.currentTimeMillis() - mStartTime;
        if (elapsedTime > minDisplayMillis) {
            showResults(isError);
        } else {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResults(isError);
                }
            }, minDisplayMillis - elapsedTime);
        }
    }

    /**
     * Builds the results arguments, with list animation off and the error flag only when set, then
     * swaps fragments through the host: GCOneFragmentActivity in a modal, MainMobileActivity
     * otherwise.
     */
    private void showResults(boolean isError) {
        if (getActivity() == null) return;

        Bundle args = new Bundle();
        args.putBoolean("com.allevan.android.goevent.extra.ANIMATE_LIST", false);
        if (isError) {
            args.putBoolean("com.allevan.android.goevent.extra.IS_ERROR", isError);
        }

        if (isFragmentInModal()) {
            ((GCOneFragmentActivity) getActivity()).replaceFragment(
                    MusicRecommenderResultsFragment.class,
                    args
            );
        } else {
            ((MainMobileActivity) getActivity()).replaceFragment(
                    MusicRecommenderResultsFragment.class,
                    args
            );
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The random artist names loader is not tracked as pending
        if (i == LoaderId.LOADER_ID_MUSIC_RECOMMENDER_COMPARED_NAMES) {
            return new GOSQLiteCursorLoader(getContext(),
                    "SELECT Artists.title AS Title FROM Artists ORDER BY RANDOM() LIMIT 50", null);
        }

        // Stays null for an ID matched by neither case.
        String query = null;
        switch (i) {
            case LoaderId.LOADER_ID_MUSIC_RECOMMENDER_NAMES_FROM_RETROCOMPATIBLE_FAVORITES:
                // Finds artists linked to the favorite shows whose object_type is 2; DISTINCT
                // keeps an artist that several favorite shows point to from appearing more than
                // once.
                query = String.format(Locale.US,
                        "SELECT DISTINCT Artists.title AS Title, " +
                                "Artists._id AS Id " +
                                "FROM Shows, Artists " +
                                "WHERE Shows.object_type = %1$d " +
                                "AND Shows._id IN (%2$s) " +
                                "AND Artists._id = Shows.object_id " +
                                "ORDER BY Artists.sort_order",
                        2,
                        MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(getContext()).getShows())
                );
                break;

            case LoaderId.LOADER_ID_MUSIC_RECOMMENDER_NAMES_FROM_FAVORITES:
                query = String.format(Locale.US,
                        "SELECT Artists.title AS Title, " +
                                "Artists._id AS Id " +
                                "FROM Artists " +
                                "WHERE Artists._id IN (%1$s) " +
                                "ORDER BY Artists.sort_order",
                        MusicRecommenderUtils.csvFromSet(GOFavoriteManager.from(getContext()).getArtists())
                );
                break;
        }
        // Each favorites loader is marked pending as soon as it is created, before any load can
        // finish.
        mPendingLoaderIds.add(i);
        return new GOSQLiteCursorLoader(getContext(), query, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Compared names go into a fresh list, while favorites rows join the shared mNames that
        // also holds the likes.
        LinkedList<String> names;
        if (loader.getId() == LoaderId.LOADER_ID_MUSIC_RECOMMENDER_COMPARED_NAMES) {
            names = new LinkedList<>();
        } else {
            names = mNames;
        }

        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                int titleIndex = cursor.getColumnIndex("Title");
                int idIndex = cursor.getColumnIndex("Id");
                do {
                    names.add(cursor.getString(titleIndex));
                    // IDs are collected only when the query has an Id column, which the
                    // compared-names query lacks (index -1), and only in Show mode.
                    if (idIndex != -1 && Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                        mFavoriteIds.add(String.valueOf(cursor.getInt(idIndex)));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        if (loader.getId() == LoaderId.LOADER_ID_MUSIC_RECOMMENDER_COMPARED_NAMES) {
            mNamesView.setComparedNames(names);
        } else {
            // The Integer cast makes remove match by value rather than by list index.
            mPendingLoaderIds.remove((Integer) loader.getId());
            if (mPendingLoaderIds.isEmpty() && !awaitingFacebookLikes) {
                mNamesView.setSourceNames(mNames);
            }
        }

        // Without Facebook, finishing loads trigger the recommendation request; with Facebook,
        // status code 1 does it once the likes arrive.
        if (mPendingLoaderIds.isEmpty() && !getArguments().getBoolean(EXTRA_USE_FACEBOOK)) {
            fetchRecommendations();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public String getMetricsViewName() {
        return "NO_ANALYTICS";
    }
}
