// Stand-in for Google Play services maps' TileProvider, written from the app's callers: the map
// asks it for the tile at x, y and zoom.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
