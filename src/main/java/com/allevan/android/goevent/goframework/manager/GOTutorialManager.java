/*
 * Shows one-time full-screen tutorial overlays on top of an activity's decor view and records in
 * the "goevent" shared preferences which ones the user has dismissed. displayTutorial inflates the
 * overlay, lets the chosen Type (or LANDSCAPE in landscape mode) add its images, records the
 * overlay in activeTutorials and fades it in. A tap reaches DismissClickListener, which reads the
 * Type from the view tag and calls dismissTutorial. Image names are built from a format string and
 * the current language number, so each language can have its own artwork.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDecorViewHack;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GOTutorialManager implements GOManager {

    private static GOTutorialManager instance;

    /**
     * Each constant adds its own images to the overlay frame, which already holds the dismiss
     * image and the background color.
     */
    public enum Type {
        MAP_ANNOTATION {
            @Override
            public void dressView(Context context, FrameLayout view) {
                final ImageView tutorialImage = new ImageView(context);
                tutorialImage.setImageDrawable(loadDesignDrawable(context, "tutorial_map_annotation1_%d"));
                final FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                imageLp.gravity = Gravity.CENTER;
                tutorialImage.setLayoutParams(imageLp);
                view.addView(tutorialImage);
            }
        },
        MAP_NOTE {
            @Override
            public void dressView(Context context, FrameLayout view) {
                final ImageView tutorialImage = new ImageView(context);
                tutorialImage.setImageDrawable(loadDesignDrawable(context, "tutorial_map_annotation2_%d"));
                final FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                imageLp.gravity = Gravity.CENTER;
                tutorialImage.setLayoutParams(imageLp);
                view.addView(tutorialImage);
            }
        },
        /**
         * Stacks both map images vertically in one centered LinearLayout; MAP_ANNOTATION and
         * MAP_NOTE each show one of these images on its own.
         */
        MAP_ALL {
            @Override
            public void dressView(Context context, FrameLayout view) {
                final LinearLayout parent = new LinearLayout(context);
                final FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                parentLp.gravity = Gravity.CENTER;
                parent.setLayoutParams(parentLp);
                parent.setOrientation(LinearLayout.VERTICAL);
                final ImageView tutorialImage1 = new ImageView(context);
                tutorialImage1.setImageDrawable(loadDesignDrawable(context, "tutorial_map_annotation1_%d"));
                final ImageView tutorialImage2 = new ImageView(context);
                tutorialImage2.setImageDrawable(loadDesignDrawable(context, "tutorial_map_annotation2_%d"));
                parent.addView(tutorialImage1);
                parent.addView(tutorialImage2);
                view.addView(parent);
            }
        },
        AR {
            @Override
            public void dressView(Context context, FrameLayout view) {
                final ImageView tutorialImage = new ImageView(context);
                tutorialImage.setImageDrawable(loadDesignDrawable(context, "tutorial_ar_%d"));
                final FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                imageLp.gravity = Gravity.CENTER;
                tutorialImage.setLayoutParams(imageLp);
                view.addView(tutorialImage);
            }
        },
        /**
         * Uses a fixed image name with no language suffix, unlike the other constants that load
         * images.
         */
        LANDSCAPE {
            @Override
            public void dressView(Context context, FrameLayout view) {
                final ImageView tutorialImage = new ImageView(context);
                tutorialImage.setImageDrawable(
                        GOImageManager.from(context).getDesignDrawable("tutorial_landscape"));
                final FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                imageLp.gravity = Gravity.CENTER;
                tutorialImage.setLayoutParams(imageLp);
                view.addView(tutorialImage);
            }
        },
        /**
         * Adds nothing, so its overlay shows only the background color and the dismiss image.
         */
        MUSIC_RECOMMENDER_SPRINGBOARD {
            @Override
            public void dressView(Context context, FrameLayout view) {
            }
        };

        public abstract void dressView(Context context, FrameLayout view);
    }

    /**
     * Overlays currently shown, at most one per Type; an entry leaves through dismissTutorial or
     * is replaced when the same Type is displayed again.
     */
    private Map<Type, ActiveTutorial> activeTutorials;

    private Context context;

    private GOTutorialManager(Context context) {
        // Stores the application context so the singleton does not keep the caller's activity.
        this.context = context.getApplicationContext();
        activeTutorials = new HashMap<Type, GOTutorialManager.ActiveTutorial>();
    }

    //region GOManager implementation
    @Override
    public void flush(Context context) {

    }

    /**
     * The first call creates the instance; contexts passed to later calls are ignored.
     */
    public static GOTutorialManager from(Context context) {
        if (instance == null) {
            instance = new GOTutorialManager(context);
        }

        return instance;
    }
    //endregion

    public ViewGroup displayTutorial(LayoutInflater inflater, Type type, View decorView, int mode) {
        return displayTutorial(inflater, type, decorView, mode, false);
    }

    public ViewGroup displayTutorial(LayoutInflater inflater, Type type, View decorView, int mode, boolean force) {
        // True when the overlay should be shown: always when forced, and otherwise only until a
        // dismissal sets this type's preference key to true.
        final boolean isTutorialShown = force
                || !context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(
                GOUtils.getTutorialKey(type), false);

        if (isTutorialShown) {
            // The null check runs only when an overlay is actually shown; a skipped tutorial
            // returns null even when decorView is null.
            if (decorView == null) {
                throw new IllegalArgumentException("DecorView cannot be null");
            }

            ViewGroup root = GCDecorViewHack.hackDecorViewForFullscreenFeature(decorView, context);

            // Inflated against root for its layout params but not attached; root.addView adds it
            // after setup.
            final FrameLayout view = (FrameLayout) inflater.inflate(R.layout.go_tutorial, root, false);
            view.setBackgroundColor(GOColorManager.from(context).getColor("tutorial_background"));
            final ImageView dismiss = view.findViewById(R.id.tutorial_dismiss);
            dismiss.setImageDrawable(loadDesignDrawable(context, "tutorial_dismiss_%d"));

            // In landscape, the LANDSCAPE artwork replaces the requested type's, but the overlay
            // is still tracked and tagged under the requested type.
            if (mode == Configuration.ORIENTATION_LANDSCAPE) {
                Type.LANDSCAPE.dressView(context, view);
            } else {
                type.dressView(context, view);
            }

            // Only a non-forced portrait display is dismissible, so only its dismissal writes the
            // preference; forced or landscape showings leave the tutorial able to appear again.
            ActiveTutorial activeTutorial = new ActiveTutorial(context,
                    !force && mode != Configuration.ORIENTATION_LANDSCAPE, type, view);
            // Showing the same type again replaces the map entry, so the earlier overlay is hidden
            // here and stops taking touches.
            ActiveTutorial previousTutorial = activeTutorials.put(type, activeTutorial);
            if (previousTutorial != null) {
                previousTutorial.getView().setOnClickListener(null);
                previousTutorial.getView().setVisibility(View.GONE);
            }

            // DismissClickListener reads this tag to learn which Type to dismiss.
            view.setTag(type);

            // Top padding equal to the status bar height keeps the overlay content below the
            // status bar, since the overlay sits in the decor view.
            view.setPadding(0, GCDecorViewHack.getStatusBarHeight(context), 0, 0);
            view.setOnClickListener(new DismissClickListener());

            root.addView(view);

            Animation fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(fadeInAnimation);

            return view;

        } else {
            return null;
        }
    }

    /**
     * Fills the single %d in format with the language number; for example, "tutorial_ar_%d" with
     * language 3 becomes "tutorial_ar_3". Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private static Drawable loadDesignDrawable(Context context, String format) {
        final int language = GOLocaleManager.from(context).getLanguage();
        final String id = String.format(Locale.US, format, language);

        return GOImageManager.from(context).getDesignDrawable(id);
    }

    /**
     * Does nothing for a Type with no active overlay, so a second call for the same Type has no
     * effect.
     */
    public void dismissTutorial(Type type) {
        ActiveTutorial activeTutorial = activeTutorials.remove(type);

        if (activeTutorial != null) {
            // Clearing the listener stops further taps during the fade-out from reaching
            // dismissTutorial again.
            activeTutorial.getView().setOnClickListener(null);

            if (activeTutorial != null && activeTutorial.isDismissible()) {
                // commit writes synchronously, so the flag is stored before this method returns.
                activeTutorial.getContext().getSharedPreferences("goevent",
                        Context.MODE_PRIVATE).edit().putBoolean(GOUtils.getTutorialKey(activeTutorial.getType()), true).commit();
            }

            Animation fadeOutAnimation = AnimationUtils.loadAnimation(activeTutorial.getContext(), R.anim.fade_out);
            // The overlay is hidden here but stays attached to its parent.
            activeTutorial.getView().setVisibility(View.GONE);
            activeTutorial.getView().startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Holds what dismissTutorial needs after display: the context for preferences and animation,
     * whether the dismissal is remembered, the Type for the preference key, and the overlay view.
     */
    private static class ActiveTutorial {

        private Context context;

        private boolean dismissible;

        private Type type;

        private View view;

        public ActiveTutorial(Context context, boolean dismissible, Type type, View view) {
            this.context = context;
            this.dismissible = dismissible;
            this.type = type;
            this.view = view;
        }

        public Context getContext() {
            return context;
        }

        public Type getType() {
            return type;
        }

        public boolean isDismissible() {
            return dismissible;
        }

        public View getView() {
            return view;
        }
    }

    /**
     * An inner, non-static class so it can call this manager's dismissTutorial; one listener is
     * created for each displayed overlay.
     */
    private class DismissClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A view without a Type tag is ignored.
            Type type = (Type) v.getTag();
            if (type != null) {
                dismissTutorial(type);
            }
        }
    }

}
