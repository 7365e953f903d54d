/*
 * Draws a bitmap scaled uniformly to cover its bounds and centred, with heightOffset changing the
 * height used for scaling and centring. onBoundsChange rebuilds the matrix that draw applies.
 */
package com.allevan.android.goevent.goframework.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AspectRatioDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint;
    private final Matrix matrix;
    private final int heightOffset;

    public AspectRatioDrawable(Bitmap pBitmap, int heightOffset) {
        paint = new Paint();
        bitmap = pBitmap;
        matrix = new Matrix();
        this.heightOffset = heightOffset;
    }

    public AspectRatioDrawable(Bitmap pBitmap) {
        this(pBitmap, 0);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Takes the larger ratio so both sides fill the bounds. Example: bounds 200x100, bitmap
        // 100x100, offset 0 gives scale 2, tx 0, ty (100-200)/2 = -50, cropping the top and
        // bottom.
        float scale = Math.max((float) bounds.width() / (float) bitmap.getWidth(), (float) bounds.height() / (float) (bitmap.getHeight() - heightOffset));
        matrix.reset();
        matrix.setScale(scale, scale);
        float tx = (bounds.width() - bitmap.getWidth() * scale) / 2.0f;
        float ty = (bounds.height() - (bitmap.getHeight() + heightOffset) * scale) / 2.0f;
        matrix.postTranslate(tx, ty);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, paint);

    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return 1;
    }
}
