package com.allevan.android.goevent.goframework.manager.map.model;

/**
 * Where one venue sits on one map (a row of VenuesLocations); the position overrides the
 * venue's own coordinates on that map.
 */
public class VenueLocation {
    private int mapId;
    private int venueId;
    private double latitudeOverride;
    private double longitudeOverride;

    /**
     * Set once here; nothing in this class changes them afterwards.
     */
    public VenueLocation(int mapId, int venueId, double latitudeOverride, double longitudeOverride) {
        this.mapId = mapId;
        this.venueId = venueId;
        this.latitudeOverride = latitudeOverride;
        this.longitudeOverride = longitudeOverride;
    }

    public int getVenueId() {
        return venueId;
    }

    /**
     * These coordinates are used in place of the venue's own ones, and only on this location's
     * map.
     */
    public double getLatitudeOverride() {
        return latitudeOverride;
    }

    public double getLongitudeOverride() {
        return longitudeOverride;
    }
}
