/*
 * Paints backgrounds with the colour GOColorManager returns for a name, by default
 * application_general_background. One overload handles a fragment's root view, one any view, and
 * one an activity window. In the fragment and activity forms the caller can swap the name through
 * EXTRA_BACKGROUND_CUSTOM_NAME in the arguments or the intent.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GOBackground {

    public final static String EXTRA_BACKGROUND_CUSTOM_NAME = "com.allevan.android.goevent.activity.BACKGROUND_CUSTOM_NAME";

    public static void setBackground(Fragment fragment) {

        // Returns without painting when the fragment has no activity or no view yet.
        if (fragment.getActivity() == null || fragment.getView() == null) {
            return;
        }

        Context context = fragment.getActivity();
        View view = fragment.getView();

        String backgroundName = ColorNames.application_general_background;

        if (fragment.getArguments() != null
                && fragment.getArguments().containsKey(EXTRA_BACKGROUND_CUSTOM_NAME)) {
            backgroundName = fragment.getArguments().getString(EXTRA_BACKGROUND_CUSTOM_NAME);
        }

        int color = GOColorManager.from(context).getColor(backgroundName);

        view.setBackgroundColor(color);
    }

    /**
     * Ignores any custom name and always uses the general background.
     */
    public static void setBackground(View view, Context context) {
        int color = GOColorManager.from(context).getColor(ColorNames.application_general_background);

        view.setBackgroundColor(color);
    }

    /**
     * Sets the window background color of the activity, using the custom name
     * from the intent extra if present.
     *
     * @param context The activity.
     */
    public static void setBackground(FragmentActivity context) {
        String backgroundName = ColorNames.application_general_background;

        Intent intent = context.getIntent();

        if (intent != null && intent.hasExtra(EXTRA_BACKGROUND_CUSTOM_NAME)) {
            backgroundName = intent.getStringExtra(EXTRA_BACKGROUND_CUSTOM_NAME);
        }

        final Drawable background = new ColorDrawable(GOColorManager
                .from(context).getColor(backgroundName));

        // This sets the window drawable rather than a view colour, so the colour shows behind the
        // activity's content views.
        context.getWindow().setBackgroundDrawable(background);
    }
}
