/*
 * Plays short bundled sound effects unless sound has been switched off in the app's preferences.
 * Each SoundEffect constant names a raw resource. playSound creates a new MediaPlayer for it on
 * every call, and one shared completion listener stops and releases each player once it finishes.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.util.GOUtils;

public class GCSoundUtils
{
	// ==================================================================================================
	// ENUM DEFINITION
	// ==================================================================================================

	public enum SoundEffect
	{
		Push(R.raw.push),
		PinDrop(R.raw.pin_drop),
		PinUp(R.raw.pin_up),
		FavoritesIn(R.raw.favourites_in),
		FavoritesOut(R.raw.favourites_out),
		QuizKO(R.raw.quiz_ko),
		QuizOK(R.raw.quiz_ok),
		Toc1(R.raw.toc1),
		Toc2(R.raw.toc2),
		Toc3(R.raw.toc3);

		/**
		 * Raw resource id handed to MediaPlayer.create.
		 */
		int resId;

		private SoundEffect(int resId)
		{
			this.resId = resId;
		}
	}

	// ==================================================================================================
	// STATIC FIELDS
	// ==================================================================================================

	private static MediaPlayer.OnCompletionListener completionListener;

	static
	{
		// One instance is shared by every player. Releasing in onCompletion frees each player
		// after a single play, so a player is never replayed.
		completionListener = new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				mp.stop();
				mp.release();
			}
		};
	}

	// ==================================================================================================
	// METHODS
	// ==================================================================================================

	public static void playSound(Context context, SoundEffect soundEffect)
	{
		SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
		// The key comes from GOUtils.getSound() in the private "goevent" preferences file; when
		// the key is absent, sound counts as enabled.
		boolean enabled = prefs.getBoolean(GOUtils.getSound(), true);

		if (!enabled)
		{
			return;
		}

		// MediaPlayer.create returns null when no player can be made, and the effect is then
		// skipped silently. Rapid calls each get their own player, so effects can overlap.
		MediaPlayer soundPlayer = MediaPlayer.create(context, soundEffect.resId);
		if (soundPlayer != null)
		{
			soundPlayer.setOnCompletionListener(completionListener);
			soundPlayer.start();
		}
	}
}
