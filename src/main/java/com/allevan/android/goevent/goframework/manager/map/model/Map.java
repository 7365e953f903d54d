/*
 * Holds the settings of one map: its id and name, a center point with a radius, two feature flags,
 * a sort position, and the zoom bounds and file suffix for overlay tiles. The constructor copies
 * each scalar argument. There are no setters, so the values are fixed once the object is built.
 */
package com.allevan.android.goevent.goframework.manager.map.model;

import android.util.SparseArray;

import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;

import java.util.ArrayList;

public class Map {
    private int id;
    private String name;
    private Boolean geolocatedBackground;
    private double centerLatitude;
    private double centerLongitude;
    private int centerRadius;
    private Boolean friendFinderActivated;
    private int sortOrder;
    private SparseArray<VenueLocation> venueLocations;
    private ArrayList<GOPersonalMarker> personalMarkers;
    private Boolean overlay;
    private float overlayMinZoomLevel;
    private float overlayMaxZoomLevel;
    private String overlaySuffix;

    public Map(int id, String name, Boolean geolocatedBackground, double centerLatitude, double centerLongitude, int
            centerRadius, Boolean friendFinderActivated, int sortOrder, Boolean overlay, float overlayMinZoomLevel,
               float overlayMaxZoomLevel, String overlaySuffix) {
        this.id = id;
        this.name = name;
        this.geolocatedBackground = geolocatedBackground;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
        this.centerRadius = centerRadius;
        this.friendFinderActivated = friendFinderActivated;
        this.sortOrder = sortOrder;
        // The venue-location and personal-marker collections are not constructor arguments. They
        // start empty here, and getVenueLocations and getPersonalMarkers return these same
        // instances for callers to fill.
        this.venueLocations = new SparseArray<>();
        this.personalMarkers = new ArrayList<>();
        this.overlay = overlay;
        this.overlayMinZoomLevel = overlayMinZoomLevel;
        this.overlayMaxZoomLevel = overlayMaxZoomLevel;
        this.overlaySuffix = overlaySuffix;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean hasGeolocatedBackground() {
        return geolocatedBackground;
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    /**
     * The radius is stored as an int and widened to float on return, so 250 comes back as 250.0f.
     */
    public float getCenterRadius() {
        return centerRadius;
    }

    public Boolean isFriendFinderActivated() {
        return friendFinderActivated;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public SparseArray<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    public ArrayList<GOPersonalMarker> getPersonalMarkers() {
        return personalMarkers;
    }

    public Boolean hasOverlay() {
        return overlay;
    }

    public float getOverlayMinZoomLevel() {
        return overlayMinZoomLevel;
    }

    public float getOverlayMaxZoomLevel() {
        return overlayMaxZoomLevel;
    }

    public String getOverlaySuffix() {
        return overlaySuffix;
    }

    /**
     * Decides on the suffix, not on the overlay flag. A null or empty suffix gives false, and a
     * suffix of one or more characters gives true.
     */
    public Boolean isWithOverlay() {
        return overlaySuffix != null && overlaySuffix.length() > 0;
    }
}
