/*
 * Holds a geographic point of interest with an id and title, plus three values cached relative to
 * the user: distance, bearing and inclination. For each value, getXFrom computes it from a given
 * user Location without storing it, and setXFrom computes and stores it. A plain setter stores a
 * value computed elsewhere. The plain getters return only what was last stored, so they read 0
 * until a setter runs.
 */
package com.allevan.android.goevent.modules.ar;

import android.location.Location;

public class Poi {
    /**
     * Poi identifier.
     */
    private int id;

    /**
     * Poi distance in meters.
     */
    private double distance;

    /**
     * Bearing from user direction.
     */
    private double bearing;

    /**
     * Inclination from user position.
     */
    private double inclination;

    /**
     * Poi geographic location.
     */
    private Location location = null;

    /**
     * Button with poi description.
     */
    private String buttonTitle;

    /**
     * Read by PoiView.onDraw, which skips drawing while this is false.
     */
    private boolean visible = true;

    public Poi(int id, String buttonTitle, double latitude, double longitude, double altitude) {
        this.id = id;
        this.buttonTitle = buttonTitle;

        // The provider name only labels the Location.
        this.location = new Location("AppProvider");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
    }

    public Poi(int id, String buttonTitle, Location location) {
        this.id = id;
        this.buttonTitle = buttonTitle;
        this.location = location;
    }

    public Poi(int id, String buttonTitle, double latitude, double longitude) {
        this(id, buttonTitle, latitude, longitude, 0);
        // Clears the 0 altitude set by the chained constructor, so hasAltitude() is false and
        // getInclinationFrom returns 0.
        location.removeAltitude();
    }

    public void setDistanceFrom(Location currentGeoLocation) {
        this.distance = getDistanceFrom(currentGeoLocation);
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistanceFrom(Location currentGeoLocation) {
        // Straight-line distance in meters from the user to the point, a float widened to double.
        return currentGeoLocation.distanceTo(location);
    }

    public double getDistance() {
        return distance;
    }

    public void setBearingFrom(Location currentGeoLocation) {
        this.bearing = getBearingFrom(currentGeoLocation);
    }

    public double getBearingFrom(Location currentGeoLocation) {
        // Initial bearing in degrees east of true north from the user to the point.
        return currentGeoLocation.bearingTo(location);
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getBearing() {
        return bearing;
    }

    public void setInclinationFrom(Location currentGeoLocation) {
        this.inclination = getInclinationFrom(currentGeoLocation);
    }

    public void setInclination(double inclination) {
        this.inclination = inclination;
    }

    public double getInclinationFrom(Location currentGeoLocation) {
        // Both ends need an altitude; otherwise the point is treated as level with the user.
        if (location.hasAltitude() && currentGeoLocation.hasAltitude()) {
            double poiAltitudeCenter = location.getAltitude();

            double altitudeDiff = poiAltitudeCenter - currentGeoLocation.getAltitude();
            // Elevation angle in radians, e.g. 100 m higher at 1000 m gives atan(0.1) ≈ 0.0997. At
            // zero distance the division gives ±π/2, or NaN if the altitudes also match.
            return Math.atan((altitudeDiff) / currentGeoLocation.distanceTo(location));

        } else {
            return 0;
        }
    }

    public double getInclination() {
        return inclination;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
