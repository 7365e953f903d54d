/*
 * Builds the slide-out left menu from design images. onCreateView inflates the layout, and
 * configureViews places the sponsor, header and footer images and records the width of the
 * features background. populateFeatureRows then lays out numbered feature buttons in rows that
 * wrap at that width, so configureViews must run first. Clicks on feature buttons are passed to
 * featureListener with the feature id from the button tag, while the sponsor button opens its
 * configured link itself. The width listener must be set before the view is created to receive its
 * callback.
 */
package com.allevan.android.goevent.root.mobile;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.Build;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;
import com.allevan.android.goevent.goframework.widget.AspectRatioDrawable;

import java.util.Locale;

public class LeftMenuFragment extends GOFragment {

	/**
	 * Called from onCreateView with the pixel width of the menu background bitmap.
	 */
	public interface OnLeftMenuWidthComputedListener {
		void onLeftMenuWidthComputed(int width);
	}

	public interface OnLeftMenuFeatureSelected {
		void onLeftMenuFeatureSelected(String feature);
	}

    /**
     * Result of applyButtonDrawable: Found means a normal image exists, Disabled means only the
     * "_disabled" image exists, and NotFound means neither exists, which ends the button list.
     */
    private enum FeatureButtonState { Found, Disabled, NotFound }

	private OnLeftMenuWidthComputedListener widthListener;
	private OnLeftMenuFeatureSelected featureListener;
    /**
     * Width of the features background bitmap, set by configureViews and used by
     * populateFeatureRows as the width each row may fill.
     */
    private int featuresBackgroundWidth;

	private View.OnClickListener sponsorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){

			// The sponsor link is read again on every click rather than cached.
			String sponsorUrl = GOTextManager.from(getContext()).getString(100401);

			try{
				if (sponsorUrl.startsWith("internal://")) {
					if (GOInternalUrlHelper.isAvailable(getContext(), sponsorUrl)) {
						getActivity().startActivity(GOInternalUrlHelper.getIntent(getContext(), sponsorUrl));
					}
				}
				else {
					getActivity().startActivity(GOIntentHelper.getUrlIntent(getContext(), sponsorUrl));
				}

				GOMetricsManager.from(v.getContext()).sendEvent("sponsor_left_menu", "clic", null, null);

			}catch(Exception e){
				Log.e(LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", e);
			}
		}
	};

	private View.OnClickListener featureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the feature id string set in populateFeatureRows, for example
			// "url/100001"; only buttons that were given a feature receive this listener.
			featureListener.onLeftMenuFeatureSelected((String)v.getTag());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.left_menu, container, false);

        configureViews(v);

        // Must follow configureViews, which sets the featuresBackgroundWidth used here for row
        // wrapping.
        populateFeatureRows(inflater, (ViewGroup)v.findViewById(R.id.left_menu_content));

		//Set the background to the view
		Bitmap designLeftMenuBitmap = GOImageManager.from(getActivity()).getDesignBitmap("leftmenu_background");
		AspectRatioDrawable drawable = new AspectRatioDrawable(designLeftMenuBitmap);
		GCViewUtils.setBackground(v, drawable);

		if(widthListener != null){
			// The reported width comes from the background bitmap, not from the measured view.
			widthListener.onLeftMenuWidthComputed(designLeftMenuBitmap.getWidth());
		}

		return v;
	}

    private void configureViews(View v) {
        String lang = GOLocaleManager.from(getActivity()).getLanguageStringCode();
        // Header images are shifted up by this many pixels through a negative top margin, and the
        // header height left for content is reduced by it.
        int ios7NegativeMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.ios7_negative_margin);
        int footerMargin = 0;
        int innerMargin = 0;

        //Sponsor button
        final ImageView sponsor = v.findViewById(R.id.sponsor);
        applyButtonDrawable(sponsor, String.format("leftmenu_sponsor_button_%s", lang));
        sponsor.setContentDescription(GOTextManager.from(getContext()).getString(100402));

        //Footer
        if (sponsor.getDrawable() != null) {
            // innerMargin is the sponsor image height; the scroll area, fixed footer and footer
            // background are all lifted by it so they sit above the sponsor.
            innerMargin = sponsor.getDrawable().getMinimumHeight();

            // With no sponsor link configured, the button stays visible but does not react to
            // clicks.
            if (TextUtils.isEmpty(GOTextManager.from(getActivity()).getString(100401))) {
                sponsor.setClickable(false);
            } else {
                sponsor.setOnClickListener(sponsorClickListener);
            }

            FrameLayout.LayoutParams scrollParams = (FrameLayout.LayoutParams)v.findViewById(R.id.scroll).getLayoutParams();
            scrollParams.setMargins(scrollParams.leftMargin, scrollParams.topMargin, scrollParams.rightMargin,
                    scrollParams.bottomMargin + innerMargin);
        }

        //Fixed header background
        ImageView fixedHeaderBg = setDesignImage("leftmenu_header_background", R.id.header_fixed_background, v);

        //Fixed header
        ImageView fixedHeader = setDesignImage(String.format("leftmenu_header_fixed_%s", lang),
                R.id.header_fixed_foreground, v);
        if (fixedHeaderBg != null) {
            ((FrameLayout.LayoutParams)fixedHeaderBg.getLayoutParams()).topMargin = -ios7NegativeMargin;
        }
        if (fixedHeader != null) {
            ((FrameLayout.LayoutParams)fixedHeader.getLayoutParams()).topMargin = -ios7NegativeMargin;
        }
        if (fixedHeader != null && fixedHeader.getDrawable() != null) {
            // Space the scrollable content must leave for the fixed header; for example, a 120 px
            // header with a 20 px negative margin gives 100 px.
            footerMargin = fixedHeader.getDrawable().getMinimumHeight() - ios7NegativeMargin;
        }

        //Scroll header
        ImageView scrollHeader = setDesignImage(String.format("leftmenu_header_scrollable_%s", lang),
                R.id.header_scrollable, v);

        //Fixed footer background
        ImageView fixedFooterBg = setDesignImage("leftmenu_footer_background", R.id.footer_fixed_background, v);

        //Fixed footer
        ImageView fixedFooter = setDesignImage(String.format("leftmenu_footer_fixed_%s", lang),
                R.id.footer_fixed_foreground, v);
        int fixedFooterHeight = 0;
        if (fixedFooter != null && fixedFooter.getDrawable() != null) {
            // Bottom padding of this height goes on the scroll footer, or on the rows when there
            // is no scroll footer, so the last content can scroll clear of the fixed footer.
            fixedFooterHeight = fixedFooter.getDrawable().getMinimumHeight();
        }

        //Scroll footer
        View rows = v.findViewById(R.id.features_layout);
        ImageView scrollFooter = setDesignImage(String.format("leftmenu_footer_scrollable_%s", lang),
                R.id.footer_scrollable, v);
        if (scrollFooter != null) {
            scrollFooter.setPadding(0, 0, 0, fixedFooterHeight);
        } else {
            rows.setPadding(0, rows.getPaddingTop(), 0, fixedFooterHeight);
        }
        // The scroll header takes the fixed header's height as top padding, and with no fixed
        // header it is pulled up like the fixed images instead; without a scroll header, the rows
        // get that top padding and keep the bottom padding set just above.
        if (scrollHeader != null) {
            if (footerMargin > 0) {
                scrollHeader.setPadding(0, footerMargin, 0, 0);
            } else if (fixedHeader == null) {
                ((LinearLayout.LayoutParams)scrollHeader.getLayoutParams()).topMargin = -ios7NegativeMargin;
            }
        } else {
            //No header? We can just pad the rows
            v.findViewById(R.id.features_layout).setPadding(0, footerMargin, 0, rows.getPaddingBottom());
        }

        if (fixedFooter != null) {
            fixedFooter.setPadding(0, 0, 0, innerMargin);
        }
        if (fixedFooterBg != null) {
            fixedFooterBg.setPadding(0, 0, 0, innerMargin);
        }

        //Feature buttons
        Bitmap bgRows = applyDesignBackground("leftmenu_features_background", R.id.left_menu_content, v);
        // featuresBackgroundWidth comes from this bitmap, so the design must supply the features
        // background as a bitmap image.
        featuresBackgroundWidth = bgRows.getWidth();
    }

    private Bitmap applyDesignBackground(String image, int id, View v){
        Drawable drawable = GOImageManager.from(getActivity()).getDesignDrawable(image);
        if (drawable != null) {
            // The root view is used directly when its id matches; otherwise the matching child is
            // used.
            View view = v.getId() != id ? v.findViewById(id) : v;
            GCViewUtils.setBackground(view, drawable);
            // The cast assumes the design drawable is a BitmapDrawable; null is returned when the
            // image is missing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * Returns the ImageView only when the design image exists, so callers treat null as that part
     * of the layout being absent and skip its sizing.
     */
    private ImageView setDesignImage(String image, int id, View v) {
        Drawable drawable = GOImageManager.from(getActivity()).getDesignDrawable(image);
        if (drawable != null) {
            ImageView view = v.findViewById(id);
            view.setImageDrawable(drawable);
            return view;
        }
        return null;
    }

    private void populateFeatureRows(LayoutInflater inflater, ViewGroup parent) {
        // Feature ids in slot order; design button image N is matched with the feature at the
        // current featureIndex.
        String[] features = "discover,shows,artists,url/100001,maps,playlist,network,infos".split(",");
        // Accessibility names come from a comma-separated text in the same order as the feature
        // ids; in screengrab mode the ids themselves are used.
        String[] featureNames = GOTextManager.from(getContext()).getString(100400).split(",");
        if (Build.isScreengrabMode()) {
            featureNames = features;
        }
        // The first row is added before any button so the loop always has a row to fill.
        ViewGroup row = (ViewGroup)inflater.inflate(R.layout.left_menu_feature_row, parent, false);
        parent.addView(row);
        int availableWidth = featuresBackgroundWidth;
        String lang = GOLocaleManager.from(getActivity()).getLanguageStringCode();

        int buttonIndex = 0;
        int featureIndex = 0;
        // buttonIndex numbers the design images and featureIndex walks the feature ids, and the
        // two advance separately. A feature disabled by FeatureHelper advances both without adding
        // a button, which keeps later images aligned. A Disabled image takes a slot without
        // consuming the feature, so the same feature is tried again with the next image. Once the
        // ids run out, the remaining images are added without a tag. The loop ends only at the
        // first image index that has neither image.
        while (true) {
            String feature = null;
            if (featureIndex < features.length) {
                feature = features[featureIndex];
                if (!FeatureHelper.isFeatureEnabled(getActivity(), feature)) {
                    featureIndex++;
                    buttonIndex++;
                    continue;
                }
            }

            ImageView button = (ImageView)inflater.inflate(R.layout.left_menu_feature_cell, row, false);
            if (featureIndex < featureNames.length) {
                button.setContentDescription(featureNames[featureIndex]);
            }
            FeatureButtonState state = applyButtonDrawable(button,
                    String.format(Locale.US, "leftmenu_features_button_%d_%s", buttonIndex, lang));
            if (state == FeatureButtonState.Found) {
                featureIndex++;
            } else if (state == FeatureButtonState.NotFound) {
                return;
            }

            if (feature != null) {
                button.setTag(feature);
                button.setOnClickListener(featureClickListener);
            }
            buttonIndex++;

            //Add the button to the row
            if (row == null || button.getDrawable().getMinimumWidth() > availableWidth + 1) {
                availableWidth = featuresBackgroundWidth;
                row = (ViewGroup)inflater.inflate(R.layout.left_menu_feature_row, parent, false);
                parent.addView(row);
            }
            row.addView(button);

            // Subtracting the width minus one matches the one-pixel overlap allowed by the wrap
            // test above.
            availableWidth -= button.getDrawable().getMinimumWidth() - 1;
        }
    }

    /**
     * Tries the auto-colored image first and falls back to the same name with "_disabled". On
     * fallback, the button is made unclickable and disabled before it is known whether the
     * fallback image exists.
     */
    private FeatureButtonState applyButtonDrawable(ImageView button, String image){
        AutoColorDrawable drawable = GOImageManager.from(getContext()).
                getDesignLeftmenuAutoColoredDrawable(image);
        if (drawable != null) {
            button.setImageDrawable(drawable);
            return FeatureButtonState.Found;
        } else {
            button.setClickable(false);
            button.setEnabled(false);
            Drawable disabledDrawable = GOImageManager.from(getContext()).getDesignDrawable(image + "_disabled");
            if (disabledDrawable != null) {
                button.setImageDrawable(disabledDrawable);
                return FeatureButtonState.Disabled;
            } else {
                return FeatureButtonState.NotFound;
            }
        }
    }

	public void setOnWidthComputedListener(OnLeftMenuWidthComputedListener listener){
		widthListener = listener;
	}

	public void setOnFeatureClickListener(OnLeftMenuFeatureSelected listener) {
		this.featureListener = listener;
	}

	/**
	 * Forwards menu closing and opening to the GOFragment inactive and active hooks.
	 */
	public void onClosed() {
		onFragmentInactive();
	}

	public void onOpen() {
		onFragmentActive();
	}

	@Override
	public String getMetricsViewName() {
		return "/menu";
	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}
}
