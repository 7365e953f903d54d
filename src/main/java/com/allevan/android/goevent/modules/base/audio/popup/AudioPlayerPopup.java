/*
 * Popup window that hosts the compact player and adds a footer button opening the full player. The
 * constructor builds the footer once: an inflated text view with a tinted icon, pressed text
 * colors and a transparent background, wired to a listener and added to the popup footer. A click
 * starts a blurred modal activity hosting AudioPlayerFullFragment with a PLAYING argument set to
 * true, then sends a metrics event.
 */
package com.allevan.android.goevent.modules.base.audio.popup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawableAutoPressed;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFullFragment;

public class AudioPlayerPopup extends GCPopup {

    private AutoColorTextView seeFullPlayerButton;

    /**
     * The PLAYING flag goes into the fragment arguments, while BLUR_BACKGROUND is set as an extra
     * on the activity intent itself.
     */
    private View.OnClickListener fullPlayerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putBoolean("com.allevan.android.goevent.args.PLAYING", true);

            Intent intent = FeatureHelper.createModalFragmentActivity(
                    getContext(),
                    GOBlurModalOneFragmentActivity.class,
                    AudioPlayerFullFragment.class,
                    args);

            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            getContext().startActivity(intent);

            GOMetricsManager.from(getContext()).sendEvent(
                    "feature_audioplayer",
                    "full_player_clic",
                    null,
                    null
            );
        }
    };

    public AudioPlayerPopup(FragmentActivity parent) {
        super(parent);

        // Setup footer
        setupFooter();
    }

    /**
     * Must run before refreshFooter, which dereferences seeFullPlayerButton; the constructor calls
     * it right after super.
     */
    private void setupFooter() {
        // Full button
        seeFullPlayerButton = (AutoColorTextView) LayoutInflater.from(getContext()).inflate(R.layout.audioplayer_popup_full_button,
                getFooterLayout(),
                false);

        // The icon is tinted with the same button_text color used for the label's normal and
        // pressed states.
        AutoColorDrawableAutoPressed buttonIcon = new AutoColorDrawableAutoPressed(getContext(), "audioplayerpopup_button_seefullplayericon", "button_text");
        seeFullPlayerButton.setTextColor(GOColorManager.from(getContext()).getColorStateListWithPressedColor("button_text"));
        seeFullPlayerButton.setCompoundDrawablesWithIntrinsicBounds(buttonIcon, null, null, null);
        seeFullPlayerButton.setClickable(true);
        GCViewUtils.setBackground(seeFullPlayerButton,
                GOImageManager.from(getContext()).getStateListDrawable("transparent", "transparent"));

        seeFullPlayerButton.setOnClickListener(fullPlayerClickListener);

        addFooterView(seeFullPlayerButton);

        refreshFooter();
    }

    /**
     * Public, so callers can reload the label from GOTextManager text id 50300. It needs
     * setupFooter to have run first, or seeFullPlayerButton is null.
     */
    public void refreshFooter() {
        seeFullPlayerButton.setText(GOTextManager.from(getContext()).getString(50300));
    }

}
