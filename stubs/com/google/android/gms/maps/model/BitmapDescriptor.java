// Stand-in for Google Play services maps' BitmapDescriptor, written from the app's callers: the
// image of a marker, kept as the bitmap or the default pin's hue it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The bitmap drawn (null for a default pin). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue of a default pin (NaN for a bitmap). */
    public float getHue() {
        return hue;
    }
}
