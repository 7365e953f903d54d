/*
 * A vertical list row whose content area holds a title, two subtitles, an image, a tag bar and a
 * header, most of them inflated from a ViewStub only when first needed. The current CellSize fixes
 * the content height and which optional pieces may appear. Each update helper combines those size
 * flags with whether a piece has text or is enabled. Color selectors are kept in fields so that a
 * piece inflated later still gets the last one set. Text margins are recomputed in updatePaddings
 * through two hooks that subclasses override when they add accessories.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class GOListViewCell extends LinearLayout {

    private View topSeparatorView;

    protected LinearLayout mTextLayoutView;

    protected TextView mHeaderView;

    protected ImageView mImageView;

    protected ImageView mImageViewOverlay;

    protected ViewGroup mContentView;

    protected ViewGroup mHeaderContentView;

    /**
     * Pixel sizes read once in the constructor: cell_spacing becomes the text layout's side margin
     * in updatePaddings, and cell_tag_spacing the tag bar's left margin.
     */
    protected int mCellSpacing, mCellTagSpacing;

    /**
     * Last selectors set, kept so that title, subtitles and header inflated later receive them in
     * their lazy getters or in setHeaderEnabled.
     */
    protected ColorStateList mCellTextColorSelector = null, mCellTitleColorSelector = null, mHeaderTextColor = null;

    protected View mTagBarView;

    protected TextView mTitleView, mSubtitleView, mSubtitle2View;

    protected RatingView mRatingView;

    /**
     * Holds a color value that is passed straight to setBackgroundColor on the header separator.
     */
    protected int mDividerColorResId;

    /**
     * Pixel content height for the current size; the image and overlay become squares of this side
     * and the tag bar takes this height.
     */
    protected int mContentHeight;

    /**
     * Null only until the constructor's setSize call; every visibility helper dereferences it.
     */
    protected CellSize mCellSize;

    /**
     * Each constant pairs a row height and a content height with flags for image, subtitle, second
     * subtitle and tag bar; a piece whose flag is false stays hidden whatever its text.
     */
    public static enum CellSize {
        ExtraSmall(R.dimen.cell_height_extra_small, R.dimen.cell_content_small, false, false, false, false), // no
                                                                                                             // image,
                                                                                                             // no
                                                                                                             // tagbar
        Small(R.dimen.cell_height_small, R.dimen.cell_content_small, true, true, false, true), // 1
                                                                                               // text,
                                                                                               // with
                                                                                               // tagbar
        Large(R.dimen.cell_height_large, R.dimen.cell_content_large, true, true, true, true), // 2
                                                                                              // texts,
                                                                                              // with
                                                                                              // tagbar
        Adaptative(ViewGroup.LayoutParams.WRAP_CONTENT, R.dimen.cell_content_large, true, true, true, true), // 2
                                                                                                            // texts,
                                                                                                            // with
                                                                                                            // tagbar
        MapFooter(R.dimen.cell_map_footer_height, R.dimen.cell_map_footer_content, true, true, false, true),

        ;
        /**
         * heightResId is either a dimension resource or, for Adaptative, the raw WRAP_CONTENT
         * layout value; setSize tells them apart by sign.
         */
        final int contentHeightResId, heightResId;

        final boolean showImage, showSubtitle, showSubtitle2, showTagBar;

        private CellSize(final int heightResId, final int contentHeightResId, final boolean showImage, final boolean showSubtitle,
                final boolean showSubtitle2, final boolean showTagBar) {
            this.showImage = showImage;
            this.showSubtitle = showSubtitle;
            this.showSubtitle2 = showSubtitle2;
            this.showTagBar = showTagBar;
            this.heightResId = heightResId;
            this.contentHeightResId = contentHeightResId;
        }
    }

    public GOListViewCell(final Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        // Inflating into this layout makes the layout's views children of this cell, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.go_listview_cell, this);

        mCellSpacing = getResources().getDimensionPixelSize(R.dimen.cell_spacing);
        mCellTagSpacing = getResources().getDimensionPixelSize(R.dimen.cell_tag_spacing);
        mTextLayoutView = findViewById(R.id.texts_layout);
        mContentView = findViewById(R.id.content);
        mDividerColorResId = GOColorManager.from(getContext()).getColor("list_cell_separator");
        topSeparatorView = findViewById(R.id.cell_top_separator);
        topSeparatorView.setBackgroundColor(GOColorManager.from(getContext()).getColor("list_cell_separator"));

        // In subclasses this call dispatches to any override, which can force a different right
        // padding during construction.
        needsRightPadding(false);
        // mCellSize is still null here, so the equality check in setSize passes and Large is
        // applied.
        setSize(CellSize.Large);

        updatePaddings();

        // The selectors are built after sizing because no text view exists yet; the lazy getters
        // apply them on first inflation.
        mCellTextColorSelector = GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed",
                "list_cell_text_pressed");
        mCellTitleColorSelector = GOColorManager.from(getContext()).getColorStateList("list_cell_title", "list_cell_title_pressed",
                "list_cell_title_pressed");

        mHeaderTextColor = GOColorManager.from(getContext()).getColorStateList("list_cell_text");
        // The pressed-state background goes on the content view, the same target that
        // setBackgroundColor(StateListDrawable) uses.
        GCViewUtils.setBackground(mContentView, GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
    }

    public void setDividerVisible(final boolean visible) {
        topSeparatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClickable(final boolean clickable) {
        super.setClickable(clickable);

        // Switches between pressed-aware selectors and plain ones, so a row that cannot be clicked
        // does not show pressed colors. The setters both store and apply the selectors, so text
        // views inflated later also get them.
        if (clickable) {
            setTitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_title", "list_cell_title_pressed",
                    "list_cell_title_pressed"));
            setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text", "list_cell_text_pressed",
                    "list_cell_text_pressed"));
            setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
        } else {
            setTitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_title"));
            setSubtitleColor(GOColorManager.from(getContext()).getColorStateList("list_cell_text"));
            setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent"));
        }
    }

    /**
     * Stores the selector for a title inflated later and applies it now if the title already
     * exists.
     */
    public void setTitleColor(final ColorStateList colorSelector) {
        this.mCellTitleColorSelector = colorSelector;

        if (mTitleView != null) {
            mTitleView.setTextColor(colorSelector);
        }
    }

    public void setSubtitleColor(final ColorStateList colorSelector) {
        this.mCellTextColorSelector = colorSelector;

        if (mSubtitleView != null) {
            mSubtitleView.setTextColor(colorSelector);
        }

        if (mSubtitle2View != null) {
            mSubtitle2View.setTextColor(colorSelector);
        }
    }

    /**
     * Overloads the int variant with a drawable and targets the content view rather than this
     * layout.
     */
    public void setBackgroundColor(final StateListDrawable background) {
        GCViewUtils.setBackground(mContentView, background);
    }

    public void setHeaderTextColor(final ColorStateList color) {
        mHeaderTextColor = color;

        if (mHeaderView != null) {
            mHeaderView.setTextColor(color);
        }
    }

    public void setHeaderBackgroundColor(final int color) {
        if (mHeaderView != null) {
            mHeaderView.setBackgroundColor(color);
        }
    }

    /**
     * Only the header separator is recolored; the top separator keeps its constructor color. The
     * value is stored so that a header inflated later uses it.
     */
    public void setListSeparatorColor(final int resId) {
        mDividerColorResId = resId;

        if (mHeaderContentView != null) {
            mHeaderContentView.findViewById(R.id.header_separator).setBackgroundColor(resId);
        }
    }

    public void setSize(final CellSize size) {
        // Repeating the current size returns early and skips all re-layout work.
        if (size == mCellSize) {
            return;
        }

        mCellSize = size;

        int paddingVertical = 0;

        // a positive value is a dimension resource, otherwise a raw layout size (e.g. WRAP_CONTENT)
        int heightResId = size.heightResId;
        // Large's positive resource id becomes its pixel height, while Adaptative's WRAP_CONTENT
        // (-2) is assigned to the layout params as is.
        if (heightResId > 0) {
            heightResId = getResources().getDimensionPixelSize(size.heightResId);
        }

        mContentHeight = getResources().getDimensionPixelSize(size.contentHeightResId);

        // Only Adaptative gets extra vertical padding; other sizes leave the current top and
        // bottom padding unchanged.
        if (CellSize.Adaptative.equals(size)) {
            paddingVertical = getResources().getDimensionPixelSize(R.dimen.cell_adaptative_size_vertical_padding);
        }

        mContentView.getLayoutParams().height = heightResId;

        if (paddingVertical > 0) {
            mContentView.setPadding(mContentView.getPaddingLeft(), paddingVertical, mContentView.getPaddingRight(), paddingVertical);
        }

        // Re-checks every optional piece against the new size's flags; the helpers skip pieces
        // that have not been inflated.
        updateSubtitleVisibility();
        updateSubtitle2Visibility();
        updateImageViewVisibilityAndSize();
        updateTagBarVisibility();

    }

    public void setTitle(final CharSequence title) {
        // Non-empty text is trimmed, e.g. "  Jazz night " is shown as "Jazz night". Empty or null
        // text only clears a title that already exists, so clearing never inflates the stub.
        if (!TextUtils.isEmpty(title)) {
            getTitleView().setText(title.toString().trim());
        } else if (mTitleView != null) {
            getTitleView().setText(null);
        }

        updateTitleVisibility();
    }

    public TextView getTitleView() {
        // A ViewStub can be inflated only once, so the cached field guards the inflate; applying
        // the stored selector makes earlier setTitleColor calls take effect.
        if (mTitleView == null) {
            mTitleView = (TextView) ((ViewStub) findViewById(R.id.title_stub)).inflate();
            mTitleView.setTextColor(mCellTitleColorSelector);
        }

        return mTitleView;
    }

    private void updateTitleVisibility() {
        if (mTitleView != null) {
            // An empty title is set to GONE so that it takes no space in the text layout.
            if (mTitleView.getText().length() > 0) {
                mTitleView.setVisibility(View.VISIBLE);
            } else {
                mTitleView.setVisibility(View.GONE);
            }
        }
    }

    public void setSubtitle(final CharSequence text) {
        // Same pattern as setTitle: text is trimmed, and clearing never inflates the stub.
        if (!TextUtils.isEmpty(text)) {
            getSubtitle().setText(text.toString().trim());
        } else if (mSubtitleView != null) {
            getSubtitle().setText(null);
        }

        updateSubtitleVisibility();
    }

    public TextView getSubtitle() {
        if (mSubtitleView == null) {
            mSubtitleView = (TextView) ((ViewStub) findViewById(R.id.subtitle_stub)).inflate();
            mSubtitleView.setTextColor(mCellTextColorSelector);
        }
        return mSubtitleView;
    }

    public void setSubtitleLineCount(final int lines) {
        // Inflating only to set line counts would leave an empty subtitle on screen, so a freshly
        // inflated one is hidden until setSubtitle gives it text.
        if (mSubtitleView == null) {
            getSubtitle().setVisibility(View.GONE);
        }
        applyLineCount(getSubtitle(), lines);
    }

    public void setSubtitle2LineCount(final int lines) {
        if (mSubtitle2View == null) {
            getSubtitle2().setVisibility(View.GONE);
        }
        applyLineCount(getSubtitle2(), lines);
    }

    private void applyLineCount(final TextView textView, final int lines) {
        // Single-line mode only for 1; e.g. 3 gives wrapped text capped at three lines.
        textView.setSingleLine(lines == 1);
        textView.setMaxLines(lines);
    }

    private void updateSubtitleVisibility() {
        if (mSubtitleView != null) {
            // Visible only when the size allows subtitles and there is text, so Small and Large
            // show a non-empty subtitle and ExtraSmall never does.
            if (mCellSize.showSubtitle) {
                if (mSubtitleView.getText().length() > 0) {
                    mSubtitleView.setVisibility(View.VISIBLE);
                } else {
                    mSubtitleView.setVisibility(View.GONE);
                }
            } else {
                mSubtitleView.setVisibility(View.GONE);
            }
        }
    }

    public void setSubtitle2(final CharSequence text) {
        // The second subtitle and the rating share the row, so setting text hides the rating view;
        // clearing the text does not show the rating again.
        if (!TextUtils.isEmpty(text)) {
            getSubtitle2().setText(text.toString().trim());
            getRatingView().setVisibility(GONE);
        } else if (mSubtitle2View != null) {
            getSubtitle2().setText(null);
        }

        updateSubtitle2Visibility();
    }

    private TextView getSubtitle2() {
        if (mSubtitle2View == null) {
            mSubtitle2View = (TextView) ((ViewStub) findViewById(R.id.subtitle2_stub)).inflate();
            mSubtitle2View.setTextColor(mCellTextColorSelector);
        }
        return mSubtitle2View;
    }

    private void updateSubtitle2Visibility() {
        if (mSubtitle2View != null) {
            // Only Large and Adaptative allow this line; Small, ExtraSmall and MapFooter hide it
            // even when it has text.
            if (mCellSize.showSubtitle2) {
                if (mSubtitle2View.getText().length() > 0) {
                    mSubtitle2View.setVisibility(View.VISIBLE);
                } else {
                    mSubtitle2View.setVisibility(View.GONE);
                }
            } else {
                mSubtitle2View.setVisibility(View.GONE);
            }
        }
    }

    public ImageView getImageView() {
        if (mImageView == null) {
            mImageView = (ImageView) ((ViewStub) findViewById(R.id.image_stub)).inflate();
        }

        // Runs on every call, so fetching the image view after hideImageView shows the image again
        // when the size allows images.
        updateImageViewVisibilityAndSize();

        return mImageView;
    }

    public ImageView getImageViewOverlay() {
        if (mImageViewOverlay == null) {
            // The overlay is a plain view in the layout, looked up once and cached rather than
            // inflated from a stub.
            mImageViewOverlay = findViewById(R.id.image_overlay);
        }

        return mImageViewOverlay;
    }

    public void setImageViewOverlayName(final String name) {
        getImageViewOverlay().setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(name));
    }

    public void hideImageView() {
        if (mImageView != null) {
            mImageView.setVisibility(View.GONE);
            updatePaddings();
        }
    }

    protected void updateImageViewVisibilityAndSize() {
        if (mImageView != null) {
            // The image becomes a square with side mContentHeight; the overlay is resized and
            // shown only if it has already been fetched through getImageViewOverlay.
            if (mCellSize.showImage) {
                ViewGroup.LayoutParams layout = mImageView.getLayoutParams();
                layout.width = layout.height = mContentHeight;
                mImageView.setVisibility(View.VISIBLE);

                if (mImageViewOverlay != null) {
                    ViewGroup.LayoutParams overlayLayout = mImageViewOverlay.getLayoutParams();
                    overlayLayout.width = overlayLayout.height = mContentHeight;
                    mImageViewOverlay.setVisibility(View.VISIBLE);
                }
            } else {
                mImageView.setVisibility(View.GONE);

                if (mImageViewOverlay != null) {
                    mImageViewOverlay.setVisibility(View.GONE);
                }
            }

            // The text and tag bar margins depend on whether the image is shown.
            updatePaddings();
        }
    }

    /**
     * Does nothing until setTagBarEnabled(true) has inflated the bar.
     */
    public void setTagBarColor(final int resId) {
        if (mTagBarView != null) {
            mTagBarView.setBackgroundColor(resId);
        }
    }

    public void setTagBarEnabled(final boolean enabled) {
        if (enabled) {
            if (mTagBarView == null) {
                mTagBarView = ((ViewStub) findViewById(R.id.tagbar_stub)).inflate();
            }

            // The view's tag carries the enabled flag for updateTagBarVisibility; disabling keeps
            // the inflated view and only flips the flag.
            mTagBarView.setTag(Boolean.TRUE);
        } else {
            if (mTagBarView != null) {
                mTagBarView.setTag(Boolean.FALSE);
            }
        }

        updateTagBarVisibility();
    }

    private void updateTagBarVisibility() {
        if (mTagBarView != null) {
            if (mCellSize.showTagBar) {
                // setTagBarEnabled sets the tag right after inflating, so the cast sees a Boolean
                // whenever the bar exists.
                if (((Boolean) mTagBarView.getTag()).booleanValue()) {
                    // The bar's height matches the content height of the current size.
                    mTagBarView.getLayoutParams().height = mContentHeight;
                    mTagBarView.setVisibility(View.VISIBLE);
                } else {
                    mTagBarView.setVisibility(View.GONE);
                }
            } else {
                mTagBarView.setVisibility(View.GONE);
            }

            updatePaddings();
        }
    }

    protected final void updatePaddings() {
        // The text layout gets a left margin of mCellSpacing when the left hook allows it (always
        // true in this class) and a right margin when the right hook does (false here, true in
        // subclasses that show accessories).
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextLayoutView.getLayoutParams();
        layoutParams.leftMargin = shouldLeftMargingOnTextLayout() ? mCellSpacing : 0;
        layoutParams.rightMargin = shouldRightMargingOnTextLayout() ? mCellSpacing : 0;
        // The tag bar gets its left spacing only when both the bar and the image are shown, which
        // separates the two.
        if (mTagBarView != null && mTagBarView.getVisibility() == View.VISIBLE && mImageView != null && mImageView.getVisibility() != View.GONE) {
            LinearLayout.LayoutParams tagbarLayoutParams = (LinearLayout.LayoutParams) mTagBarView.getLayoutParams();
            tagbarLayoutParams.leftMargin = mCellTagSpacing;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // HEADER
    // ////////////////////////////////////////////////////////////////////
    public void setHeader(final CharSequence header) {
        // An empty header hides an existing header instead of inflating one.
        if (!TextUtils.isEmpty(header)) {
            setHeaderEnabled(true);
            mHeaderView.setText(header);
        } else if (mHeaderContentView != null) {
            mHeaderContentView.setVisibility(View.GONE);
        }
    }

    public void setHeaderEnabled(final boolean enabled) {
        if (enabled) {
            if (mHeaderContentView == null) {
                // Inflated once. The separator gets the stored divider color, and the header text
                // is indented to the content view's side paddings as they are now, so later
                // needsRightPadding calls do not move it.
                mHeaderContentView = (ViewGroup) ((ViewStub) findViewById(R.id.header_stub)).inflate();
                mHeaderContentView.findViewById(R.id.header_separator).setBackgroundColor(mDividerColorResId);
                mHeaderView = mHeaderContentView.findViewById(R.id.header);
                mHeaderView.setPadding(mContentView.getPaddingLeft(), 0, mContentView.getPaddingRight(), 0);
                mHeaderView.setTextColor(mHeaderTextColor);
            }

            mHeaderContentView.setVisibility(View.VISIBLE);
        } else if (mHeaderContentView != null) {
            mHeaderContentView.setVisibility(View.GONE);
        }
    }

    public TextView getHeader() {
        // Enables the header first, so the returned view is never null.
        setHeaderEnabled(true);
        return mHeaderView;
    }

    // ////////////////////////////////////////////////////////////////////
    // PADDINGS
    // ////////////////////////////////////////////////////////////////////

    public void needsRightPadding(final boolean needsPadding) {
        // Left padding is cell_padding; the right side adds cell_spacing when needed, e.g. with
        // 16px padding and 8px spacing the right padding becomes 24px. Top and bottom padding are
        // kept.
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
        int rightPadding = (needsPadding ? getResources().getDimensionPixelSize(R.dimen.cell_spacing) : 0) + sidePadding;

        mContentView.setPadding(sidePadding, mContentView.getPaddingTop(), rightPadding, mContentView.getPaddingBottom());
    }

    /**
     * Hooks read by updatePaddings; subclasses widen the margins when they show accessories.
     */
    protected boolean shouldLeftMargingOnTextLayout() {
        return true;
    }

    protected boolean shouldRightMargingOnTextLayout() {
        return false;
    }

    public RatingView getRatingView() {
        if (mRatingView == null) {
            // Found in the inflated layout rather than a stub, and cached after the first lookup.
            mRatingView = findViewById(R.id.rating);
        }

        return mRatingView;
    }

    public void setRating(final int ObjectType, final int ObjectId) {
        // After the rating is shown, the second subtitle is cleared; because the argument is null,
        // setSubtitle2 leaves the rating view visible.
        getRatingView().setRating(ObjectType, ObjectId);
        getRatingView().setVisibility(VISIBLE);
        setSubtitle2(null);
    }

}
