/*
 * A user-placed pin tied to a map id that reuses GOMarker's marker and venue handling. The create
 * methods add the marker to the map and then record its id in markerId, which getId returns. All
 * personal pins share one icon per selection state, because the cache key is fixed and the centre
 * comes from the "maps_personal_pin_center" design bitmap. The search overrides use the
 * coordinates as the id, give black-tinted centre images, no photo, and the largest sort order.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenueInterface;

import java.io.Serializable;
import java.util.Locale;

public class GOPersonalMarker extends GOMarker implements SearchableVenueInterface, Serializable {

    /**
     * The id of this marker's map pin. It is not serialized by Gson, because Gson skips transient
     * fields.
     */
    @SerializedName("marker_id")
    private transient String markerId;

    /**
     * Serialized as "map_id", unlike markerId.
     */
    @SerializedName("map_id")
    private int mapId;

    /**
     * Built this way rather than through create, markerId stays null, so getId returns null.
     */
    public GOPersonalMarker(Marker marker, int mapId) {
        super(marker);
        this.mapId = mapId;
    }

    public GOPersonalMarker(Marker marker, VenueInfos venueInfos, int mapId) {
        super(marker, venueInfos);
        this.mapId = mapId;
    }

    public static GOPersonalMarker create(GoogleMap map, LatLng location, int mapId) {
        GOPersonalMarker marker = new GOPersonalMarker(map.addMarker(new MarkerOptions().position(location)), mapId);
        // Stored right after addMarker, so getId can answer without delegating to the marker.
        marker.markerId = marker.getMarker().getId();
        return marker;
    }

    public static GOPersonalMarker create(GoogleMap map, VenueInfos infos, int mapId) {
        GOPersonalMarker marker = new GOPersonalMarker(map.addMarker(new MarkerOptions()
                .position(new LatLng(infos.getLatitude(), infos.getLongitude()))), infos, mapId);
        marker.markerId = marker.getMarker().getId();
        return marker;
    }

    public int getMapId() {
        return mapId;
    }

    /**
     * Returns this marker's own id.
     */
    @Override
    public String getId() { return markerId; }

    @Override
    public boolean equals(Object compare) {
        if (compare == null) {
            return false;
        }

        if (compare instanceof GOMarker) {
            GOMarker test = (GOMarker) compare;
            // Matches any GOMarker on title (ignoring case) and exact coordinates only; venue id
            // and subtitle are ignored.
            return (test.getVenueTitle().equalsIgnoreCase(this.getVenueTitle())
                    && test.getLatitude() == this.getLatitude()
                    && test.getLongitude() == this.getLongitude());
        }
        return super.equals(compare);
    }

    @Override
    protected String getCacheKey(boolean selected) {
        MarkerType type = selected ? MarkerType.SELECTED : MarkerType.NORMAL;
        return String.format(Locale.US, "map_personal_pin_%d", type.ordinal());
    }

    @Override
    protected Bitmap getPinForegroundBitmap(Context context) {
        return GOImageManager.from(context).getDesignBitmap("maps_personal_pin_center");
    }

    // ---------------------------------------------------------------------------------------------
    // SearchableInterface
    // ---------------------------------------------------------------------------------------------

    @Override
    public String getSearchableId() {
        // Built from the LatLng string, so two personal pins at the same coordinates share a
        // search id.
        return this.getSearchableLatLng().toString();
    }

    @Override
    public Drawable getSearchableTagImage(Context context) {
        final Drawable footer = GOImageManager.from(context).getImageDrawable("maps_personal_pin_center");
        // SRC_ATOP with black keeps the image's alpha and paints its opaque pixels black.
        footer.setColorFilter(GOColorManager.from(context).getColor("black"), PorterDuff.Mode.SRC_ATOP);
        return footer;
    }

    @Override
    public Drawable getTagFooterDrawable(Context context) {
        final Drawable footer = GOImageManager.from(context).getImageDrawable("maps_personal_pin_center_large");
        footer.setColorFilter(GOColorManager.from(context).getColor("black"), PorterDuff.Mode.SRC_ATOP);
        return footer;
    }

    @Override
    public Drawable getSearchableImage(Context context) {
        return null;
    }

    @Override
    public int getSearchableSortOrder() {
        // Integer.MAX_VALUE is the largest int, so no explicit sort value is larger.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getSearchableType() {
        return 2;
    }
}
