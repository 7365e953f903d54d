/*
 * Serves as the abstract base for the right-menu pages. It holds the stateful view and the
 * empty-or-one layout that subclasses assign while creating their views. It offers helpers to add
 * styled buttons to that layout and to show or hide it based on feature config and Facebook
 * connection. refresh() is a template that, only while attached, calls dressStatefullView and then
 * specificRefresh. It also provides a ready click listener that opens the music recommender.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderWelcomeFragment;

public abstract class GORightMenuSubFragment extends Fragment
{
    /**
     * Assigned by subclasses in dressStatefullView. It must be set before any state changes are
     * made.
     */
    protected StatefulView statefullView;
    /**
     * Assigned by subclasses from their inflated view. addEmptyButton and updateEmptyOrOneView
     * assume it is non-null.
     */
    protected ViewGroup mEmptyOrOneLayout;

    /**
     * Hook that subclasses override. The default does nothing.
     */
    protected void onPageChanged() {}

    protected GCSingleClickListener mOnClickMusicrecommender = new GCSingleClickListener() {

        @Override
        public void onSingleClick(View v) {

            // Opens the results screen when the stored flag says the recommender already has
            // results. If the flag is absent or false, it opens the welcome screen. Both screens
            // are built by FeatureHelper as modal activities.
            Intent intent = getActivity().getSharedPreferences("goevent", Context.MODE_PRIVATE)
                    .getBoolean(GOUtils.getMusicRecommenderHasResults(), false) ?

                    FeatureHelper.createModalFragmentActivity(getActivity(), MusicRecommenderResultsFragment.class)
                    :
                    FeatureHelper.createModalFragmentActivity(getActivity(), MusicRecommenderWelcomeFragment.class);

            startActivity(intent);
        }
    };

    protected void addEmptyButton(String res, String cellColor, String textColor, View.OnClickListener onClickListener)
    {
        // The button is inflated with mEmptyOrOneLayout as parent so it gets that layout's params.
        // attachToRoot is false so that it can be styled before the explicit addView below.
        AutoColorTextView button = (AutoColorTextView) LayoutInflater.from(getActivity()).inflate(R.layout.rightmenu_empty_button, mEmptyOrOneLayout, false);
        button.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor(textColor));
        button.setOnClickListener(onClickListener);
        // res is used directly as the button text, not looked up.
        button.setText(res);
        dressEmptyButton(button, cellColor);

        mEmptyOrOneLayout.addView(button);
    }

    protected void dressEmptyButton(AutoColorTextView button, String color) {

        // The left icon is colored from the given color key, with "rightMenu_favoritesZone_text"
        // as its second color.
        AutoColorDrawableAutoPressed drawableLeft = new AutoColorDrawableAutoPressed(getContext(), color, "rightMenu_favoritesZone_text");

        GCViewUtils.setBackground(button, GOColorManager.from(getContext()).getStrokedButtonBackgroundDrawableAutoPressed(true));

        // The same dimension is used for all four paddings and for the gap between the icon and
        // the text.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.right_menu_drawable_padding);

        button.setPadding(padding, padding, padding, padding);
        button.setCompoundDrawablePadding(padding);
        button.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        button.setPressedColorFilter(AutoColorDrawable.getDefaultColorFilter(getContext()));


        button.setClickable(true);
    }

    protected void updateEmptyOrOneView() {

        // The layout is hidden when the user is connected to Facebook and shown otherwise. When
        // "feature_fav_sync" is off, its visibility is left unchanged.
        if(GOConfigManager.from(getActivity()).getBoolean("feature_fav_sync")) {
            if(GOFacebook.from(getContext()).isConnected()) {
                mEmptyOrOneLayout.setVisibility(View.GONE);
            }
            else {
                mEmptyOrOneLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    protected abstract void dressStatefullView(View parentView, Context context);

    /**
     * Default does nothing. Subclasses can override it.
     */
    public void refreshAfterOTA() {}

    protected abstract void specificRefresh();

    protected void refresh() {
        if(getActivity() != null) {
            // getView() is the view created in onCreateView, so this is meaningful only after that
            // point. The attachment check skips the work when the fragment is detached.
            dressStatefullView(getView(), getActivity());
            specificRefresh();
        }
    }
}
