/*
 * Adapts the SDK's player wrappers to the GOAbstractAudioPlayer contract and reports state through
 * numbered notifyService codes, each keyed by the current item's session id. play() builds a
 * player only when needed, using the subclass's getNewPlayer. It registers this object as that
 * player's player and progress listener, then hands the item to the subclass's play(T, item). The
 * SDK then calls back into onPlayTrack, onPlayerProgress, onTrackEnded and the error hooks. The
 * player is discarded by release(), or when the item already playing is played again.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.AbstractPlayerWrapper;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.allevan.android.goevent.goframework.audio.GOAbstractAudioPlayer;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.util.GOUserSession;

import java.lang.ref.WeakReference;

public abstract class AbstractDeezerPlayer<T extends AbstractPlayerWrapper> extends GOAbstractAudioPlayer implements OnPlayerProgressListener, PlayerWrapperListener, RadioPlayerListener
{

	/* --------------------------------------------------------------------------------------------------- */

	private WeakReference<Application> applicationRef;
	/**
	 * Null until play() first builds one, and null again after release() or a same-item restart.
	 */
	private T player;

	/* --------------------------------------------------------------------------------------------------- */

	@Override
	public boolean isHandlingPause()
	{
		// Returns false, and pause() and resume() below do nothing, so a subclass that can pause
		// must override them.
		return false;
	}

	@Override
	public void pause()
	{

	}

	@Override
	public void resume()
	{

	}

	/* --------------------------------------------------------------------------------------------------- */

	public AbstractDeezerPlayer(Application aApplication)
	{
		applicationRef = new WeakReference<Application>(aApplication);
	}

	/* Handle a new track starting to be played */

	@Override
	public final void play(Context context, GOAudioTrackItem aTrack) throws Exception
	{
		Application application = applicationRef.get();
		// Replaying the current item discards the live player, so playback restarts on a fresh
		// one; a different item reuses the existing player.
		if (mCurrentItem != null && aTrack.equals(mCurrentItem) && player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
		mCurrentItem = aTrack;

		/* Initialize player just when needed */
		if (player == null && application != null)
		{
			// A DeezerError or TooManyPlayersExceptions from getNewPlayer leaves play() before any
			// listener is added, with mCurrentItem already replaced and player still null.
			player = getNewPlayer(application, GOUserSession.from(context).getGCDeezer().get(), new WifiAndMobileNetworkStateChecker());
			player.addPlayerListener(this);
			player.addOnPlayerProgressListener(this);
		}

		// Player is still null here only when it had to be built and the Application reference was
		// already cleared; then code 3 is sent instead of starting playback.
		if (player != null)
		{
			play(player, mCurrentItem);
			notifyService(2, mCurrentItem.getSessionId());
		}
		else
		{
			notifyService(3, mCurrentItem.getSessionId());
		}
	}

	/* Handle an existing player being stopped */

	@Override
	public void release()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}

		// Reads the session id of the last played item, so play() must have run at least once
		// before release().
		notifyService(0, mCurrentItem.getSessionId());
	}

	/* Getters for subclasses */

	protected T getPlayer()
	{
		return player;
	}

	protected GOAudioTrackItem getCurrentItem()
	{
		return mCurrentItem;
	}

	/* Abstract methods implemented by each Deezer player type */

	protected abstract T getNewPlayer(Application audioApplication, DeezerConnect restConnect, WifiAndMobileNetworkStateChecker networkStateChecker) throws DeezerError, TooManyPlayersExceptions;

	protected abstract void play(T player, GOAudioTrackItem track);

	@Override
	public boolean isPlaying()
	{
		return player != null && player.getPlayerState() == PlayerState.PLAYING;
	}

	@Override
	public void onTooManySkipsException()
	{
		notifyService(3, mCurrentItem.getSessionId());
	}

	@Override
	public void onAllTracksEnded()
	{
		notifyService(0, mCurrentItem.getSessionId());
	}

	@Override
	public void onPlayTrack(PlayableEntity playableEntity)
	{
		Bundle progressBundle = new Bundle();
		progressBundle.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0);
		// A newly started track first resets the reported progress to 0 through code 5, then sends
		// code 1.
		notifyService(5, mCurrentItem.getSessionId(), progressBundle);
		notifyService(1, mCurrentItem.getSessionId());
	}

	@Override
	public void onTrackEnded(PlayableEntity currentTrack)
	{
	}

	@Override
	public void onRequestException(Exception e, Object requestId)
	{
		notifyService(3, mCurrentItem.getSessionId());
	}

	@Override
	public void onPlayerProgress(long ms)
	{
		// Zero and negative positions are not reported; the int cast keeps values up to
		// Integer.MAX_VALUE ms, about 24.8 days.
		if (ms > 0)
		{
			Bundle progressBundle = new Bundle();
			progressBundle.putInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", (int) ms);
			notifyService(5, mCurrentItem.getSessionId(), progressBundle);
		}
	}
}
