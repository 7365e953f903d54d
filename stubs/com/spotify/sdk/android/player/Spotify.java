// Stand-in for the Spotify Android player SDK (com.spotify.sdk.android.player, outside code that
// cannot be had), with the members that the app's GOSpotifyPlayer calls: the factory of
// players. getPlayer hands back a player at once and, on the main thread, reports it
// initialised and then signs it in with the configuration's token. destroyPlayer shuts down the
// players of an owner.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Spotify {

    private static final Map<Object, List<SpotifyPlayer>> PLAYERS = new IdentityHashMap<Object, List<SpotifyPlayer>>();

    private Spotify() {
    }

    public static SpotifyPlayer getPlayer(Config config, Object owner,
                                          final SpotifyPlayer.InitializationObserver observer) {
        final SpotifyPlayer player = new SpotifyPlayer(config);
        synchronized (PLAYERS) {
            List<SpotifyPlayer> players = PLAYERS.get(owner);
            if (players == null) {
                players = new ArrayList<SpotifyPlayer>();
                PLAYERS.put(owner, players);
            }
            players.add(player);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (player.isShutdown()) {
                    observer.onError(new IllegalStateException("The player was destroyed."));
                    return;
                }
                observer.onInitialized(player);
                player.login();
            }
        });
        return player;
    }

    public static void destroyPlayer(Object owner) {
        List<SpotifyPlayer> players;
        synchronized (PLAYERS) {
            players = PLAYERS.remove(owner);
        }
        if (players != null) {
            for (SpotifyPlayer player : players) {
                player.shutdown();
            }
        }
    }
}
