/*
 * Turns the activity's toolbar into the support action bar and fills it with one RelativeLayout.
 * That layout holds an optional menu button at each edge, a centre slot between them, and optional
 * custom buttons placed just inside the menu buttons. The constructor lays everything out once.
 * The setters then swap the custom buttons or the centre content in place, relying on the ids
 * assigned here both to anchor the RIGHT_OF/LEFT_OF rules and to find a button that is being
 * replaced. The centre slot stays invisible until setCenterView or resetCenterView fills it.
 */
package com.allevan.android.goevent.root.mobile.menubar;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.widget.AspectRatioDrawable;

import java.util.Locale;

public class MenuBar {

    /**
     * Pixel gap added to each side margin of the centre view, on top of the doubled button width.
     */
    private final int spacing = 10;
    private ImageView leftMenuButton;
    private ImageView rightMenuButton;
    private ImageView customLeftButton;
    private ImageView customRightButton;
    private LinearLayout centerView;

    private Toolbar toolbar;
    private AppCompatActivity activity;

    /**
     * Single child added to the toolbar; all buttons and the centre view live in it, so their
     * RelativeLayout rules can refer to each other's ids.
     */
    private RelativeLayout container;

    public MenuBar(AppCompatActivity activity, ImageView leftMenuButton, ImageView rightMenuButton) {
        this.activity = activity;

        // The activity layout must contain a Toolbar with this id; it becomes the support action
        // bar here, which is what lets getSupportActionBar at the end of the constructor apply the
        // background.
        toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        container = new RelativeLayout(activity);
        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //Add buttons and center view to container
        if (leftMenuButton != null) {
            this.leftMenuButton = leftMenuButton;
            this.leftMenuButton.setId(R.id.leftmenu_button);
            RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            this.leftMenuButton.setLayoutParams(leftButtonParams);
            container.addView(this.leftMenuButton);
        }

        centerView = new LinearLayout(activity);
        centerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        centerView.setId(R.id.menubar_center_view);
        centerView.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The left button's drawable must be a BitmapDrawable or this cast fails. Example: a 40 px
        // wide bitmap gives buttonWidth 80, so the centre view gets 90 px margins on both sides,
        // room for two button widths per side.
        int buttonWidth = ((BitmapDrawable) leftMenuButton.getDrawable()).getBitmap().getWidth() * 2; //careful, assuming right and left buttons are of same width
        centerViewParams.setMargins(buttonWidth + spacing, 0, buttonWidth + spacing, 0);
        centerView.setLayoutParams(centerViewParams);
        // INVISIBLE rather than GONE, so the slot keeps its place in the layout until content
        // arrives.
        centerView.setVisibility(View.INVISIBLE);
        centerView.setGravity(Gravity.CENTER);
        container.addView(centerView);

        if (rightMenuButton != null) {
            this.rightMenuButton = rightMenuButton;
            this.rightMenuButton.setId(R.id.rightmenu_button);
            RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rightButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            this.rightMenuButton.setLayoutParams(rightButtonParams);
            container.addView(this.rightMenuButton);
        }
        //Add container to toolbar
        toolbar.addView(container);

        AspectRatioDrawable background = new AspectRatioDrawable(GOImageManager.from(activity).getDesignBitmap("menubar_background"), activity.getResources().getDimensionPixelSize(R.dimen.ios_status_bar_size));
        activity.getSupportActionBar().setBackgroundDrawable(background);
    }

    /**
     * Searches the whole toolbar tree for the id, then converts the match to a position among the
     * container's direct children; the result is -1 when there is no match or the match is not a
     * direct child.
     */
    private int indexOfViewId(int viewId) {
        return container.indexOfChild(toolbar.findViewById(viewId));
    }

    /* CUSTOM LEFT BUTTON */

    public ImageView getCustomLeftButton() {
        return customLeftButton;
    }

    public void setCustomLeftButton(ImageView customLeftButton) {
        // Passing the button already installed does nothing; the argument must be non-null because
        // its id is set first.
        if (customLeftButton != this.customLeftButton) {
            customLeftButton.setId(R.id.menubar_left_button);
            RelativeLayout.LayoutParams buttonLayoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(leftMenuButton != null) {
                buttonLayoutParms.addRule(RelativeLayout.RIGHT_OF, R.id.leftmenu_button);
            } else {
                buttonLayoutParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
            customLeftButton.setLayoutParams(buttonLayoutParms);

            // When a previous custom button is in the container, the child found by the shared
            // menubar_left_button id is removed and its index reused, so the new button takes the
            // old one's place in child order; otherwise the index stays -1, which addView treats
            // as append.
            int indexOfCustomBtn = container.indexOfChild(this.customLeftButton);
            if(indexOfCustomBtn != -1) {
                indexOfCustomBtn = indexOfViewId(R.id.menubar_left_button);
                container.removeViewAt(indexOfCustomBtn);
            }

            // A view can have only one parent, so a button that is already a child of the
            // container is not added again.
            if(container.indexOfChild(customLeftButton) == -1) {
                container.addView(customLeftButton, indexOfCustomBtn);
            }

            this.customLeftButton = customLeftButton;
        }
    }

    /* CENTER VIEW */

    public View getCenterView() {
        // Returns the single centre child, or null before any has been set.
        return centerView.getChildAt(0);
    }

    /**
     * Clearing first keeps at most one child in the slot.
     */
    public void setCenterView(View centerView) {
        this.centerView.removeAllViews();
        this.centerView.addView(centerView);
        this.centerView.setVisibility(View.VISIBLE);
    }

    /* CUSTOM RIGHT BUTTON */

    public ImageView getCustomRightButton() {
        return customRightButton;
    }

    /**
     * Mirror of setCustomLeftButton: anchored LEFT_OF the right menu button when one exists, else
     * at the right edge, and placed at the previous custom right button's index.
     */
    public void setCustomRightButton(ImageView customRightButton) {
        if (customRightButton != this.customRightButton) {
            customRightButton.setId(R.id.menubar_right_button);
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(rightMenuButton != null) {
                buttonLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.rightmenu_button);
            } else {
                buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            customRightButton.setLayoutParams(buttonLayoutParams);

            int indexOfCustomBtn = container.indexOfChild(this.customRightButton);
            if(indexOfCustomBtn != -1) {
                indexOfCustomBtn = indexOfViewId(R.id.menubar_right_button);
                container.removeViewAt(indexOfCustomBtn);
            }

            if(container.indexOfChild(customRightButton) == -1) {
                container.addView(customRightButton, indexOfCustomBtn);
            }

            this.customRightButton = customRightButton;
        }
    }

    public void resetCenterView() {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The image name is built from the language code, e.g. code fr looks up
        // menubar_centeredheader_fr; Locale.US keeps the formatting independent of the device
        // locale.
        String lang = GOLocaleManager.from(activity).getLanguageStringCode();
        BitmapDrawable logo = (BitmapDrawable) GOImageManager.from(activity).getImageDrawable(String.format(Locale.US, "menubar_centeredheader_%s", lang));
        // With no image for the language, the empty ImageView still replaces the previous centre
        // content.
        if(logo != null) {
            imageView.setImageDrawable(logo);
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
        }

        setCenterView(imageView);
    }

}
