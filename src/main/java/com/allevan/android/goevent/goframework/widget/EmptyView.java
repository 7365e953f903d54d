/*
 * A placeholder view with an image, a title and a subtitle, each hidden until it is given content.
 * Each setter shows its part for non-empty input and hides it otherwise. setSpecs applies all
 * three at once, either from text-manager ids or from direct values. The colour filter is only
 * stored and takes effect when an image is next set, so setColorFilter must come before
 * setImageResource.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class EmptyView extends FrameLayout {

    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    private PorterDuff.Mode colorFilterMode = null;
    private int colorFilterColor;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fills the parent unless the parent assigns other layout params.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.go_empty_view, this);

        imageView = findViewById(R.id.gci_empty_image);
        titleView = findViewById(R.id.gci_empty_title);
        titleView.setTextColor(GOColorManager.from(getContext()).getColor("text"));
        subtitleView = findViewById(R.id.gci_empty_subtitle);
        subtitleView.setTextColor(GOColorManager.from(getContext()).getColor("text"));
        // Lets links inside the subtitle text be tapped.
        subtitleView.setMovementMethod(LinkMovementMethod.getInstance());

        // All parts start hidden, so an unused part takes no space.
        imageView.setVisibility(GONE);
        titleView.setVisibility(GONE);
        subtitleView.setVisibility(GONE);
    }

    public void setTitle(CharSequence title) {
        // Null or empty input hides the title instead of showing a blank line.
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setTitleAppearance(int resId){
        titleView.setTextAppearance(getContext(), resId);
    }

    public void setSubtitle(CharSequence subtitle) {
        if(!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }

    public void setSubtitleAppearance(int resId){
        subtitleView.setTextAppearance(getContext(), resId);
    }

    public void setImageResource(String imageKey) {
        if(!TextUtils.isEmpty(imageKey)) {
            // The bitmap comes from the image manager by its design key.
            imageView.setImageBitmap(GOImageManager.from(getContext()).getDesignBitmap(imageKey));
            imageView.setVisibility(VISIBLE);
            // Applied to the drawable just set. A null mode means no filter is applied.
            if(colorFilterMode != null){
                imageView.getDrawable().setColorFilter(colorFilterColor, colorFilterMode);
            }
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * Both ids are looked up in the text manager, and empty results hide their views.
     */
    public void setSpecs(int textTitleKey, int textSubtitleKey, String imageKey) {
        GOTextManager textManager = GOTextManager.from(getContext());
        setSpecs(textManager.getString(textTitleKey), textManager.getString(textSubtitleKey), imageKey);
    }

    public void setSpecs(CharSequence title, CharSequence subtitle, String imageKey) {
        setTitle(title);
        setSubtitle(subtitle);
        setImageResource(imageKey);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    /**
     * Only stored; the image already shown keeps its look until setImageResource runs again.
     */
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        colorFilterColor = color;
        colorFilterMode = mode;
    }
}
