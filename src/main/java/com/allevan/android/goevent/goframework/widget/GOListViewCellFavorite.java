/*
 * Row with a favorite toggle button in its right accessory container, tied to one object through
 * setObjectInfo. The button icon reflects a flag read from GOFavoriteManager. A click flips that
 * flag, writes the change through an editor, commits it and redraws the icon. setObjectInfo must
 * run before clicks, because the click handler uses the stored name, type and id.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCEnlargedTouchableAreaHelper;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class GOListViewCellFavorite extends GOListViewCellAccessorized {
    private FavoriteCellListener favoriteListener;
    private int objectType;
    private int objectId;
    private String objectName;
    private boolean favorite;
    private ImageView favoriteButton;

    public GOListViewCellFavorite(Context context, FavoriteCellListener favoriteListener) {
        super(context);
        // Inflated against the right accessory container so it gets that container's param type;
        // setRightAccessoryView then adds it and centers it vertically.
        this.favoriteButton = (ImageView) LayoutInflater.from(context).inflate(R.layout.go_listview_cell_favorite_button, getRightAccessoryLayout(), false);
        setRightAccessoryView(favoriteButton);
        favoriteButton.setOnClickListener(favoriteClickListener);
        updatePaddings();
        this.favoriteListener = favoriteListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The enlarged touch area is rebuilt only on layouts that change this view's bounds.
        if (changed) {
            // Change the touchable area for buttons (enlarge it without changing the size of the view)
            GCEnlargedTouchableAreaHelper.touchDelegate(favoriteButton, 2, 16);
        }
    }

    public void setObjectInfo(String objectName, int objectType, int objectId) {
        this.objectType = objectType;
        this.objectId = objectId;
        this.objectName = objectName;
        // Reads the stored favorite state for this object so the icon matches it before any click.
        this.favorite = GOFavoriteManager.from(getContext()).isFavoriteBaseObject(objectId, objectType);
        updateFavoriteIcon();
    }

    private void updateFavoriteIcon() {
        favoriteButton.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(favorite ? "favorite_cell_on" : "favorite_cell_off"));
    }

    private OnClickListener favoriteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag flips first, so an off button adds the object and an on button removes it;
            // only adding notifies the listener, before the commit.
            favorite = !favorite;
            GOFavoriteManager.Editor editor = GOFavoriteManager.from(getContext()).edit();
            if (favorite) {
                editor.addBaseObject(objectName, objectId, objectType);
                favoriteListener.onFavoriteAdded();
            } else {
                editor.removeBaseObject(objectName, objectId, objectType);
            }
            editor.commit();
            updateFavoriteIcon();
        }
    };

    @Override
    protected boolean shouldRightMargingOnTextLayout() {
        // The null check is needed because the base constructor calls updatePaddings, and so this
        // hook, before favoriteButton is assigned.
        return super.shouldRightMargingOnTextLayout() || (favoriteButton != null && favoriteButton.getVisibility() != View.GONE);
    }

    public void setFavoritable(boolean favoritable) {
        favoriteButton.setVisibility(favoritable?View.VISIBLE:View.GONE);
    }

    @Override
    public void needsRightPadding(boolean needsPadding) {
        // The favorite button requires some padding on the right, no matter what
        super.needsRightPadding(true);
    }

    public interface FavoriteCellListener {
        void onFavoriteAdded();
    }
}
