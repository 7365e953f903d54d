/*
 * Wraps a content view in a full-size vertical LinearLayout and places an inflated ad layout
 * beneath it.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class GCBannerBottomFooterHelper {

    public static View appendBannerTo(Context context, int root, LayoutInflater inflater, int adLayoutId) {
        // Inflating with a null parent drops the layout's own root params, which are replaced
        // below anyway.
        return appendBannerTo(context, inflater.inflate(root, null, false), inflater, adLayoutId);
    }

    public static View appendBannerTo(Context context, View root, LayoutInflater inflater, int adLayoutId) {
        LinearLayout vertical = new LinearLayout(context);

        ViewGroup.LayoutParams verticalParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vertical.setLayoutParams(verticalParams);
        vertical.setOrientation(LinearLayout.VERTICAL);

        // Weight 1 lets the content take whatever height the banner leaves, which keeps the banner
        // at the bottom.
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        vertical.addView(root);

        // Inflating against vertical gives the banner LinearLayout params without attaching it, so
        // addView places it second.
        vertical.addView(inflater.inflate(adLayoutId, vertical, false));

        return vertical;
    }
}
