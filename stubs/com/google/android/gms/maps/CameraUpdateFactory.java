// Stand-in for Google Play services maps' CameraUpdateFactory, written from the app's callers.
// Fitting bounds uses the Web Mercator tiling that map tiles follow (256 pixels a tile, the world
// 256 * 2^zoom pixels wide).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((from, w, h) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((from, w, h) -> {
            // A map view of zero size still gets a width of 1 here, so no error is raised. The
            // Maps SDK throws IllegalStateException when newLatLngBounds(bounds, padding) is
            // applied before the map view has been laid out.
            double width = Math.max(1, w - 2 * padding);
            double height = Math.max(1, h - 2 * padding);
            double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
            double zx = dx > 0 ? log2(width / (256 * dx)) : 21;
            double zy = dy > 0 ? log2(height / (256 * dy)) : 21;
            float zoom = (float) Math.max(2, Math.min(21, Math.min(zx, zy)));
            return new CameraPosition(bounds.getCenter(), zoom, 0, 0);
        });
    }

    /** The latitude's Mercator y, 0 to 1 over the world. */
    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
