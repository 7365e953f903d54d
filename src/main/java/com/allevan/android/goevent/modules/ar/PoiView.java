/*
 * Draws one Poi as an image marker with its title, centered on a position (customX, customY) set
 * by the caller rather than by layout. Distance, bearing, inclination, location and title are
 * delegated to the wrapped Poi, so views sharing a Poi share those values. A scaled copy of the
 * image is rebuilt whenever the image or scale changes, and onDraw draws only that copy. Selection
 * swaps in a darker shared paint, and views sort nearest first by the Poi's last stored distance.
 */
package com.allevan.android.goevent.modules.ar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

@SuppressLint("ViewConstructor")
public class PoiView extends View implements Comparable<PoiView> {
    /**
     * Shared by every instance and built once when the class loads, before PaintCache first needs
     * it.
     */
    private static final ColorFilter dimFilter = createDimFilter();

    private boolean visible = true;
    /**
     * Radar.update and onDraw both skip the view while this is false.
     */
    private boolean visibleDistance = true;

    /**
     * Picks the rotation onDraw applies around the marker's center; PORTRAIT applies none.
     */
    private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;

    /**
     * Marker center in canvas coordinates, used by onDraw and getShape.
     */
    private int customX;
    private int customY;
    private Bitmap image;

    /**
     * Scaling of the image itself
     */
    public float mScale = 1.0f;

    /**
     * As modifying the object's scale leads to rewriting the object's image
     * (creating a scaled copy), it's better to avoid this operation as much as
     * possible.
     */
    private Bitmap scaledImage;

    private Paint bitmapPaint = null;
    private Paint textPaint = null;
    private boolean selectedByClick = false;
    private Poi poi;
    private android.graphics.Rect textBounds = new android.graphics.Rect();

    /**
     * Creates filter for {@link com.allevan.android.goevent.modules.ar.PoiView#bitmapPaint} for case when
     * {@link com.allevan.android.goevent.modules.ar.PoiView} is selected
     */
    private static ColorFilter createDimFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Scales red, green and blue by 0.7 and keeps alpha, so a pixel (200, 100, 50) becomes
        // (140, 70, 35).
        matrix.setScale(0.7f, 0.7f, 0.7f, 1f);
        return new ColorMatrixColorFilter(matrix);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // At scale 1 the scaled copy may be the source image itself, which this view does not own,
        // so only a distinct copy is recycled.
        if (scaledImage != null && scaledImage != this.image) {
            scaledImage.recycle();
        }
    }

    public PoiView(Context context, Poi poi, Bitmap image) {
        super(context);
        // Both paints come from a static cache, so every PoiView shares the same Paint objects and
        // a change to one affects all.
        bitmapPaint = PaintCache.getPlainPaint();
        textPaint = PaintCache.getTitlePaint(context);

        this.poi = poi;

        setImage(image);
    }

    public Poi getPoi() {
        return poi;
    }

    public void setPoi(Poi poi) {
        this.poi = poi;
    }

    public boolean isVisibleDistance() {
        return visibleDistance;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setVisibleDistance(boolean visibleDistance) {
        this.visibleDistance = visibleDistance;
    }

    public boolean isSelectedByClick() {
        return selectedByClick;
    }

    public void setSelectedByClick(boolean selectedByClick) {
        this.selectedByClick = selectedByClick;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Deselecting also clears selectedByClick; selecting swaps in the dimmed paint without
        // touching that flag.
        if (selected == false) {
            bitmapPaint = PaintCache.getPlainPaint();
            selectedByClick = false;
        } else {
            bitmapPaint = PaintCache.getDimPaint();
        }
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public void setCustomX(int customX) {
        this.customX = customX;
    }

    public int getCustomX() {
        return customX;
    }

    public void setCustomY(int customY) {
        this.customY = customY;
    }

    public int getCustomY() {
        return customY;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        // Reference comparison: passing the same Bitmap again does not rebuild the scaled copy.
        if (image != this.image) {
            Bitmap previous = this.image;
            this.image = image;
            if (scaledImage == previous && image != null && !image.isRecycled()) {
                // At scale 1 the previous source may have been used directly; it is not ours to recycle.
                scaledImage = null;
            }
            this.updateScaledImage();
        }
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        if (scale != this.mScale) {
            this.mScale = scale;
            this.updateScaledImage();
        }
    }

    private void updateScaledImage() {
        // With no usable source, the previous scaled copy is kept as it is, or stays null.
        if (this.image == null || this.image.isRecycled()) {
            return;
        }
        // Frees the old copy before replacing it, unless it is the source image itself.
        if (scaledImage != null && scaledImage != this.image) {
            scaledImage.recycle();
        }
        if (this.mScale == 1) {
            // Bitmap.createBitmap of a whole bitmap may return that same object, which is why
            // recycling compares against image.
            scaledImage = Bitmap.createBitmap(this.image);
        } else {
            // Each side is truncated and clamped to at least 1 pixel: a 64-pixel side gives 32 at
            // scale 0.5, while at scale 0.01 it gives 0.64, truncated to 0 and raised to 1.
            int width = Math.max((int) (this.image.getWidth() * this.mScale), 1);
            int height = Math.max((int) (this.image.getHeight() * this.mScale), 1);
            scaledImage = Bitmap.createScaledBitmap(this.image, width, height, true);
        }
    }

    public Bitmap getScaledImage() {
        return this.scaledImage;
    }

    public void setDistanceFrom(Location currentGeoLocation) {
        poi.setDistanceFrom(currentGeoLocation);
    }

    public void setDistance(double distance) {
        poi.setDistance(distance);
    }

    public double getDistanceFrom(Location currentGeoLocation) {
        return poi.getDistanceFrom(currentGeoLocation);
    }

    public double getDistance() {
        return poi.getDistance();
    }

    public void setBearingFrom(Location currentGeoLocation) {
        poi.setBearingFrom(currentGeoLocation);
    }

    public double getBearingFrom(Location currentGeoLocation) {
        return poi.getBearingFrom(currentGeoLocation);
    }

    public void setBearing(double bearing) {
        poi.setBearing(bearing);
    }

    public double getBearing() {
        return poi.getBearing();
    }

    public void setInclinationFrom(Location currentGeoLocation) {
        poi.setInclinationFrom(currentGeoLocation);
    }

    public void setInclination(double inclination) {
        poi.setInclination(inclination);
    }

    public double getInclinationFrom(Location currentGeoLocation) {
        return poi.getInclinationFrom(currentGeoLocation);
    }

    public double getInclination() {
        return poi.getInclination();
    }

    public Location getLocation() {
        return poi.getLocation();
    }

    public void setLocation(Location geoLocation) {
        poi.setLocation(geoLocation);
    }

    public String getButtonTitle() {
        return poi.getButtonTitle();
    }

    public void setButtonTitle(String buttonTitle) {
        poi.setButtonTitle(buttonTitle);
    }

    public Paint getBitmapPaint() {
        return bitmapPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs scaledImage to exist; a recycled copy ends drawing at once.
        if (this.scaledImage.isRecycled()) {
            return;
        }

        // draw only if the Poi is marked visible and in the limited distance
        if (this.poi.isVisible() && isVisibleDistance()) {
            // if bitmap is recycled - don't draw it
            if (!this.scaledImage.isRecycled()) {
                // The outer save holds the orientation rotation until the final restore, leaving
                // later drawing unaffected. Drawing checks the Poi's visible flag and
                // visibleDistance, not this view's own visible field.
                canvas.save();
                // rotate the text to match screen orientation
                switch (this.orientation) {
                    case PORTRAIT_REVERSE:
                        // Turns the marker and title 180 degrees around the marker center; the
                        // landscape cases turn 90 degrees one way or the other.
                        canvas.rotate((float) Math.toDegrees(Math.PI), this.customX, this.customY);
                        break;
                    case LANDSCAPE:
                        canvas.rotate((float) Math.toDegrees(Math.PI / 2), this.customX, this.customY);
                        break;
                    case LANDSCAPE_REVERSE:
                        canvas.rotate(-(float) Math.toDegrees(Math.PI / 2), this.customX, this.customY);
                        break;
                }

                // Center the bitmap
                canvas.drawBitmap(
                        this.scaledImage,
                        this.customX - (this.scaledImage.getWidth() / 2),
                        this.customY - (this.scaledImage.getHeight() / 2),
                        this.bitmapPaint);

                // The inner save scopes only the text scaling. The bitmap above is already
                // centered, e.g. a 40-pixel-wide copy at customX 100 starts at x 80.
                canvas.save();
                // Bounds are measured at the paint's own size. Because the scaling is about
                // (customX, customY), offsetting by half the bounds still centers the title there
                // after scaling.
                this.textPaint.getTextBounds(getButtonTitle(), 0, getButtonTitle().length(), this.textBounds);
                // draw text
                canvas.scale(this.mScale * 2, this.mScale * 2, this.customX, this.customY);
                // The scale factor is twice mScale, so at mScale 0.5 the title appears at the
                // paint's own size, and at 1 at double size.
                canvas.drawText(getButtonTitle(), this.customX - this.textBounds.width() / 2, this.customY + this.textBounds.height() / 2, this.textPaint);
                // restore text canvas transformations
                canvas.restore();

                super.onDraw(canvas);
                // restore canvas transformations
                canvas.restore();
            }
        }
    }

    /**
     * Ascending by the Poi's stored distance, so refresh distances with setDistance or
     * setDistanceFrom before sorting; Double.compare places NaN after all other values.
     */
    @Override
    public int compareTo(PoiView another) {
        // sort by distance from user
        return Double.compare(this.poi.getDistance(), another.poi.getDistance());
    }

    /**
     * Returns a new circle centered on the custom position, with half the scaled image width as radius.
     */
    public Shape getShape() {
        // The radius uses integer division, e.g. a 41-pixel-wide copy gives 20; scaledImage must
        // be set.
        return new Circle(getCustomX(), getCustomY(), (getScaledImage().getWidth() / 2));
    }

    /**
     * Lazily built Paints shared by every PoiView; each is created on first request and reused
     * afterwards.
     */
    private static final class PaintCache {
        private static Paint plainPaint;
        private static Paint dimPaint;
        private static Paint titlePaint;

        public static Paint getPlainPaint() {
            if (plainPaint == null) {
                plainPaint = new Paint();
                plainPaint.setAntiAlias(true);
            }

            return plainPaint;
        }

        public static Paint getDimPaint() {
            if (dimPaint == null) {
                // Copies the plain paint, so the dimmed one keeps anti-aliasing and differs only
                // by the dim filter.
                dimPaint = new Paint(getPlainPaint());
                dimPaint.setColorFilter(dimFilter);
            }

            return dimPaint;
        }

        public static Paint getTitlePaint(Context context) {
            if (titlePaint == null) {
                titlePaint = new Paint();
                // The color comes from the first context passed in; later contexts get the same
                // cached paint.
                titlePaint.setColor(GOColorManager.from(context).getColor("list_cell_title"));
                titlePaint.setAntiAlias(true);
            }

            return titlePaint;
        }
    }
}
