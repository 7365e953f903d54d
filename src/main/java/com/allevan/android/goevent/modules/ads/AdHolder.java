/*
 * Looks up the banner image, its foreground frame and the top cell separator once from an ad row
 * view, so callers reach them without repeated findViewById calls; hiding the separator uses GONE,
 * so it takes no space.
 */
package com.allevan.android.goevent.modules.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;

public class AdHolder {

    private View root;
    private ImageView bannerSpace;
    private FrameLayout foreground;
    private View cellSeparator;

    public AdHolder(View view) {
        this.root = view;
        bannerSpace = view.findViewById(R.id.banner_ad);
        foreground = view.findViewById(R.id.banner_ad_foreground);
        cellSeparator = view.findViewById(R.id.cell_top_separator);
    }

    public ImageView getBannerSpace() {
        return bannerSpace;
    }

    public FrameLayout getForeground() {
        return foreground;
    }

    public void setCellSeparatorVisible(final boolean visible) {
        cellSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
