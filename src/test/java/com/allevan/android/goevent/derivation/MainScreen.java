package com.allevan.android.goevent.derivation;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Test support: starts the main screen as the launcher does and taps its buttons by their descriptions. */
public final class MainScreen {

    private MainScreen() {
    }

    public static MainMobileActivity launch() throws InterruptedException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainMobileActivity activity = Robolectric.buildActivity(MainMobileActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** Clicks the view under root with that content description, then settles. */
    public static void tap(View root, String description) throws InterruptedException {
        // An absent description gives null here, and the click then throws.
        withDescription(root, description).performClick();
        settle();
    }

    /** Lets background work finish and the main looper's timers run (500 ms of clock a step). */
    public static void settle() throws InterruptedException {
        // 20 steps of 30 ms real time each, with 500 ms of looper clock a step: 10 s of the main
        // looper's timers in all.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** The view under view with that content description, or null. */
    public static View withDescription(View view, String description) {
        // String.valueOf turns a null description into "null", so such views match only the text
        // "null".
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withDescription(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
