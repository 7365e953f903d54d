/*
 * Binds a GODetailHeaderItem to a detail screen's header: title, detail image, a tiled overlay
 * and, in one favorite mode, a favorite star. prepareItemView looks up the child views and must
 * run before setObject. setObject stores the object type and id, loads the image and wires the
 * star. A star click only commits the change to the favorite manager. onFavoriteChanged later
 * re-reads that state and refreshes the icon. recycleImageViews releases the bitmaps of the three
 * image views.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.widget.EllipsizingTextView;
import com.allevan.android.goevent.goframework.widget.detail.item.GODetailHeaderItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GODetailHeaderItemView extends FrameLayout implements ItemView {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private EllipsizingTextView titleView;
    private ImageView image;
    private ImageView favoriteStar;

    /**
     * Copied from the bound item so onFavoriteChanged can query the favorite manager without
     * holding the item.
     */
    private int objectType;
    private int objectId;
    /**
     * The favorite state the star last showed. onFavoriteChanged compares against it and skips the
     * icon update when nothing changed.
     */
    private boolean isFavorite;

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GODetailHeaderItemView(Context context) {
        super(context);
    }

    public GODetailHeaderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // endregion Constructor

    // **********************************************************************************************
    // region ItemView
    // **********************************************************************************************

    @Override
    public void prepareItemView() {
        titleView = findViewById(R.id.detail_header_title);
        titleView.setTextColor(GOColorManager.from(getContext()).getColor("overlay_text"));
        // Starts at two lines. The ellipsize listener added in setObject may raise this to four.
        titleView.setMaxLines(2);

        image = findViewById(R.id.detail_header_image);

        // The cast expects the design drawable to be a bitmap. The X tile mode repeats it
        // horizontally across the overlay view.
        BitmapDrawable overlay = (BitmapDrawable) GOImageManager.from(getContext()).getDesignDrawable("detail_header_overlay");
        overlay.setTileModeX(Shader.TileMode.REPEAT);
        ((ImageView) findViewById(R.id.detail_header_image_overlay)).setImageDrawable(overlay);

        favoriteStar = findViewById(R.id.detail_header_favorite_star);
        findViewById(R.id.detail_header_image_layout).setBackgroundColor(GOColorManager.from(getContext()).getColor("detail_header_background"));
    }

    @Override
    public void setObject(Item object) {
        //noinspection ConstantConditions
        final GODetailHeaderItem headerItem = (GODetailHeaderItem) object;
        objectType = headerItem.getObjectType();
        objectId = headerItem.getObjectId();

        // Switch to a smaller text style once the title gets ellipsized
        titleView.addEllipsizeListener(new EllipsizingTextView.EllipsizeListener() {
            @Override
            public void ellipsizeStateChanged(boolean ellipsized) {
                // Only the first ellipsize report per listener is acted on, because the listener
                // removes itself afterwards. A later report cannot switch styles back, and each
                // setObject call adds a fresh listener.
                if (ellipsized) {
                    titleView.setMaxLines(4);
                    titleView.setTextAppearance(titleView.getContext(), R.style.FontTextSmall_Bold);
                } else {
                    titleView.setTextAppearance(titleView.getContext(), R.style.FontHeadlineBig_Bold);
                }
                titleView.removeEllipsizeListener(this);
            }
        });

        // Set after the listener is registered, so the ellipsize report for this title reaches it.
        titleView.setText(headerItem.getTitle());
        int objectType = GODetailHeaderItemView.this.objectType;
        GOImageManager.from(getContext()).setDetailViewImage(image, headerItem.getObjectType(), headerItem.getObjectId(), headerItem.getPhotoSuffix());
        // The star is set up only in the artist-event favorite mode and for object types other
        // than 4. Otherwise it is hidden, and no favorite lookup or click handling happens.
        if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent && headerItem.getObjectType() != 4) {
            isFavorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(headerItem.getObjectType(), headerItem.getObjectId());
            updateFavoriteStar();
            favoriteStar.setOnClickListener(new View.OnClickListener() {
                // Type and id are captured when the listener is created, so a click acts on the
                // item bound at that time.
                final int objectType = headerItem.getObjectType();
                final int objectId = headerItem.getObjectId();

                @Override
                public void onClick(View v) {

                    // The action is chosen from the cached isFavorite. The title text, or null, is
                    // passed along with type and id.
                    if (isFavorite) {
                        GOFavoriteManager.from(getContext()).edit()
                                .removeBaseObject(headerItem.getTitle() != null ? headerItem.getTitle().toString() : null,
                                        objectType,
                                        objectId)
                                .commit();
                    } else {
                        GOFavoriteManager.from(getContext()).edit()
                                .addBaseObject(headerItem.getTitle() != null ? headerItem.getTitle().toString() : null,
                                        objectType,
                                        objectId)
                                .commit();
                    }
                }
            });
        } else {
            favoriteStar.setVisibility(GONE);
        }
    }

    private void updateFavoriteStar() {
        // Picks one of two design image names from isFavorite, and the image manager loads it into
        // the star.
        String name = isFavorite ?
                "detail_header_favorite_cell_on"
                : "detail_header_favorite_cell_off";
        GOImageManager.from(getContext()).setImage(name, favoriteStar);
    }

    // endregion ItemView

    // **********************************************************************************************
    // region Public methods
    // **********************************************************************************************

    public void recycleImageViews() {
        // Releases the bitmaps held by the detail image, the star and the overlay view through the
        // image manager.
        GOImageManager.from(getContext()).recycleBitmap(image);
        GOImageManager.from(getContext()).recycleBitmap(favoriteStar);
        GOImageManager.from(getContext()).recycleBitmap((ImageView) findViewById(R.id.detail_header_image_overlay));
    }

    public void onFavoriteChanged() {
        // Uses the type and id stored by setObject, so setObject must have run before this is
        // called.
        final boolean newFavorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(objectType, objectId);
        if (newFavorite != isFavorite) {
            isFavorite = newFavorite;
            // Work is posted only on a real change. The icon update is queued on the view's
            // message queue rather than run inline.
            post(new Runnable() {
                @Override
                public void run() {
                    updateFavoriteStar();
                }
            });
        }
    }

    // endregion Public methods

}
