/*
 * Keeps six separate listener lists, one for each kind of player or buffer event, and passes each
 * event to every listener in the matching list. Subclasses report events through the notify
 * methods. These call the listeners of one list in registration order, on the caller's thread. The
 * public add and remove methods are all final and edit the same lists. None of the lists is
 * synchronized or copied before it is iterated.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlayer implements Player {

    /** Listeners to register/unregister. */
    private final List<OnPlayerProgressListener> playerProgressListeners = new ArrayList<OnPlayerProgressListener>();
    /**
     * Each list is an ArrayList, so one listener can be registered more than once and is then
     * called once for each registration.
     */
    private final List<OnPlayerStateChangeListener> playerStateListeners = new ArrayList<OnPlayerStateChangeListener>();
    private final List<OnPlayerErrorListener> playerErrorListeners = new ArrayList<OnPlayerErrorListener>();
    private final List<OnBufferProgressListener> bufferProgressListeners = new ArrayList<OnBufferProgressListener>();
    private final List<OnBufferStateChangeListener> bufferStateListeners = new ArrayList<OnBufferStateChangeListener>();
    private final List<OnBufferErrorListener> bufferErrorListeners = new ArrayList<OnBufferErrorListener>();

    /**
     * Subclasses call this with the buffer percentage. A listener that adds or removes a
     * buffer-progress listener from inside this callback can make the for-each iterator throw
     * ConcurrentModificationException.
     */
    protected final void notifyBufferProgress(double percent) {
        for (OnBufferProgressListener listener : bufferProgressListeners) {
            listener.onBufferProgress(percent);
        }
    }

    protected final void notifyPlayerProgress(long milli) {
        for (OnPlayerProgressListener listener : playerProgressListeners) {
            listener.onPlayerProgress(milli);
        }
    }

    protected final void notifyBufferStateChange(BufferState state, double percent) {
        for (OnBufferStateChangeListener listener : bufferStateListeners) {
            listener.onBufferStateChange(state, percent);
        }
    }

    /**
     * Unlike the other notify methods this one is public, so code outside the class hierarchy can
     * also push a state and its progress to the state listeners.
     */
    public final void notifyPlayerStateChange(PlayerState state, long progress) {
        for (OnPlayerStateChangeListener listener : playerStateListeners) {
            listener.onPlayerStateChange(state, progress);
        }
    }

    protected final void notifyBufferError(Exception error, double percent) {
        for (OnBufferErrorListener listener : bufferErrorListeners) {
            listener.onBufferError(error, percent);
        }
    }

    protected final void notifyPlayerError(Exception error, long progress) {
        for (OnPlayerErrorListener listener : playerErrorListeners) {
            listener.onPlayerError(error, progress);
        }
    }

    @Override
    public final void addOnBufferErrorListener(OnBufferErrorListener listener) {
        // There is no null or duplicate check here. A null stored in the list throws
        // NullPointerException when the next buffer error is dispatched.
        bufferErrorListeners.add(listener);
    }

    @Override
    public final void addOnBufferProgressListener(OnBufferProgressListener listener) {
        bufferProgressListeners.add(listener);
    }

    @Override
    public final void addOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        bufferStateListeners.add(listener);
    }

    @Override
    public final void addOnPlayerErrorListener(OnPlayerErrorListener listener) {
        playerErrorListeners.add(listener);
    }

    @Override
    public final void addOnPlayerProgressListener(OnPlayerProgressListener listener) {
        playerProgressListeners.add(listener);
    }

    @Override
    public final void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        playerStateListeners.add(listener);
    }

    @Override
    public final void removeOnBufferErrorListener(OnBufferErrorListener listener) {
        // List.remove(Object) drops only the first matching registration and ignores a listener
        // that was never added.
        bufferErrorListeners.remove(listener);
    }

    @Override
    public final void removeOnBufferProgressListener(OnBufferProgressListener listener) {
        bufferProgressListeners.remove(listener);
    }

    @Override
    public final void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener) {
        bufferStateListeners.remove(listener);
    }

    @Override
    public final void removeOnPlayerErrorListener(OnPlayerErrorListener listener) {
        playerErrorListeners.remove(listener);
    }

    @Override
    public final void removeOnPlayerProgressListener(OnPlayerProgressListener listener) {
        playerProgressListeners.remove(listener);
    }

    @Override
    public final void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener) {
        playerStateListeners.remove(listener);
    }
}
