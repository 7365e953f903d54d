package com.allevan.android.goevent.gcframework.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A drawable that scales a bitmap to the given size and draws it clipped to a circle with antialiasing.
 */
public class RoundDrawable extends Drawable {
    private final BitmapShader shader;
    private final Paint paint;
    private final RectF bounds;
    private final float radius;

    public RoundDrawable(Bitmap bitmap, int size) {
        paint = new Paint();

        // CLAMP stretches the edge pixels if the scaled bitmap is smaller than the bounds, e.g.
        // when the bitmap is taller than wide.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(createScaleMatrix(bitmap, size));
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bounds = new RectF(0, 0, size, size);
        radius = size / 2f;
    }

    private Matrix createScaleMatrix(Bitmap bitmap, int size) {
        final Matrix matrix = new Matrix();
        // The shorter side is scaled to size, so the bitmap covers the whole circle.
        float scale = Math.max((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
        matrix.setScale(scale, scale);
        return matrix;
    }

    @Override
    public void draw(Canvas canvas) {
        // A rounded rectangle whose corner radius is half its side draws a full circle.
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }

    @Override
    public int getOpacity() {
        // This returns the paint alpha rather than one of the PixelFormat opacity constants.
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
