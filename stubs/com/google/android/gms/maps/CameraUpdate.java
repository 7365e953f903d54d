// Stand-in for Google Play services maps' CameraUpdate, written from the app's callers: a camera
// move, worked out against the camera it starts from and the size of the map's view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition from, int widthPx, int heightPx);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition from, int widthPx, int heightPx) {
        return move.apply(from, widthPx, heightPx);
    }
}
