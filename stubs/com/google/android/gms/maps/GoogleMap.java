// Stand-in for Google Play services maps' GoogleMap, written from the app's callers. Nothing is
// drawn: the map keeps the markers, tile overlays, map type, padding and camera that the app sets,
// and calls the app's listeners on the main looper as the real map does after a camera move or
// once loaded. A test reads what the app put on the map (getMarkers, getTileOverlays,
// getCameraPosition) and taps a marker or the map (tapMarker, tapMap) as a user would.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int paddingBottom;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    // ------------------------------------------------------------------ markers and tiles

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    public void clear() {
        markers.clear();
        tileOverlays.clear();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The tile overlays on the map, in the order they were added. */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    // ------------------------------------------------------------------ settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** No location source draws here, so there is no "my location" dot. */
    public Location getMyLocation() {
        return null;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Only the bottom padding is kept, and it only shrinks the height used for camera moves.
        // The real map applies all four sides.
        paddingBottom = bottom;
    }

    // ------------------------------------------------------------------ camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, width(), height());
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored, and the move ends when the main looper next runs.
        animateCamera(update, callback);
    }

    /** The animation ends at once: the camera is at its end when the main looper next runs. */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        main.post(() -> {
            camera = update.apply(camera, width(), height());
            if (callback != null) {
                callback.onFinish();
            }
            notifyCamera();
        });
    }

    private int width() {
        // The real map throws for a bounds move before the view has a size, but here 320 by 470
        // pixels are used.
        return view.getWidth() > 0 ? view.getWidth() : 320;
    }

    private int height() {
        return Math.max(1, (view.getHeight() > 0 ? view.getHeight() : 470) - paddingBottom);
    }

    private void cameraChanged() {
        main.post(this::notifyCamera);
    }

    private void notifyCamera() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    // ------------------------------------------------------------------ listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The map reports its first camera once it is laid out, then each camera move. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
        cameraChanged();
    }

    /** The map's tiles are loaded at once: the callback runs when the main looper next runs. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            main.post(callback::onMapLoaded);
        }
    }

    // ------------------------------------------------------------------ a user's taps

    /** A tap on a marker: the app's marker listener is told; when it doesn't take it, the camera centres on it. */
    public void tapMarker(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            throw new IllegalArgumentException("marker not shown on the map: " + marker.getId());
        }
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            // The real map also opens the marker's info window here, but this stub only moves the
            // camera.
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    /** A tap on the map away from the markers. */
    public void tapMap(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A long press on the map. */
    public void longPressMap(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }
}
