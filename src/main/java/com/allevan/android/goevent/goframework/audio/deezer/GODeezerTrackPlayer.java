/*
 * Plays one Deezer track by its track id. Unlike the radio players, it supports pause and resume
 * by delegating to the SDK TrackPlayer. When the track ends, the code it reports depends on
 * getPlayerStatus().
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

public class GODeezerTrackPlayer extends AbstractDeezerPlayer<TrackPlayer>
{

	public GODeezerTrackPlayer(Application aApplication)
	{
		super(aApplication);
	}

	@Override
	protected void play(TrackPlayer player, GOAudioTrackItem track)
	{
		player.playTrack(track.getTrackId());
	}

	@Override
	protected TrackPlayer getNewPlayer(Application audioApplication, DeezerConnect restConnect, WifiAndMobileNetworkStateChecker networkStateChecker) throws DeezerError, TooManyPlayersExceptions
	{
		return new TrackPlayer(audioApplication, restConnect, networkStateChecker);
	}

	@Override
	public void onTrackEnded(PlayableEntity currentTrack)
	{
		super.onTrackEnded(currentTrack);
		// Example: status 1 sends code 6, status 3 sends nothing, and any other status, such as 2,
		// sends code 3.
		if (getPlayerStatus() == 1)
		{
			notifyService(6, getCurrentItem().getSessionId());
		}
		else if (getPlayerStatus() != 3)
		{
			notifyService(3, getCurrentItem().getSessionId());
		}
	}

	@Override
	public void pause()
	{
		// The player is null before the first play() or after release(); pausing then does
		// nothing.
		if (getPlayer() != null)
		{
			getPlayer().pause();
		}
	}

	@Override
	public void resume()
	{
		if (getPlayer() != null)
		{
			// Resumes through the SDK player's own play(), not the outer play(Context, item), so
			// no new player is built and no code is sent.
			getPlayer().play();
		}
	}
}
