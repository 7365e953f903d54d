// Stand-in for Google Play services maps' TileOverlay, written from the app's callers: an overlay
// added to the map, whose tiles come from its provider. Nothing is drawn; the map keeps the
// overlays so that their tiles can be asked for as the map would.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final float zIndex;
    private final List<TileOverlay> owner;
    private int cacheClears;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.tileProvider = options.getTileProvider();
        this.zIndex = options.getZIndex();
        this.owner = owner;
    }

    /**
     * Only counted here; the real overlay drops its cached tiles and asks for them again.
     */
    public void clearTileCache() {
        cacheClears++;
    }

    public void remove() {
        owner.remove(this);
    }

    public float getZIndex() {
        return zIndex;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /** How many times the cache was cleared (each clear makes the map ask for the tiles again). */
    public int getCacheClears() {
        return cacheClears;
    }
}
