/*
 * Builds a blurred, darkened copy of the current screen for use as a view background, on API 17
 * and above only. copyCurrentScreen must run first, storing a snapshot of the window's decor view
 * in ImageCache under background_blurred. executeBlurAsyncTask then starts BlurredAsyncTask, which
 * blurs that snapshot with RenderScript off the main thread, crops off the status bar, dims it and
 * fades the view's background from black to the result. The snapshot is recycled once blurred, so
 * each one feeds a single blur.
 */
package com.allevan.android.goevent.gcframework.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.gcframework.ImageCache;

import java.lang.ref.WeakReference;

public class GCBlurEffectUtils {

    /**
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    public final static int DEFAULT_BLUR_RADIUS = 25;

    /////////////////////////////////////
    // Static common methods
    /////////////////////////////////////

    public static void copyCurrentScreen(FragmentActivity a) {

        if (Build.VERSION.SDK_INT > 16) {

            View view = a.getWindow().getDecorView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap bt = view.getDrawingCache();

            if (bt != null && !bt.isRecycled()) {

                // Copied before the drawing-cache bitmap is recycled, so the cached image outlives
                // the view's cache.
                Bitmap copiedBitmap = bt.copy(bt.getConfig(), true);

                ImageCache.getInstance().put("background_blurred", copiedBitmap);

                bt.recycle();

                view.setDrawingCacheEnabled(false);
            }
        }
    }

    private static Bitmap blurWithDefaultRadius(Context c, Bitmap bmp) {
        return blurBitmap(c, bmp, DEFAULT_BLUR_RADIUS);
    }

    @SuppressLint("NewApi")
    private static Bitmap blurBitmap(Context c, Bitmap bmp, int radius) {

        // RenderScript blur is only used on API level 17 and above
        if (Build.VERSION.SDK_INT > 16) {
            try {
                // A mutable copy of the same size and config serves as the destination that
                // output.copyTo fills.
                Bitmap out = bmp.copy(bmp.getConfig(), true);

                RenderScript rs = RenderScript.create(c);

                // Input
                Allocation input = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

                // Output
                Allocation output = Allocation.createTyped(rs, input.getType());

                // The U8_4 element expects four 8-bit channels per pixel, matching an ARGB_8888
                // bitmap.
                ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                blur.setRadius(radius);
                blur.setInput(input);

                // Process
                blur.forEach(output);

                // Output
                output.copyTo(out);

                input.destroy();
                output.destroy();
                blur.destroy();
                rs.destroy();

                return out;
            } catch (OutOfMemoryError e) {
                // Only OutOfMemoryError is caught; it is logged and the method returns null, which
                // the task turns into a plain black background.
                Log.e("GCBlurEffectUtils", "OutOfMemory has been catched - " + e.getMessage());
            }
        }

        return null;
    }

    public static void executeBlurAsyncTask(View v) {
        if (Build.VERSION.SDK_INT > 16) {
            new BlurredAsyncTask(v).execute();
        }
    }

    /////////////////////////////////////
    // Inner static classes
    /////////////////////////////////////

    public static class BlurredAsyncTask extends AsyncTask<Void, Void, Drawable> {

        private WeakReference<View> viewRef;

        public BlurredAsyncTask(View v) {
            viewRef = new WeakReference<>(v);
        }

        @Override
        protected Drawable doInBackground(Void... params) {

            View view = viewRef.get();

            if (view == null) {
                return null;
            }

            ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);

            // Reads the snapshot left by copyCurrentScreen; if it is missing or already recycled,
            // the background is just black.
            Bitmap bmp = ImageCache.getInstance().get("background_blurred");
            if (bmp != null && !bmp.isRecycled()) {
                Bitmap blurred = blurWithDefaultRadius(view.getContext(), bmp);
                // Recycled right after blurring, so a second task on the same snapshot gets plain
                // black.
                bmp.recycle();

                if (blurred == null) {
                    return colorDrawable;
                } else {
                    int statusBarHeight = GCDecorViewHack.getStatusBarHeight(view.getContext());
                    // Drops the status bar rows from the top, e.g. a 1080x1920 blur with a
                    // 75-pixel status bar leaves 1080x1845.
                    Bitmap offset = Bitmap.createBitmap(blurred, 0, statusBarHeight, blurred.getWidth(), blurred.getHeight() - statusBarHeight);
                    blurred.recycle();

                    Bitmap finalBmp = Bitmap.createBitmap(offset.getWidth(), offset.getHeight(), offset.getConfig());

                    BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getContext().getResources(), offset);
                    // Alpha 40 of 255 over an opaque black layer draws the blur at about 16%
                    // strength, giving a dark tint.
                    bitmapDrawable.setAlpha(40);

                    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{
                            new ColorDrawable(Color.BLACK),
                            bitmapDrawable
                    });
                    layerDrawable.setBounds(0, 0, blurred.getWidth(), blurred.getHeight());
                    Canvas canvas = new Canvas(finalBmp);
                    layerDrawable.draw(canvas);
                    offset.recycle();

                    // Starts on the same black as the fallback, so the fade in onPostExecute runs
                    // from black to the dimmed blur.
                    return new TransitionDrawable(new Drawable[]{colorDrawable, new BitmapDrawable(view.getContext().getResources(), finalBmp)});
                }
            } else {
                return colorDrawable;
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Null only when the view was collected before the background work ran.
            if (result == null) {
                return;
            }

            View view = viewRef.get();
            if (view != null) {
                GCViewUtils.setBackground(view, result);

                if (result instanceof TransitionDrawable) {
                    TransitionDrawable trDraw = ((TransitionDrawable) result);
                    trDraw.startTransition(1000);
                }
            }
        }
    }
}
