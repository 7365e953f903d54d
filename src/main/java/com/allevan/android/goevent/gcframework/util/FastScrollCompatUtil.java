/*
 * Turns a list view's fast scroller on or off and adjusts its look per Android version. On API 19
 * and below, applyCustomThumb reaches into the private fast scroller by reflection to swap in a
 * themed thumb, shared across lists through a weakly held static cache that flush clears. On API
 * 19 and above, an enabled list also gets a scroll listener that pins the scroller visible while a
 * long list scrolls and unpins it a second after scrolling stops. API 19 gets both treatments.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

// Replaces the fast scroll thumb through reflection; the thumb drawable is cached statically and can be flushed.
public class FastScrollCompatUtil {

    private static final String TAG = "FastScrollCompatUtil";

    /**
     * Held weakly, so the thumb is reused only while some list still holds it; once collected, the
     * next call builds a fresh one.
     */
    public static WeakReference<Drawable> sFastScrollThumb;

    public static void flush() {
        sFastScrollThumb = null;
    }

    private static void applyCustomThumb(AbsListView listView) {
        // We only need this on KitKat and below for custom thumb
        if (Build.VERSION.SDK_INT > 19) {
            return;
        }

        try {
            Field f = AbsListView.class.getDeclaredField("mFastScroller");
            f.setAccessible(true);
            Object fastScroller = f.get(listView);

            Field t;
            // Set the thumb using mThumbImage.setImageDrawable
            if (Build.VERSION.SDK_INT == 19) {
                // The private field differs by version: API 19 keeps the thumb in an ImageView,
                // earlier versions in a Drawable field.
                t = f.getType().getDeclaredField("mThumbImage");
            } else {
                t = f.getType().getDeclaredField("mThumbDrawable");
            }
            t.setAccessible(true);
            Drawable thumb = null;
            if (sFastScrollThumb != null) {
                thumb = sFastScrollThumb.get();
            }
            if (thumb == null) {
                thumb = new AutoColorDrawable(listView.getContext(), listView.getContext().getResources().getDrawable(R.drawable.fastscroll_thumb_custom), "holo_theme", "button_background_pressed");
                sFastScrollThumb = new WeakReference<>(thumb);
            }
            if (Build.VERSION.SDK_INT >= 19) {
                ((ImageView) t.get(fastScroller)).setImageDrawable(thumb);
            } else {
                // Below API 19 the thumb is installed by calling the private useThumbDrawable
                // method with the context and drawable.
                Method m = fastScroller.getClass().getDeclaredMethod("useThumbDrawable", Context.class, Drawable.class);
                m.setAccessible(true);
                m.invoke(fastScroller, listView.getContext(), thumb);
            }
        } catch (Exception e) {
            // Any reflection failure is only logged, so the list keeps its stock thumb and fast
            // scrolling still works.
            Log.e(TAG, "Error on fast scroll thumb: " + e.getCause());
        }
    }

    public static void setFastScrollEnabled(AbsListView listView, boolean enabled) {
        if (listView == null) {
            Log.e(TAG, "List is null");
            return;
        }

        listView.setFastScrollEnabled(enabled);

        if (enabled) {
            // We need to set the custom thumb for people running on kitkat or below.
            applyCustomThumb(listView);
        }

        // Make the scrollbar visible while scrolling for people running on kitkat and above.
        if (Build.VERSION.SDK_INT >= 19) {
            if (enabled) {
                // Replaces any scroll listener the list already had; disabling later sets it to
                // null on API 19 and above.
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    // Save state for handing to our delayed runnable we'll start up when it's time to hide the Fast Scroller
                    private AbsListView listView;

                    private Handler handler = new Handler();
                    private Runnable hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.setFastScrollAlwaysVisible(false);
                                listView = null;
                            }
                        }
                    };

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        ListAdapter adapter = view.getAdapter();
                        // Lists with 20 or fewer items never pin the scroller and cancel any
                        // pending hide; 21 items is the smallest count that qualifies.
                        boolean isLongEnough = adapter != null && adapter.getCount() > 20;
                        if (isLongEnough) {
                            // Show the scroll bar since we are scrolling
                            if (scrollState != SCROLL_STATE_IDLE) {
                                view.setFastScrollAlwaysVisible(true);
                                // Cancelling the pending hide keeps a scroll that resumes within
                                // the second from being unpinned mid-scroll.
                                handler.removeCallbacks(hideRunnable);
                            } else {
                                // Not scrolling, hide the scrollbar
                                listView = view;
                                // The view is stored for the runnable, which unpins it after 1000
                                // ms idle and then drops the reference.
                                handler.postDelayed(hideRunnable, 1000);
                            }
                        } else {
                            handler.removeCallbacks(hideRunnable);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
                });
            } else {
                listView.setOnScrollListener(null);
            }
        }
    }

}
