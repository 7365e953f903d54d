/*
 * Shows a grid of discover cells, loaded by a DiscoverProvider that is posted as a Runnable on a
 * Handler and reports back through discoverCellsLoaded or discoverCellsLoadError. Each report
 * schedules the next run, so loading repeats while the fragment is resumed. It repeats every
 * refreshInterval while the provider's period is During; in any other period only a re-check of
 * the period is queued. onResume and onCreateView start the chain, and onPause drops everything
 * queued. Audio callbacks, cell clicks and playback broadcasts set the play button state of the
 * playing cell on the adapter.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.Time;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;

public class DiscoverFragment extends GOAudioPlayerFragment implements DiscoverAdapter.CellClickListener, DiscoverAdapter.PlayButtonClickListener, DiscoverProvider.DiscoverProviderListener
{
	private static final String logTag2 = "DiscoverFragment";

	/**
	 * Column count shared by the layout manager and both span lookups; with the value 2, a
	 * one-column cell is half the row.
	 */
	private static int spanCount = 2;

	private RecyclerView recyclerView;
	private StatefulView statefulView;
	private DiscoverAdapter adapter;
	private DiscoverProvider provider;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * the provider and the re-check runnables run on that thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Delay used both before the next provider run and between period re-checks in
	 * scheduleRefresh.
	 */
	private static final long refreshInterval = Time.GD_MINUTE;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.discover, container, false);

		recyclerView = view.findViewById(R.id.grid);
		statefulView = view.findViewById(com.allevan.summertime.R.id.stateful_view);

		provider = new DiscoverProvider(getActivity());

		// The adapter must exist before updateSpanSizeLookup, because DiscoverBaseSpanSizeLookup
		// reads view types from it.
		adapter = new DiscoverAdapter(getContext());
		adapter.setPlayButtonListener(this);
		adapter.setCellListener(this);

		setRetainInstance(true);
		// startRefresh only posts the provider, so the load runs after this method returns, once
		// the layout manager and adapter below are attached.
		startRefresh();

		recyclerView.setLayoutManager(new DiscoverGridLayoutManager(getContext(), spanCount));
		// This must come after setLayoutManager, since updateSpanSizeLookup casts the recycler's
		// layout manager to GridLayoutManager.
		updateSpanSizeLookup();
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);

		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		// The stateful view starts hidden; it appears only when a load returns no models or fails.
		statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50710));
		statefulView.setErrorTitle(GOTextManager.from(getContext()).getString(112));
		statefulView.setImageResources("design_general_empty");
		statefulView.setVisibility(View.GONE);

		setRetainInstance(true);

		return view;
	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Registers playbackReceiver while the fragment is started; onStop disconnects it again.
		connect(playbackReceiver, true, false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		disconnect(playbackReceiver);
		// The listener is set again by startRefresh and scheduleRefresh, so it is detached only
		// until the next refresh starts.
		provider.unsetDiscoverListener();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Both the provider runnable and any queued period re-check are removed here; onResume
		// starts refreshing again.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// startRefresh empties the handler queue before posting, so repeated calls from
		// onCreateView and onResume leave at most one queued provider run.
		startRefresh();
	}

	@Override
	public void refreshAtferOTA()
	{
		super.refreshAtferOTA();

		// Re-reads the discover_use_wide_images flag before reloading, so the span lookup matches
		// the current config.
		updateSpanSizeLookup();
		startRefresh();
	}

	@Override
	public void discoverCellsLoaded(final ArrayList<Model> models, @Nullable final Integer position)
	{
		// An empty list shows the stateful view in STATE_EMPTY rather than an empty grid; either way
		// a refresh is scheduled next.
		if(!models.isEmpty())
		{
			// The provider's current period goes to the adapter together with the models, and
			// notifyDataSetChanged rebinds every cell.
			adapter.setCurrentPeriod(provider.getState());
			adapter.setCellModels(models);
			adapter.notifyDataSetChanged();

			statefulView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			// isRunning calls the listener once the running item animations end, so the scroll is
			// applied after the new data is shown; a null position keeps the current scroll.
			recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener()
			{
				@Override
				public void onAnimationsFinished()
				{
					if(position != null)
					{
						recyclerView.scrollToPosition(position);
					}
				}
			});
		}
		else
		{
			statefulView.setVisibility(View.VISIBLE);
			statefulView.setState(StatefulView.STATE_EMPTY);
			recyclerView.setVisibility(View.GONE);
		}


		Log.i(logTag2, "refresh done");
		// Reached for both empty and non-empty results, so loading continues even while nothing is
		// shown.
		scheduleRefresh();
	}

	/**
	 * On failure the error state (STATE_ERROR) is shown and the refresh is still rescheduled, so errors
	 * are retried.
	 */
	@Override
	public void discoverCellsLoadError()
	{
		statefulView.setVisibility(View.VISIBLE);
		statefulView.setState(StatefulView.STATE_ERROR);
		recyclerView.setVisibility(View.GONE);

		Log.e(logTag2, "error when refreshing ");
		scheduleRefresh();
	}

	@Override
	protected void onShowData(boolean isAudioAction, Bundle params)
	{
		super.onShowData(isAudioAction, params);

		// The result list is read for every call but used only for audio actions.
		ArrayList<GOAudioTrackItem> items = params.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
		if (isAudioAction)
		{
			if(items != null && !items.isEmpty())
			{
				// The whole list is played from index 0, but the URL and audio type in args come
				// from the first item only.
				GOAudioTrackItem item = items.get(0);

				Bundle args = new Bundle();
				args.putString("com.allevan.android.goevent.args.AUDIO_URL", item.getExtraURL());
				args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", item.getAudioType());
				GOAudioManager.from(getContext()).playItems(items, 0, args);
				// The same state codes arrive as the STATUS extra in playbackReceiver, which
				// passes them to the adapter unchanged.
				adapter.setPlayingCellPlayerButtonState(2);

				// The fragment may already be detached when the callback arrives, so the menu is
				// refreshed only when an activity exists.
				if(getActivity() != null)
				{
					getActivity().invalidateOptionsMenu();
				}
			}
			else
			{
				adapter.setPlayingCellPlayerButtonState(0);
			}
		}
	}

	@Override
	protected Intent getSyncingIntent()
	{
		// Before onCreateView has built the adapter there is no playing cell, so no syncing intent
		// is returned.
		if(adapter != null)
		{
			return adapter.getIntentForPlayingCell();
		}
		else
		{
			return null;
		}
	}

	@Override
	protected void onShowLoading(boolean isAudioAction, Bundle params)
	{
		super.onShowLoading(isAudioAction, params);
		adapter.setPlayingCellPlayerButtonState(2);
	}

	@Override
	protected void onShowError(boolean isAudioAction, Bundle params)
	{
		super.onShowError(isAudioAction, params);
		// Errors are handled only for audio actions, and only while attached; the playing cell is
		// marked with state 3 and then cleared.
		if (isAudioAction && getActivity() != null)
		{
			adapter.setPlayingCellPlayerButtonState(3);
			adapter.unsetPlayingCell();
		}
	}

	@Override
	public void onCLick(CellModel model)
	{
		Bundle bundle = new Bundle();
		// The cell's type and id go to the detail screen as extras, and the detail fragment class
		// is also chosen from the type.
		bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", model.type);
		bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", model.id);

		startFragment(this, DetailViewConfiguration.getDetailClassForType(model.type), bundle);
	}

	@Override
	public void onStartNew(CellModel model)
	{
		// There are three paths: a radio cell plays directly, a Spotify playlist URL opens the
		// full player in a blurred modal, and anything else releases the audio manager and
		// reloads. All three then set the button state to 2.
		if(model.audioType.isRadio())
		{
			Bundle bundle = new Bundle();
			bundle.putString("com.allevan.android.goevent.args.AUDIO_URL", model.audioUrl);
			bundle.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", model.audioType);

			GOAudioTrackItem item = new GOAudioTrackItem(model.audioType, model.audioUrl);
			// The stream URL is also used as the share URL.
			item.setShareURL(model.audioUrl);

			mAudioManager.playItem(item, bundle);
		}
		else
		{
			if(GOSpotify.isPlaylistUrl(model.audioUrl))
			{
				Bundle args = new Bundle();
				args.putString("com.allevan.android.goevent.args.AUDIO_URL", model.audioUrl);
				// The audio type is set to Spotify here, whatever the model's own audioType is.
				args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", GOAudioConstants.AudioType.AudioTypeSpotify);

				Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(), GOBlurModalOneFragmentActivity.class, AudioPlayerFullFragment.class, args);
				intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);

				startActivity(intent);
			}
			else
			{
				mAudioManager.release(getActivity());
				reloadData();
			}
		}

		adapter.setPlayingCellPlayerButtonState(2);
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onToggleCurrent()
	{
		// Play/stop is toggled on the manager's current item, and the menu is rebuilt to match.
		mAudioManager.togglePlayStop();
		getActivity().invalidateOptionsMenu();
	}

	private void updateSpanSizeLookup()
	{
		// With wide images every position spans all columns, giving one cell per row; otherwise
		// width depends on view type, e.g. type 1 gets 1 of 2 columns.
		if(GOConfigManager.from(getContext()).getBoolean("discover_use_wide_images"))
		{
			((GridLayoutManager)recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int position)
				{
					return spanCount;
				}
			});
		}
		else
		{
			((GridLayoutManager)recyclerView.getLayoutManager()).setSpanSizeLookup(new DiscoverBaseSpanSizeLookup(adapter, spanCount));
		}
	}

	private void startRefresh()
	{
		// The listener is set before posting because the provider reports its results to it.
		provider.setDiscoverListener(this);
		// This also removes any pending period re-check runnable, so only one refresh chain stays
		// queued.
		handler.removeCallbacksAndMessages(null);
		Log.i(logTag2, "refreshing now");
		handler.post(provider);
	}

	private void scheduleRefresh()
	{
		// Example: if the state is not During at time t, a re-check runs at t+interval; if the
		// state is During by then, the provider runs at t+2*interval.
		if(provider.getState() == Constants.GOSchedulePeriod.During)
		{
			provider.setDiscoverListener(this);
			handler.removeCallbacksAndMessages(null);
			Log.i(logTag2, "scheduling a refresh");
			// Clearing the queue before posting keeps a single pending provider run.
			handler.postDelayed(provider, refreshInterval);
		}
		else
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					scheduleRefresh();
				}
			}, refreshInterval);
		}
	}

	@Override
	public void onResultReceived(int resultCode, Bundle resultData) {
		super.onResultReceived(resultCode, resultData);

		// The dialog appears only when both the error title and the subtitle are present; the
		// neutral button has no listener, so tapping it just dismisses the dialog.
		if (resultData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE") && resultData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE")) {
			new AlertDialog.Builder(getActivity())
					.setTitle(resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"))
					.setMessage(resultData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"))
					.setNeutralButton(GOTextManager.from(getContext()).getString(105), null)
					.create()
					.show();
		}
	}

	private final BroadcastReceiver playbackReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// A missing STATUS extra yields -1, which is passed to the adapter as-is; broadcasts
			// with other actions are ignored.
			int status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
			if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action))
			{
				adapter.setPlayingCellPlayerButtonState(status);
			}
		}
	};

	@Override
	public String getMetricsViewName()
	{
		// Name under which this screen is reported to metrics.
		return "/schedule/discover";
	}
}
