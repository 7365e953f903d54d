/*
 * Converts a latitude and longitude into the x/y index of the 256-pixel tile that contains it at a
 * given zoom, using the spherical Mercator projection. project places the point on a 256-unit
 * world square centered on origin (128, 128), and fromLatLngToTilePos scales that by 2 to the
 * power of the zoom and divides by the tile size.
 */
package com.allevan.android.goevent.modules.googlemap.utils;

import com.google.android.gms.maps.model.LatLng;

public class MercatorProjection {

    private GeoPoint origin;
    private double pixelsPerLongitude;
    private double pixelsPerRadian;

    public MercatorProjection() {
        origin = new GeoPoint(128.0, 128.0);
        // 256 world units span 360 degrees of longitude; pixelsPerRadian is the same scale per
        // radian, used by the latitude formula.
        pixelsPerLongitude = 256.0 / 360.0;
        pixelsPerRadian = 256.0 / (2 * Math.PI);
    }

    /**
     * A null bound leaves that side unlimited.
     */
    private double clamp(double value, Double minInclusive, Double maxInclusive) {
        double r = value;

        if (minInclusive != null) {
            r = Math.max(r, minInclusive);
        }
        if (maxInclusive != null) {
            r = Math.min(r, maxInclusive);
        }

        return r;
    }

    private GeoPoint project(LatLng geoPoint) {
        GeoPoint point = new GeoPoint(0.0, 0.0);

        point.x = this.origin.x + geoPoint.longitude * this.pixelsPerLongitude;

        // Truncating to 0.9999 effectively limits latitude to 89.189. This is
        // about a third of a tile past the edge of the world tile.
        double siny = clamp(Math.sin(toRadians(geoPoint.latitude)), -0.9999, 0.9999);
        // Negated so that points further north get a smaller y. At the equator siny is 0 and the
        // log is 0, giving y 128.
        point.y = this.origin.y + 0.5 * Math.log((1 + siny) / (1 - siny)) * -this.pixelsPerRadian;

        return point;
    }

    /**
     * Example: latitude 0 and longitude 0 at zoom 1 project to (128, 128), scale to (256, 256) and
     * land in tile (1, 1).
     */
    public GeoPoint fromLatLngToTilePos(LatLng geoPoint, int zoomLevel) {
        GeoPoint worldCoordinate = project(geoPoint);
        double scale = 1 << zoomLevel;
        GeoPoint pixelCoordinate = new GeoPoint(
                worldCoordinate.x * scale,
                worldCoordinate.y * scale);

        GeoPoint mapTileCoordinate = new GeoPoint(
                Math.floor(pixelCoordinate.x / 256.0),
                Math.floor(pixelCoordinate.y / 256.0)
        );

        return mapTileCoordinate;
    }


    private double toRadians(double degrees) {
        return degrees * (Math.PI / 180);
    }

    /**
     * Mutable x/y pair used for world, pixel and tile coordinates; as a non-static inner class it
     * needs an enclosing projection instance.
     */
    public class GeoPoint {
        public double x;
        public double y;

        public GeoPoint(double x, double y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "x : " + this.x + ", y : " + this.y;
        }
    }
}
