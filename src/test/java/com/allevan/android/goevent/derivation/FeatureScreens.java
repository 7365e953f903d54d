package com.allevan.android.goevent.derivation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test support: opens a feature the way the menus do (FeatureHelper, then the one-fragment activity) and reads its texts. */
public final class FeatureScreens {

    private FeatureScreens() {
    }

    public static GOOneFragmentActivity open(String feature) throws InterruptedException {
        FeatureHelper.FragmentIntent fi = FeatureHelper.getFragmentIntentForFeature(RuntimeEnvironment.getApplication(), feature);
        GOOneFragmentActivity activity = open(fi.clzz, fi.args);
        // Unlike the two-argument open, this one waits for loaders to finish.
        settle();
        return activity;
    }

    /** Opens a screen in the one-fragment activity, as the lists open their details (not settled). */
    public static GOOneFragmentActivity open(Class<? extends Fragment> screen, Bundle args) {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), screen, args);
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
    }

    /** Lets loaders and tasks on background threads finish and their results reach the main thread. */
    public static void settle() throws InterruptedException {
        // Background threads run in real time, so each step sleeps 100 ms before running the main
        // looper's due tasks: about 1.5 s in all.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts shown under a view, list rows included (built through their adapters). */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // GONE views and everything under them are skipped. INVISIBLE views are still read.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof AdapterView) {
            // Rows are built through the adapter with no convertView rather than read as children,
            // so rows off screen are included too.
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ViewGroup) v), sb);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The text view under view showing exactly that text, or null. */
    public static View withText(View view, String text) {
        // contentEquals needs the whole text to match. Adapter rows are not searched, and the
        // first match depth-first wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
