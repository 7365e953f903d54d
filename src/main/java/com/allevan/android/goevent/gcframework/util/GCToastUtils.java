/*
 * Builds and immediately shows a toast with a custom layout that holds an optional icon and
 * optional text over a rounded, coloured background. Every public short and long variant funnels
 * into one private builder and differs only in duration and in whether it passes text, an icon or
 * both. A background identifier picks one of two fixed colours, or else is used as a key for a
 * colour lookup.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GCToastUtils {
    /**
     * Sentinel background identifiers; buildToast compares against them before treating the
     * identifier as a colour key.
     */
    public static final String ERROR_DEFAULT = "ERROR_DEFAULT";
    public static final String DEFAULT_BACKGROUND = "DEFAULT_BACKGROUND";

    private GCToastUtils() {

    }

    /**
     * Text-only variants pass drawable id 0, which the builder treats as no icon.
     */
    public static final Toast showShortToast(Context context, String text, String bgIdentifier) {
        return showShortToast(context, text, 0, bgIdentifier);
    }

    public static final Toast showLongToast(Context context, String text, String bgIdentifier) {
        return showLongToast(context, text, 0, bgIdentifier);
    }

    /**
     * Icon-only variants pass null text, which hides the text view.
     */
    public static final Toast showShortToast(Context context, int drawableId, String bgIdentifier) {
        return showShortToast(context, null, drawableId, bgIdentifier);
    }

    public static final Toast showLongToast(Context context, int drawableId, String bgIdentifier) {
        return showLongToast(context, null, drawableId, bgIdentifier);
    }

    public static final Toast showShortToast(Context context, String text, int drawableId, String bgIdentifier) {
        return buildToast(context, text, drawableId, Toast.LENGTH_SHORT, bgIdentifier);
    }

    public static final Toast showLongToast(Context context, String text, int drawableId, String bgIdentifier) {
        return buildToast(context, text, drawableId, Toast.LENGTH_LONG, bgIdentifier);
    }

    /**
     * Inflates the layout with no parent, styles it, wires it into a new Toast, shows it and
     * returns it so the caller can cancel it early.
     */
    private static final Toast buildToast(Context context, String text, int drawableId, int duration, String bgIdentifier) {
        View layout = LayoutInflater.from(context).inflate(R.layout.go_toast, null, false);

        final Resources resources = context.getResources();

        // DEFAULT_BACKGROUND gives grey #555555, ERROR_DEFAULT gives red, and any other string,
        // including null, goes to GOColorManager as a colour name.
        if (!DEFAULT_BACKGROUND.equals(bgIdentifier)) {
            if (!ERROR_DEFAULT.equals(bgIdentifier)) {
                final int bgColor = GOColorManager.from(context).getColor(bgIdentifier);

                GCViewUtils.setBackground(layout, createBackgroundDrawable(context, bgColor));
            } else {
                GCViewUtils.setBackground(layout, createBackgroundDrawable(context, Color.RED));
            }
        } else {
            GCViewUtils.setBackground(layout, createBackgroundDrawable(context, Color.parseColor("#555555")));
        }
        ImageView image = layout.findViewById(R.id.image);
        // Only positive ids are shown; 0 and negative values collapse the image view with GONE so
        // it takes no space.
        if (drawableId > 0) {
            image.setImageResource(drawableId);
        } else {
            image.setVisibility(View.GONE);
        }
        TextView textView = layout.findViewById(R.id.text);
        // Null or empty text collapses the text view, so an icon-only toast has no blank line
        // under it.
        if (!TextUtils.isEmpty(text))
            textView.setText(text);
        else
            textView.setVisibility(View.GONE);

        final Toast toast = new Toast(context);
        // Anchored to the bottom, centred horizontally, lifted by the toast_y_offset dimension.
        toast.setGravity(Gravity.BOTTOM, 0, resources.getDimensionPixelOffset(R.dimen.toast_y_offset));
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
        return toast;
    }

    /**
     * A filled rectangle whose corners use the same radius dimension as buttons.
     */
    private static Drawable createBackgroundDrawable(Context context, int backgroundColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.button_radius_size));
        return drawable;
    }
}
