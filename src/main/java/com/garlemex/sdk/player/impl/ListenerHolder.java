package com.garlemex.sdk.player.impl;

/**
 * Class that hold a listener for the holding player to notify some events.
 * 
 */
public abstract class ListenerHolder implements NativePlayer {

	/** The listener. */
	private NativePlayerListener listener;

	/**
	 * Notifies the current progress.
	 * 
	 * @param progress
	 *            The current progress.
	 */
	protected final void notifyProgress(final long progress) {
		// Only one listener is held, and setting another replaces it. While it is null, progress
		// and error events are dropped silently.
		if (this.listener != null) {
			this.listener.onProgress(progress);
		}
	}

	/**
	 * Notifies an error.
	 * 
	 * @param error
	 *            The occurred error.
	 */
	protected final void notifyError(final Exception error) {
		if (this.listener != null) {
			this.listener.onError(error);
		}
	}

	@Override
	public final void setNativePlayerListener(final NativePlayerListener listener) {
		this.listener = listener;
	}
}
