/*
 * Builds the augmented reality screen in code: a full-size ARView with a footer pinned to the
 * bottom, both driven by an ARController that receives one PoiView per venue read from the local
 * database. The controller is started in onResume, but only after the location permission check
 * reports the permission granted, and it is stopped in onPause. Its callbacks write the footer,
 * which holds either a status message or the title of the selected venue. A tap on the footer
 * opens that venue's detail screen with type 4. onDestroyView drops the controller, view and
 * footer, so later footer updates pass through a null check in showFooterText.
 */
package com.allevan.android.goevent.modules.ar;

import android.Manifest;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Augmented reality view of the venues: each venue with GPS coordinates is drawn in the direction
 * it lies from the user, given by the orientation sensors and the location. The footer names the
 * selected venue, or tells why nothing can be shown; a tap on it opens the venue.
 */
public class AugmentedRealityFragment extends GOFragment implements ARController.ARCallback {

    /**
     * Created in onCreateView and set to null in onDestroyView, like the two fields below.
     */
    private ARView arView;
    private ARController controller;
    private TextView footer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole layout is built in code: a FrameLayout stacks the footer over the AR view.
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));

        // Added first, so it lies under the footer, which is added after it.
        arView = new ARView(getContext(), null);
        root.addView(arView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        footer = new TextView(getContext());
        // The padding is a third of the arrow height, so it scales with that resource; for
        // example, a 48 px arrow gives 16 px on each side.
        int padding = getResources().getDimensionPixelSize(R.dimen.ar_arrow_height) / 3;
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(GOColorManager.from(getContext()).getColor("text"));
        footer.setBackgroundColor(GOColorManager.from(getContext()).getColor("toolbar_background"));
        // Initial text, shown until a controller callback replaces it.
        footer.setText(GOTextManager.from(getContext()).getString(103603));
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedVenue();
            }
        });
        root.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The controller draws into arView, so it is built only after the view exists.
        controller = new ARController(getContext(), arView);
        controller.addCallbackListener(this);
        // The points are handed over before start() can run in onResume, so the first sensor
        // update already has venues to place.
        controller.setPoiViews(loadPoiViews());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location updates need the permission; the controller is started once it is granted.
        PermissionHelper.with(getActivity()).checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, new PermissionHelper.SimpleRequestPermissionListener() {
            @Override
            public void onRequestPermissions() {
                // The permission answer can arrive after onDestroyView has cleared the controller,
                // or after the fragment has left its context, so both are checked first.
                if (controller == null || getContext() == null) {
                    return;
                }
                if (PermissionHelper.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                    controller.start();
                } else {
                    // Without the permission the controller is never started, and the footer shows
                    // the same text as the location failure callbacks.
                    showFooterText(GOTextManager.from(getContext()).getString(103601));
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            // Stopping here pairs with the start in onResume, so sensors and location updates only
            // run while the fragment is resumed.
            controller.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets callbacks that arrive late find null and do nothing.
        controller = null;
        arView = null;
        footer = null;
    }

    /**
     * One point of interest per venue with GPS coordinates, all drawn with the same marker.
     */
    private List<PoiView> loadPoiViews() {
        List<PoiView> poiViews = new ArrayList<>();

        String query = "SELECT Venues._id AS Id, Venues.title AS Title, " +
                "Venues.gps_latitude AS Latitude, Venues.gps_longitude AS Longitude " +
                "FROM Venues " +
                "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL " +
                "ORDER BY Venues.sort_order ASC";
        // If the query returns no cursor, the screen simply has no points.
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(getContext()).getDatabase(), query);
        if (cursor == null) {
            return poiViews;
        }

        // A single bitmap is built once and shared by every PoiView, rather than one per venue.
        Bitmap image = createPoiImage();
        while (cursor.moveToNext()) {
            // Latitude and longitude are read with getDouble directly, since the query already
            // excludes rows where either is NULL.
            PoiItem poi = new PoiItem(GCCursor.getInt(cursor, "Id"), GCCursor.getString(cursor, "Title"),
                    cursor.getDouble(cursor.getColumnIndex("Latitude")), cursor.getDouble(cursor.getColumnIndex("Longitude")));
            poi.identifier = poi.getId();
            // Type 4 is the same value that openSelectedVenue passes as the event type.
            poi.type = 4;
            // The name and venue name both take the button title, so the footer and the marker
            // show the same text.
            poi.name = poi.getButtonTitle();
            poi.venueName = poi.getButtonTitle();
            poiViews.add(new PoiView(getContext(), poi, image));
        }
        // The cursor is closed only on this path; an exception thrown inside the loop would leave
        // it open.
        cursor.close();

        return poiViews;
    }

    /**
     * A disc in the button colour, as large as the bottom arrow.
     */
    private Bitmap createPoiImage() {
        // The marker is as wide as the arrow dimension; a 40 px width, for example, gives a 40 ×
        // 40 bitmap.
        int size = getResources().getDimensionPixelSize(R.dimen.ar_arrow_width);
        // ARGB_8888 keeps an alpha channel, so the corners outside the disc stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(GOColorManager.from(getContext()).getColor("button_background"));
        // With size 40, the centre is (20, 20) and the radius is 20, so the disc touches all four
        // edges.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    private void openSelectedVenue() {
        // A tap does nothing when no venue is selected or the view has been destroyed.
        if (controller == null || controller.getSelectedPoiView() == null) {
            return;
        }
        Bundle args = new Bundle();
        // The selected PoiView's item id is the venue _id read in loadPoiViews.
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", controller.getSelectedPoiView().getPoi().getId());
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
        // DetailViewConfiguration picks the detail fragment for type 4, which matches the type set
        // on every point.
        startFragment(this, DetailViewConfiguration.getDetailClassForType(4), args);
    }

    private void showFooterText(String text) {
        // The null check makes every callback harmless after onDestroyView.
        if (footer != null) {
            footer.setText(text);
        }
    }

    /*
     ** INTERFACE ARController.ARCallback
     */

    @Override
    public void onLocationChanged(float currentAccuracy) {
    }

    @Override
    public void onLocationTimeout() {
        // A timeout, an unavailable location and a disabled location manager (the next two
        // methods) all show this same text.
        showFooterText(GOTextManager.from(getContext()).getString(103601));
    }

    @Override
    public void onLocationUnavailable() {
        showFooterText(GOTextManager.from(getContext()).getString(103601));
    }

    @Override
    public void onLocationManagerDisabled() {
        showFooterText(GOTextManager.from(getContext()).getString(103601));
    }

    @Override
    public void onCompassUnavailable() {
        // Without a compass no direction can be computed, so a separate text is shown.
        showFooterText(GOTextManager.from(getContext()).getString(112));
    }

    @Override
    public void onNothingToDisplay() {
        showFooterText(GOTextManager.from(getContext()).getString(103600));
    }

    @Override
    public void onSomethingToDisplay() {
    }

    @Override
    public void onSelectView(PoiView poiView) {
        // The footer shows the title of the selected point, which openSelectedVenue then opens on
        // a tap.
        showFooterText(poiView.getButtonTitle());
    }

    @Override
    public void onOrientationChange(ScreenOrientation screenOrientation) {
    }

    @Override
    public void onSensorAccuracyChanged(int sensorStatus) {
    }

    @Override
    public void onSelectedViewExitsScreen(PoiView poiView) {
        // When the selected point leaves the screen, the footer returns to the text used when
        // nothing is displayed.
        showFooterText(GOTextManager.from(getContext()).getString(103600));
    }

    @Override
    public String getMetricsViewName() {
        return "/augmentedreality";
    }
}
