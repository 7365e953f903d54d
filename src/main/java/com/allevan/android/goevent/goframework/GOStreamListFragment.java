/*
 * Base fragment for a cursor-backed stream list that reloads through the activity's LoaderManager
 * after the sync callbacks of GOSyncingFragment. onShowLoading, onShowData and onShowError set
 * loadState and restart the loader. onLoadFinished then uses that state to choose the StatefulView
 * state, swaps the cursor into the adapter and shifts the selection by scrollOffset. Success and
 * error toasts show at once while the fragment is active and not paused; otherwise they wait in
 * pendingToast until onResume or onFragmentActive.
 */
package com.allevan.android.goevent.goframework;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;

public abstract class GOStreamListFragment extends GOSyncingFragment 
		implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Set by the first onLoadFinished. After that, onShowLoading no longer sets LOADING or
	 * restarts the loader.
	 */
	private boolean loadFinished = false;
	
	public static final String BUNDLE_EXTRA_NB_NEW_ITEMS = "com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loadFinished = false;
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (isActive()) {
			// Shows a toast deferred while the fragment was inactive or paused, then clears it so
			// it appears once.
			if (pendingToast == RESULT_OK) {
				showSuccessToast(pendingNewItems);
				pendingToast = NONE;
			} else if (pendingToast == RESULT_ERROR) {
				showErrorToast();
				pendingToast = NONE;
			}
		}
	}

	
    /**
     * The codes are StatefulView states; NONE is mapped to STATE_EMPTY when the list turns out empty.
     */
    private enum LoadState{ 
        
        /**
         * Each constant carries the StatefulView state shown for an empty result, except NONE,
         * which onLoadFinished maps to STATE_EMPTY.
         */
        NONE(StatefulView.STATE_NONE),
        LOADING(StatefulView.STATE_LOADING),
        ERROR(StatefulView.STATE_ERROR);
        
        private int code;
        
        LoadState(int code){
            this.code = code;
        }
        
        private int getCode(){
            return code;
        }
    };
    
    protected abstract StatefulView getStatefulView();
    
    protected abstract ListView getListView();
    
    protected abstract int getLoaderId();

    private LoadState loadState = LoadState.NONE;

	/**
	 * Holds NONE, RESULT_OK or RESULT_ERROR. pendingNewItems keeps the count for a deferred
	 * success toast.
	 */
	private int pendingToast = NONE;
	private int pendingNewItems = 0;
   
	private static final int NONE = 0;
	private static final int RESULT_OK = 1;
	private static final int RESULT_ERROR = -1;

	/**
	 * Number of rows the selection moves after a reload, set through setCount.
	 */
	private int scrollOffset = 0;
    
    protected abstract String getSuccessText(int nb);
    
    protected abstract String getErrorText();

    @Override
    protected void onShowLoading(boolean requireLoading, Bundle resultData) {
    	super.onShowLoading(requireLoading, resultData);
    	
        // Once any load has finished, later loading signals leave the visible rows in place
        // instead of restarting the loader.
        if(!loadFinished) {
			if (requireLoading && getActivity() != null) {
				loadState = LoadState.LOADING;
				getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
			}
		}
    }

    @Override
    protected void onShowData(boolean success, Bundle resultData) {
    	super.onShowData(success, resultData);

        if (success && getActivity() != null) {

            loadState = LoadState.NONE;

			// The new-item count is passed to the loader in its args; without a count, the loader
			// restarts with empty args.
			if (resultData.containsKey(BUNDLE_EXTRA_NB_NEW_ITEMS)) {

				int nb = resultData.getInt(BUNDLE_EXTRA_NB_NEW_ITEMS);

				// If the user is on the tab when data synched, show the toast, else store it to show it onResume
				if (isActive() && !mPaused) {
					showSuccessToast(nb);
				} else {
					pendingNewItems = nb;
					pendingToast = RESULT_OK;
				}

				Bundle b = new Bundle();
				b.putInt(BUNDLE_EXTRA_NB_NEW_ITEMS, nb);
				getActivity().getLoaderManager().restartLoader(getLoaderId(), b, this);
			} else {
				getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
			}
        }
    }

	private void showSuccessToast(int nb) {
		GCToastUtils.showShortToast(getContext(), getSuccessText(nb), "DEFAULT_BACKGROUND");
	}

    @Override
    protected void onShowError(boolean success, Bundle resultData) {
        super.onShowError(success, resultData);

        if (success && getActivity() != null) {
			// An error flagged as coming from the activity-created pass leaves loadState
			// unchanged. Otherwise ERROR makes an empty result show the error state and a
			// non-empty result show an error toast.
			if (!resultData.getBoolean("com.allevan.android.goevent.activity.fragment.ON_ACTIVITY_CREATED")) {
				loadState = LoadState.ERROR;
			}
            getActivity().getLoaderManager().restartLoader(getLoaderId(), Bundle.EMPTY, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor list) {

		loadFinished = true;

		StatefulView v = getStatefulView();
        ListView lv = getListView();

		if (v != null && lv != null) {
            if(list == null || list.getCount() == 0){

                // For an empty result, NONE maps to STATE_EMPTY while LOADING and ERROR use their
                // own codes. loadState is not reset here.
                v.setState(LoadState.NONE.equals(loadState) ? StatefulView.STATE_EMPTY : loadState.getCode());

                lv.setVisibility(View.GONE);

            } else {
				// Because rows exist, an error is reported as a toast rather than as the error
				// view.
				if (LoadState.ERROR.equals(loadState)) {
					if (isActive() && !mPaused) {
						showErrorToast();
					} else {
						pendingToast = RESULT_ERROR;
					}
				}

                loadState = LoadState.NONE;

                v.setState(StatefulView.STATE_NONE);

                lv.setVisibility(View.VISIBLE);
            }
        }

        CursorAdapter a = getAdapter();
        if (a != null) {
        	// The count is read before the swap, so the selection moves only when the adapter
        	// already had rows. Example: first visible row 4 with scrollOffset 3 selects row 7.
        	int count = a.getCount();
			a.swapCursor(list);

			if(count != 0 && lv != null){
				lv.setSelection(lv.getFirstVisiblePosition() + scrollOffset);
			}
        }
    }

	private void showErrorToast() {
		GCToastUtils.showShortToast(getContext(), getErrorText(), "ERROR_DEFAULT");
	}


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getAdapter().swapCursor(null);
    }

    public void setCount(int count) {
    	this.scrollOffset = count;
	}

    @Override
    protected boolean isFragmentRetained() {
        return true;
    }
    
    protected abstract CursorAdapter getAdapter();

	@Override
	public void onFragmentActive() {
		super.onFragmentActive();

		// Same deferred-toast flush as onResume, triggered when the fragment becomes the active
		// one.
		if (isActive() && !mPaused) {

			if (pendingToast == RESULT_OK) {
				showSuccessToast(pendingNewItems);
				pendingToast = NONE;
			} else if (pendingToast == RESULT_ERROR) {
				showErrorToast();
				pendingToast = NONE;
			}
		}
	}
}
