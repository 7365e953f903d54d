/*
 * A Glide bitmap transformation that crops the centre square of an image and draws it as an
 * anti-aliased circle onto a bitmap taken from the pool. The requested output size is not used;
 * the result's side equals the source's shorter edge. Equality and hashing are constant across
 * instances, so Glide treats every instance as the same transformation.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class RoundedImageTransformation implements Transformation<Bitmap> {

    private BitmapPool bitmapPool;

    public RoundedImageTransformation(Context context) {
        this(Glide.get(context).getBitmapPool());
    }

    public RoundedImageTransformation(BitmapPool pool) {
        this.bitmapPool = pool;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // For a 400x300 source, size is 300, width is 50 and height is 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int width = (source.getWidth() - size) / 2;
        int height = (source.getHeight() - size) / 2;

        // Reuses a pooled ARGB_8888 bitmap of that size when one is available, and allocates a new
        // one otherwise.
        Bitmap bitmap = bitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (width != 0 || height != 0) {
            // source isn't square, move viewport to center
            Matrix matrix = new Matrix();
            // Shifting the shader by (-50, 0) in the example above draws source columns 50 to 349,
            // the centre square.
            matrix.setTranslate(-width, -height);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // A circle inscribed in the square; the CLAMP tile mode only matters at the edges, since
        // the translated shader covers the whole square.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        // Wraps the result so Glide returns the bitmap to the same pool when it is released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedImageTransformation) {
            // Every instance hashes to the same constant, so any two instances compare equal.
            return o.hashCode() == hashCode();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return "circle".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
