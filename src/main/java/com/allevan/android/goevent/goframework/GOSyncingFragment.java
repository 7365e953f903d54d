/*
 * Base fragment that can start a background sync service and turn the status codes that service
 * reports into three UI hooks: loading, error and data. In onCreate it builds a State that holds a
 * detachable result receiver and a bit set of flags. If the subclass reports outdated data, it
 * puts that receiver into the subclass's sync intent and starts the service. Each reported status
 * goes through handleResultCode, which updates the flags and calls only the hooks whose flag
 * changed. Swipe-to-refresh and reloadData swap in a fresh State and restart the service. State
 * must exist before onActivityCreated replays the flags to the hooks.
 */
package com.allevan.android.goevent.goframework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.gcframework.widget.LoaderActionView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Subclasses supply the retain policy, the outdated check and the sync intent, and may override
 * the three onShow hooks, calling super so the swipe indicator and loader view stay in step.
 */
public abstract class GOSyncingFragment extends GOFragment implements GCDetachableResultReceiver.Receiver {

    private static final String                        TAG2            = "GOSyncingFragment";

    public static final String                         ARGS_NO_ANALYTICS           = "com.allevan.android.goevent.goframework.args.NO_ANALYTICS";

    /**
     * Bundle flag telling that onActivityCreated was called
     */
    public static final String                         ON_ACTIVITY_CREATED = "com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED";

    /**
     * Default State
     */
    protected static class State {

        /**
         * new Handler() binds to the looper of the thread that builds the State; this class builds
         * it in onCreate, reloadData and resetState, so results arrive on that looper.
         */
        public GCDetachableResultReceiver              mReceiver       = new GCDetachableResultReceiver(new Handler());
        // bit flags: 2 = loading, 4 = error, 8 = data
        public int                                     mSyncState      = 0;

        /**
         * All three flags end up cleared, so a new State reports neither loading, error nor data.
         */
        protected State() {

            mSyncState &= ~2;
            mSyncState &= ~4;
            mSyncState &= ~8;
        }
    }

    /**
     * reloadData and resetState replace this object; anything that keeps an old State keeps the
     * old flags and receiver.
     */
    private State                                      state;
    private SwipeRefreshLayout                         swipeRefreshLayout;

    /**
     * Set true only when onCreate starts a sync; cleared when an error or finished status is first
     * handled. reloadData does not set it.
     */
    protected boolean                                  isSynchronising = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment does not run onCreate again after a configuration change, so the
        // same State and receiver, with their flags, carry over.
        setRetainInstance(isFragmentRetained());

        state = createState();
        // Attach before the intent leaves, or early statuses from the service would have no
        // target.
        state.mReceiver.setReceiver(this);

        if (isOutdated()) {
            Intent intent = getSyncingIntent();
            if (intent != null) {
                // The service reports its status through this receiver; the key must match what
                // the service reads.
                intent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", state.mReceiver);
                isSynchronising = true;
                getActivity().startService(intent);
            }
        }
    }

    @Override
    protected View inflate(LayoutInflater inflater, int layoutResId, ViewGroup container) {
        View view = super.inflate(inflater, layoutResId, container);
        View refreshView = view.findViewById(R.id.swipe_to_refresh);
        // instanceof already fails for null, so only a real SwipeRefreshLayout is kept.
        if (refreshView != null && refreshView instanceof SwipeRefreshLayout) {
            swipeRefreshLayout = (SwipeRefreshLayout) refreshView;
            swipeRefreshLayout.setBackgroundColor(GOColorManager.from(view.getContext()).getColor("application_general_background"));
            swipeRefreshLayout.setColorSchemeColors(GOColorManager.from(view.getContext()).getColor("text"), GOColorManager.from(view.getContext()).getColor("list_cell_pressed"));
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The indicator is turned off again only by onShowError(true) or
                    // onShowData(true).
                    swipeRefreshLayout.setRefreshing(true);
                    reloadData();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone; the hooks check for null before touching the indicator.
        swipeRefreshLayout = null;
    }

    /**
     * Override this function to define if the fragment should be retained or not
     * 
     * @return True to retain the fragment
     */
    protected abstract boolean isFragmentRetained();

    /**
     * Override this function to define if the fragment need to be updated or not via connection
     * 
     * @return True if the fragment need to be updated
     */
    protected abstract boolean isOutdated();

    /**
     * 
     * @return The syncing intent
     */
    protected abstract Intent getSyncingIntent();

    protected boolean mPaused = false;

    public void onPause() {
        super.onPause();

        mPaused = true;
    }

    public void onResume() {
        super.onResume();

        mPaused = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putBoolean(ON_ACTIVITY_CREATED, true);

        // Replays the current flags to all three hooks, tagged with ON_ACTIVITY_CREATED. Example:
        // if a finished status arrived earlier, flags are 8, so loading false, error false and
        // data true are sent.
        showSyncState(bundle);
    }

    @Override
    public void onResultReceived(int resultCode, Bundle resultData) {

        handleResultCode(resultCode, resultData);
    }

    private void showSyncState(Bundle resultData) {

        int syncState = state.mSyncState;

        // Each hook is called every time, with true or false, so subclasses must handle both
        // values.
        onShowLoading((syncState & 2) != 0, resultData);
        onShowError((syncState & 4) != 0, resultData);
        onShowData((syncState & 8) != 0, resultData);
    }

    // result codes: 51966 = finished, 48879 = loading, 57005 = error
    private void handleResultCode(final int resultCode, Bundle resultData) {

        // Works on a local copy; the hooks called below still see the old state.mSyncState until
        // it is written back at the end.
        int syncState = state.mSyncState;

        boolean hasFinished = false;
        if (resultCode == GCSyncService.STATUS_FINISHED) {
            // True only on a change. Example: flags 2 with STATUS_FINISHED gives hasFinished true
            // and flags 10, then the loading branch sends loading false and clears bit 2, which
            // leaves 8.
            hasFinished = (syncState & 8) == 0;
            syncState |= 8;
        } else if ((syncState & 8) != 0) {
            onShowData(false, resultData);
            syncState &= ~8;
        }

        boolean hasLoading = false;
        if (resultCode == GCSyncService.STATUS_RUNNING) {
            hasLoading = (syncState & 2) == 0;
            syncState |= 2;
        } else if ((syncState & 2) != 0) {
            onShowLoading(false, resultData);
            syncState &= ~2;
        }

        boolean hasError = false;
        if (resultCode == GCSyncService.STATUS_ERROR) {
            hasError = (syncState & 4) == 0;
            syncState |= 4;
        } else if ((syncState & 4) != 0) {
            onShowError(false, resultData);
            syncState &= ~4;
        }

        // Also reached for a repeated status or any code outside the three, which shows loading
        // without setting bit 2.
        if (hasLoading == false && hasError == false && hasFinished == false) {
            // show loading if nothing has been called
            onShowLoading(true, resultData);
        }
        if (hasLoading) {
            /* <= Send a loading notification */
            onShowLoading(true, resultData);
        }
        if (hasError) {
            /* <= Send an error notification */
            isSynchronising = false;
            onShowError(true, resultData);
        }
        if (hasFinished) {
            /* <= Send an end notification */
            isSynchronising = false;
            onShowData(true, resultData);
        }

        // Write-back happens after every hook has run.
        state.mSyncState = syncState;
    }

    // Protected Methods - Inheritance

    protected State createState() {
        return new State();
    }

    protected State getState() {
        return state;
    }

    protected void onShowLoading(boolean isLoading, Bundle resultData) {
        updateLoading(isLoading);
    }

    protected void onShowError(boolean isError, Bundle resultData) {
        // Only stops the indicator that a swipe started; a false value leaves it alone.
        if (isError && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void onShowData(boolean hasData, Bundle resultData) {
        if (hasData && swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Protected Methods - Commands

    public void reloadData() {

        Intent syncingIntent = getSyncingIntent();
        if (syncingIntent != null) {
            // Detaching the old receiver drops any later results from the earlier run.
            state.mReceiver.setReceiver(null);
            state = createState();
            state.mReceiver.setReceiver(this);
            
            // The fresh flags are 0, so this sends false to all three hooks before the new run
            // begins.
            showSyncState(Bundle.EMPTY);

            syncingIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", state.mReceiver);
            getActivity().startService(syncingIntent);
        } else {
            // A null intent means this screen has no sync service, so nothing is reset.
            Log.i(TAG2, "reloadData in a context with no SyncingService called");
        }
    }

    /**
     * Unlike reloadData, this neither detaches the old receiver nor attaches the new one to this
     * fragment.
     */
    protected void resetState() {
        state = createState();
    }

    // Private Methods - UI

    private LoaderActionView    loaderView;

    private LoaderActionView getLoaderView() {

        // Created once; its starting loading value comes from the flags at that moment, and
        // setLoading changes it later.
        if (loaderView == null) {
            int syncState = state.mSyncState;
            loaderView = new LoaderActionView(getActivity(), (syncState & 2) != 0);
        }
        return loaderView;
    }

    private void updateLoading(boolean show) {

        getLoaderView().setLoading(show);

        if (isActive() && getActivity() != null) {
            // invalidateOptionsMenu makes the activity rebuild its options menu.
            getActivity().invalidateOptionsMenu();
        }
    }
}
