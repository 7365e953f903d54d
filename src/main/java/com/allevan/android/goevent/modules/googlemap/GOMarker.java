/*
 * Wraps a Google Maps Marker together with venue data (a serializable VenueInfos, a detail type, a
 * landmark flag and an optional venue tag), so one object can sit on the map and also appear in
 * venue search results. The factory methods add the marker to a GoogleMap first and then build the
 * wrapper around it, and the setters write straight into the shared VenueInfos. setSelected builds
 * the pin icon in three layers: it tints a base pin resource, places a tag image or a white dot in
 * the pin head, and lays a shadow over both. The finished bitmap is cached under the key from
 * getCacheKey. Subclasses change the icon by overriding getCacheKey and getPinForegroundBitmap.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenueInterface;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;

import java.io.Serializable;
import java.util.Locale;

public class GOMarker implements SearchableVenueInterface, Serializable {

    /**
     * Image names passed to GOImageManager: tag id plus size, pin image id, and the large footer
     * variant of a pin image id; for example, tag 12 with size "small" gives "venuetag_12_small".
     */
    public static final String MAPS_TAG_IMG_FMT = "venuetag_%s_%s";
    public static final String MAPS_VENUE_TAG_IMG_FMT = "venuetag_%s";
    public static final String MAPS_TAG_FOOTER_IMG_FMT = "venuetag_large_%s";

    /**
     * Shared by every call to createTintedResourceBitmap, which replaces its colour filter before
     * each draw so every pin gets its own tint.
     */
    private static Paint paint = new Paint();
    /**
     * Holds one SRC_IN filter per colour int, created on first use by getColorFilter and kept for
     * the life of the class.
     */
    private static SparseArray<ColorFilter> colorFilterCache = new SparseArray<ColorFilter>();

    /**
     * SELECTED has ordinal 0 and NORMAL has ordinal 1; the ordinal is what goes into the icon
     * cache keys.
     */
    protected enum MarkerType {
        SELECTED, NORMAL
    }

    /**
     * Venue fields as Gson maps them from JSON; GOMarker's setters write these private fields
     * directly.
     */
    public static class VenueInfos implements Serializable {
        @SerializedName("latitude")
        private Double latitude;

        @SerializedName("longitude")
        private Double longitude;

        @SerializedName("venue_id")
        private Integer venueId;

        @SerializedName("venue_title")
        private String title;

        @SerializedName("venue_subtitle")
        private String subtitle;

        @SerializedName("venue_photosuffix")
        private String photoSuffix;

        @SerializedName("venue_sortorder")
        private int sortOrder;

        @SerializedName("venue_pin_image")
        private String pinImage;

        @SerializedName("venue_pin_color")
        private String pinColor;

        @SerializedName("venue_is_rateable")
        private boolean isRateable;

        /**
         * Unboxes the Double, so this throws NullPointerException while latitude is still null;
         * getLongitude behaves the same way.
         */
        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public Integer getVenueId() {
            return venueId;
        }

        public String getVenuePinImage() {
            return pinImage;
        }

        public String getVenuePinColor() {
            return pinColor;
        }

        public boolean getVenueIsRateable() {
            return isRateable;
        }

        /**
         * Builds an id-only record with no position, title or pin styling, and sets sortOrder to
         * Integer.MAX_VALUE so that no explicit sort value is larger.
         */
        public VenueInfos(Integer venueId) {
            this.venueId = venueId;

            latitude = null;
            longitude = null;
            title = null;
            subtitle = null;
            photoSuffix = null;
            sortOrder = Integer.MAX_VALUE;
            pinImage = null;
            pinColor = null;
            isRateable = false;
        }

        /**
         * Pin image and colour stay null here, so setSelected falls back to the default button
         * colour and, when the marker has no tag, to the white dot.
         */
        public VenueInfos(Double latitude, Double longitude, Integer venueId, String title, String subtitle,
                          String photoSuffix, int sortOrder, boolean isRateable) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.title = title;
            this.subtitle = subtitle;
            this.photoSuffix = photoSuffix;
            this.sortOrder = sortOrder;
            this.isRateable = isRateable;

            pinImage = null;
            pinColor = null;
        }

        public VenueInfos(Double latitude, Double longitude, Integer venueId, String title, String subtitle,
                          String photoSuffix, String pinImage, String pinColor, boolean isRateable) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.venueId = venueId;
            this.title = title;
            this.subtitle = subtitle;
            this.photoSuffix = photoSuffix;
            this.sortOrder = Integer.MAX_VALUE;
            this.pinImage = pinImage;
            this.pinColor = pinColor;
            this.isRateable = isRateable;
        }

        /**
         * Used by GOMarker(Marker), and available to Gson, which calls a no-argument constructor
         * even when it is private; the venue id starts at 0.
         */
        private VenueInfos() {
            venueId = 0;
            latitude = null;
            longitude = null;
            title = null;
            subtitle = null;
            photoSuffix = null;
            sortOrder = Integer.MAX_VALUE;
            pinImage = null;
            pinColor = null;
            isRateable = false;
        }
    }

    /**
     * Keeps the NONE type until setVenueDetailType changes it.
     */
    @SerializedName("venue_detail_type")
    private int venueDetailType = SQLiteColumns.Venue.DetailType.NONE.getType();

    @SerializedName("venue_infos")
    private VenueInfos venueInfos;

    @SerializedName("landmark")
    private boolean landmark;

    /**
     * Being transient, the map marker is written by neither Java serialization nor Gson, so a
     * deserialized instance has no marker.
     */
    private final transient Marker marker;
    /**
     * Only whether a tag is present, and its id, matter here: a tag switches getCacheKey and
     * getPinForegroundBitmap to the tagged path and gates the footer images.
     */
    private GOTagManager.VenueTag tag;

    /**
     * If the image manager has no image under that name, the null passes through toCircleDrawable
     * and comes back as null.
     */
    public static final BitmapDrawable getTagDrawable(Context context, int tagId, String size) {
        return toCircleDrawable(context, (BitmapDrawable) GOImageManager.from(context)
                .getImageDrawable(String.format(Locale.US, MAPS_TAG_IMG_FMT, tagId, size)));
    }

    public static final BitmapDrawable getTagDrawable(Context context, String pinImageId) {
        return toCircleDrawable(context, (BitmapDrawable) GOImageManager.from(context)
                .getImageDrawable(String.format(Locale.US, MAPS_VENUE_TAG_IMG_FMT, pinImageId)));
    }

    /**
     * Crops the image to its inscribed oval. A white oval is painted first, then SRC_ATOP draws
     * the source only where the oval is opaque, so the corners stay transparent; a 40x40 image
     * becomes a circle 40 across, and a 60x40 image becomes an ellipse. It uses a local Paint, not
     * the shared static one.
     */
    private static final BitmapDrawable toCircleDrawable(Context context, BitmapDrawable drawable) {
        if (drawable != null) {
            final Bitmap tagBitmap = drawable.getBitmap();
            final Bitmap output = Bitmap.createBitmap(tagBitmap.getWidth(), tagBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);
            final RectF rectF = new RectF(0, 0, tagBitmap.getWidth(),
                    tagBitmap.getHeight());

            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas.drawOval(rectF, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(tagBitmap, 0, 0, paint);

            return new BitmapDrawable(context.getResources(), output);
        }
        return null;
    }

    public Drawable getTagFooterDrawable(Context context) {
        // The condition is true only when no tag is set, so any tag goes on. The image name comes
        // from the venue pin image, not the tag id: pin image "bar" gives "venuetag_large_bar".
        if (getTag() == null && !(getTag() instanceof GOTagManager.VenueTag)) {
            return null;
        }

        return GOImageManager.from(context)
                .getImageDrawable(String.format(Locale.US, MAPS_TAG_FOOTER_IMG_FMT, venueInfos.getVenuePinImage()));
    }

    /**
     * SRC_IN keeps the alpha of whatever is drawn and replaces its colour, so a pin shape becomes
     * a solid silhouette in the given colour.
     */
    private static ColorFilter getColorFilter(int color) {
        ColorFilter filter = colorFilterCache.get(color);
        if (filter == null) {
            filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
            colorFilterCache.put(color, filter);
        }
        return filter;
    }

   /**
    * The wrapper's coordinates are copied from the new marker's position, and no title is set.
    */
   public static GOMarker create(GoogleMap map, LatLng location) {
        return new GOMarker(map.addMarker(new MarkerOptions().position(location)));
    }

    /**
     * The check runs before addMarker, so infos without coordinates leave the map untouched.
     */
    public static GOMarker create(GoogleMap map, VenueInfos infos) {
        if (infos.latitude == null || infos.longitude == null)
            throw new IllegalArgumentException("Latittude or Longitude cannot be null in VenueInfos");
        return new GOMarker(map.addMarker(new MarkerOptions()
                .position(new LatLng(infos.latitude, infos.longitude))), infos);
    }

    /**
     * Title and subtitle are copied into the marker's info window only here; setVenueTitle and
     * setVenueSubtitle later change VenueInfos alone.
     */
    GOMarker(Marker marker, VenueInfos infos) {
        venueInfos = infos;
        this.marker = marker;
        this.marker.setTitle(infos.title);
        this.marker.setSnippet(infos.subtitle);
    }

    /**
     * When the marker or its position is null, latitude and longitude stay null.
     */
    GOMarker(Marker marker) {
        venueInfos = new VenueInfos();

        if (marker != null && marker.getPosition() != null) {
            venueInfos.latitude = marker.getPosition().latitude;
            venueInfos.longitude = marker.getPosition().longitude;
        }

        this.marker = marker;
    }

    public void setIcon (BitmapDescriptor bitmapDescriptor) {
        marker.setIcon(bitmapDescriptor);
    }

    public String getId() {
        return marker.getId();
    }

    public void setVenueId(int id) {
        venueInfos.venueId = id;
    }

    public void setVenueTitle(String title) {
        venueInfos.title = title;
    }

    public void setVenueSubtitle(String subtitle) {
        venueInfos.subtitle = subtitle;
    }

    public void setVenueDetailType(int venueDetailType) {
        this.venueDetailType = venueDetailType;
    }

    public int getVenueDetailType(){
        return venueDetailType;
    }

    public void setLandmark(boolean landmark){
        this.landmark = landmark;
    }

    public double getLatitude() { return venueInfos.getLatitude(); }

    public void setIsRateable(boolean isRateable) {
        venueInfos.isRateable = isRateable;
    }

    public boolean getIsRateable() { return venueInfos.getVenueIsRateable(); }

    public double getLongitude() { return venueInfos.getLongitude(); }

    public void setVenuePhotoSuffix(String venuePhotoSuffix) { venueInfos.photoSuffix = venuePhotoSuffix; }

    public void setVenueSortOrder(int venueSortOrder) { venueInfos.sortOrder = venueSortOrder; }

    public void setTag(GOTagManager.VenueTag tag) { this.tag = tag; }

    public void setVenuePinImage(String imgId) { venueInfos.pinImage = imgId; }

    public void setVenuePinColor(String pinColor) { venueInfos.pinColor = pinColor; }

    public void remove() { marker.remove(); }

    public Marker getMarker() {
        return marker;
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }

    public String getVenueTitle() {
        return venueInfos.title;
    }

    public String getVenueSubtitle() {
        return venueInfos.subtitle;
    }

    public String getVenuePhotoSuffix() {
        return venueInfos.photoSuffix;
    }

    public int getVenueSortOrder() { return venueInfos.sortOrder; }

    public GOTagManager.Tag getTag() {
        return tag;
    }

    public int getVenueId() {
        return venueInfos.venueId;
    }

    public void setSelected(Context context, boolean selected) {
        // The selected pin gets z-index 3, so it draws above unselected pins at 1.
        marker.setZIndex(selected ? 3f : 1f);
        marker.setFlat(false);

        // Icons are cached by tag, pin image, pin colour and selection state.
        String key = getCacheKey(selected);
        Bitmap pinBitmap = ImageCache.getInstance().get(key);
        // A cached bitmap may have been recycled elsewhere, so a recycled entry is rebuilt as if
        // it were missing.
        if (pinBitmap == null || pinBitmap.isRecycled()) {
            int pinColor = 0;
            // A null or empty colour leaves 0, which createPinIcon reads as "use the default";
            // Color.parseColor throws IllegalArgumentException for a string it does not recognise.
            if (!TextUtils.isEmpty(venueInfos.getVenuePinColor()))
                pinColor = Color.parseColor(venueInfos.getVenuePinColor());

            pinBitmap = createPinIcon(context, pinColor, getPinForegroundBitmap(context), selected);
            ImageCache.getInstance().put(key, pinBitmap);
        }
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(pinBitmap));
        // Anchoring at bottom centre puts the pin's tip on the map position.
        marker.setAnchor(0.5f, 1f);
    }

    /**
     * Decodes the resource, draws it through the SRC_IN filter into a new ARGB bitmap of the same
     * size, and recycles the decoded source; the caller owns the result.
     */
    private static Bitmap createTintedResourceBitmap(Resources r, int resId, int color) {
        final Bitmap bitmap = BitmapFactory.decodeResource(r, resId);
        paint.setColorFilter(getColorFilter(color));
        final Bitmap pinBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas pinCanvas = new Canvas(pinBitmap);
        pinCanvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return pinBitmap;
    }

    /**
     * The draw order sets the layering: main at the origin, align centred horizontally plus the
     * offsets, then overlay at the origin on top. With main 60 wide, align 30 wide and offset 0,
     * align goes at x = 30 - 15 = 15. Main and align are recycled here, so callers must not use
     * them afterwards; overlay is not recycled.
     */
    private static Bitmap overlayPinBitmaps(Bitmap main, Bitmap align, Bitmap overlay, int alignOffsetX, int alignOffsetY) {
        final Bitmap output = Bitmap.createBitmap(main.getWidth(), main.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawBitmap(main, 0, 0, null);
        canvas.drawBitmap(align, (main.getWidth() / 2) - (align.getWidth() / 2) + alignOffsetX, alignOffsetY, null);
        canvas.drawBitmap(overlay, 0, 0, null);

        main.recycle();
        align.recycle();
        return output;
    }

    /**
     * A selected pin always takes button_background_selected, whatever its own colour. An
     * unselected pin uses the given colour unless it is 0, in which case it takes
     * button_background; a parsed fully transparent black is also 0, so it gets the default too.
     */
    private static Bitmap createPinIcon(Context context, int color, Bitmap center, boolean isSelected) {
        // Pins base
        final int pinBaseResId = isSelected ? R.drawable.maps_default_pin_selected : R.drawable.maps_default_pin;
        if (isSelected) {
            color = GOColorManager.from(context).getColor("button_background_selected");
        } else if (color == 0) {
            color = GOColorManager.from(context).getColor("button_background");
        }
        final Bitmap pinBitmap = createTintedResourceBitmap(context.getResources(), pinBaseResId, color);

        // Pins center
        int centerBitmapOffsetY = context.getResources().getDimensionPixelOffset(R.dimen.maps_pin_tag_foreground_offset);
        // With no foreground image, a white dot of maps_pin_foreground_size is drawn instead, and
        // its vertical position switches to the default foreground offset.
        if (center == null) {
            int centerSize = context.getResources().getDimensionPixelSize(R.dimen.maps_pin_foreground_size);
            center = Bitmap.createBitmap(centerSize, centerSize, Bitmap.Config.ARGB_8888);
            final Canvas centerCanvas = new Canvas(center);
            final RectF rectF = new RectF(0, 0, centerSize, centerSize);
            final Paint circlePaint = new Paint();
            circlePaint.setColor(Color.WHITE);
            circlePaint.setAntiAlias(true);
            centerCanvas.drawOval(rectF, circlePaint);
            centerBitmapOffsetY = context.getResources().getDimensionPixelOffset(R.dimen.maps_pin_default_foreground_offset);
        }

        // Unselected pins shrink the centre to 75% with rounding, so 40 becomes 30 and 45 becomes
        // 34 (33.75 rounded); selected pins use it at full size.
        final Bitmap centerBitmap = isSelected ? center : Bitmap.createScaledBitmap(center,
                Math.round(center.getWidth() * 0.75f), Math.round(center.getHeight() * 0.75f), false);

        // Pins shadow
        Bitmap pinShadowBitmap = BitmapFactory.decodeResource(context.getResources(), isSelected ?
                R.drawable.maps_pin_shadow_selected : R.drawable.maps_pin_shadow);

        // Merge it together
        return overlayPinBitmaps(pinBitmap, centerBitmap, pinShadowBitmap, 0, centerBitmapOffsetY);
    }

    /**
     * Tag id 7, pin image "bar", colour "#FF0000", unselected gives "map_pin_7_bar_#FF0000_1"; an
     * untagged pin with no colour gives "map_pin_null_1". The untagged key leaves out the pin
     * image, matching getPinForegroundBitmap, which ignores the pin image when there is no tag.
     */
    protected String getCacheKey(boolean selected) {
        final MarkerType type = (selected) ? MarkerType.SELECTED : MarkerType.NORMAL;
        // Tag ids, pin images and pin colours keep pins apart. Untagged pins share one key per
        // colour and state.
        return tag != null ?
                String.format(Locale.US, "map_pin_%d_%s_%s_%d", tag.id, venueInfos.getVenuePinImage(),
                        venueInfos.getVenuePinColor(), type.ordinal()) :
                String.format(Locale.US, "map_pin_%s_%d", venueInfos.getVenuePinColor(), type.ordinal());
    }

    protected Bitmap getPinForegroundBitmap(Context context) {
        // The tag only opens this path; the image itself is chosen by the venue pin image id. A
        // null return makes createPinIcon draw the white dot.
        if (tag != null) {
            final BitmapDrawable tagDrawable = getTagDrawable(context, venueInfos.getVenuePinImage());
            if (tagDrawable != null) {
                return tagDrawable.getBitmap();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // SearchableInterface
    // ---------------------------------------------------------------------------------------------

    @Override
    public String getSearchableId() {
        return String.valueOf(getVenueId());
    }

    @NonNull
    @Override
    public String getSearchableTitle() {
        // A null title or subtitle becomes "" to honour @NonNull.
        return this.getVenueTitle() != null ? this.getVenueTitle() : "";
    }

    @NonNull
    @Override
    public String getSearchableSubtitle() {
        return this.getVenueSubtitle() != null ? this.getVenueSubtitle() : "";
    }

    @NonNull
    @Override
    public String getSearchableDescription() {
        return "";
    }


    @Override
    public String getSearchableImageUrl() {
        return null;
    }

    @Override
    public LatLng getSearchableLatLng() {
        return new LatLng(this.getLatitude(), this.getLongitude());
    }

    @Override
    public boolean getSearchableRateable() {
        return this.getIsRateable();
    }

    @Override
    public int getSearchableSortOrder() {
        return this.getVenueSortOrder();
    }

    @Override
    public Drawable getSearchableImage(Context context) {
        Drawable photo = null;
        GOImageManager imgMgr = GOImageManager.from(context);
        String photoSuffix = this.getVenuePhotoSuffix();
        // A thumbnail is loaded only when a photo suffix is set, otherwise the result is null; the
        // drawable wraps whatever getLocalImage returns.
        if (!TextUtils.isEmpty(photoSuffix)) {
           Bitmap bitmap = imgMgr.getLocalImage(GOImageManager.PhotoType.THUMBNAIL, 4,
                    this.getVenueId(), photoSuffix, GOImageManager.PhotoNumber.PHOTO_1, "");

            photo = new BitmapDrawable(context.getResources(), bitmap);
        }
        return photo;
    }

    @Override
    public Drawable getSearchableTagImage(Context context) {
        // The tag field is declared as VenueTag, so this cast cannot fail; with no tag there is no
        // footer image.
        GOTagManager.VenueTag venueTag = (GOTagManager.VenueTag)this.getTag();

        return venueTag != null ? this.getTagFooterDrawable(context) : null;
    }

    @Override
    public int getSearchableType() {
        return 0;
    }

    // ---------------------------------------------------------------------------------------------
    // equals
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object compare) {
        // Two markers match when they share a venue id, have titles and subtitles equal ignoring
        // case (both null also counts), and have exactly equal coordinates; any other object falls
        // back to identity.
        if (compare instanceof GOMarker) {
            GOMarker test = (GOMarker) compare;

            // equalsIgnoreCase returns false for a null argument, so a non-null title never
            // matches a null one.
            boolean isEqualsTitle = ((this.getVenueTitle() != null && this.getVenueTitle().equalsIgnoreCase(test.getVenueTitle()))
                    || (this.getVenueTitle() == null && test.getVenueTitle() == null));
            boolean isEqualsSubtitle = ((this.getVenueSubtitle() != null && this.getVenueSubtitle().equalsIgnoreCase(test.getVenueSubtitle()))
                    || (this.getVenueSubtitle() == null) && test.getVenueSubtitle() == null);
            return (this.getVenueId() == test.getVenueId()
                    && isEqualsTitle
                    && isEqualsSubtitle
                    && this.getLongitude() == test.getLongitude()
                    && this.getLatitude() == test.getLatitude());
        }
        return super.equals(compare);
    }


}
