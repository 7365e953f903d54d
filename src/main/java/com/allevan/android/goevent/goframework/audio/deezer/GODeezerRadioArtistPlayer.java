/*
 * Plays a Deezer artist radio for a GOAudioTrackItem, taking the artist radio id from the item's
 * extra URL. Each track the radio starts gets the base progress and start notifications. That
 * track and the current item are then passed to DeezerUtils.computeRadioTrack.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.app.Application;

import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.player.ArtistRadioPlayer;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

public class GODeezerRadioArtistPlayer extends AbstractDeezerPlayer<ArtistRadioPlayer>
{

	public GODeezerRadioArtistPlayer(Application aApplication)
	{
		super(aApplication);
	}

	@Override
	protected void play(ArtistRadioPlayer player, GOAudioTrackItem track)
	{
		player.playArtistRadio(DeezerUtils.getArtistRadioId(track.getExtraURL()));
	}

	@Override
	protected ArtistRadioPlayer getNewPlayer(Application audioApplication, DeezerConnect restConnect, WifiAndMobileNetworkStateChecker networkStateChecker) throws DeezerError, TooManyPlayersExceptions
	{
		return new ArtistRadioPlayer(audioApplication, restConnect, networkStateChecker);
	}

	@Override
	public void onPlayTrack(PlayableEntity playableEntity)
	{
		super.onPlayTrack(playableEntity);
		// Expects the radio to report Track entities only; any other PlayableEntity throws
		// ClassCastException here.
		DeezerUtils.computeRadioTrack((Track) playableEntity, getCurrentItem());
	}

	@Override
	public void onTrackEnded(PlayableEntity currentTrack)
	{
		super.onTrackEnded(currentTrack);
		// The radio goes on after each track, so every track end sends code 2, the same code
		// play() sends when it starts playback.
		notifyService(2, getCurrentItem().getSessionId());
	}
}
