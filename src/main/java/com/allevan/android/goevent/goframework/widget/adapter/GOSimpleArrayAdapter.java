/*
 * Binds GODatabaseHashMap rows into GOListViewCell views, setting the header, divider, title, two
 * subtitles, tag bar and thumbnail. The constructors chain down, filling in the static defaults
 * for cell size, right padding and subtitle line count, and newView applies these to each cell it
 * creates. bindView reads its text and image keys through overridable getters. Subclasses can
 * therefore change what appears by overriding those getters or instanciateView without rewriting
 * bindView.
 */
package com.allevan.android.goevent.goframework.widget.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;

import java.util.List;

/**
 * Default {@link GOArrayAdapter GOArrayAdapter} implementation
 * that contains defaults CellSize and right padding parameters
 *
 * @param <T>
 */
public class GOSimpleArrayAdapter<T extends GOUtils.BaseType> extends
        GOArrayAdapter<T> {

    /**
     * Static and not final, so reassigning a default affects adapters built afterwards through the
     * shorter constructors.
     */
    protected static GOListViewCell.CellSize DEFAULT_CELL_SIZE = GOListViewCell.CellSize.Large;
    protected static boolean DEFAULT_NEEDS_RIGHT_PADDING = false;
    protected static int DEFAULT_SUBTITLE_MAX_LINES = 1;
    protected GOListViewCell.CellSize mCellSize;
    protected boolean mNeedRightPadding;
    protected int mSubtitleMaxLines;

    public GOSimpleArrayAdapter(Context context, List<T> objects) {
        this(context, objects, DEFAULT_CELL_SIZE);
    }

    public GOSimpleArrayAdapter(Context context, List<T> objects,
                                GOListViewCell.CellSize size) {
        this(context, objects, size, DEFAULT_NEEDS_RIGHT_PADDING);
    }

    public GOSimpleArrayAdapter(Context context, List<T> objects,
                                GOListViewCell.CellSize size, boolean needRightPadding) {
        this(context, objects, size, needRightPadding, DEFAULT_SUBTITLE_MAX_LINES);
    }

    public GOSimpleArrayAdapter(Context context, List<T> objects,
                                GOListViewCell.CellSize size, boolean needRightPadding, int subtitleLineNumber) {
        super(context, objects);
        mCellSize = size;
        mNeedRightPadding = needRightPadding;
        mSubtitleMaxLines = subtitleLineNumber;
    }

    @Override
    public View newView(Context context, ViewGroup parent, int position,
                        int type) {
        // Subclasses override instanciateView to supply a different cell, and the size, padding
        // and line settings are still applied here.
        GOListViewCell view = instanciateView(context, type);
        view.setSize(mCellSize);
        view.needsRightPadding(mNeedRightPadding);
        view.setSubtitleLineCount(mSubtitleMaxLines);

        return view;
    }

    protected GOListViewCell instanciateView(Context context, int type) {
        return new GOListViewCell(context);
    }

    @Override
    public void bindView(Context context, View view, int position, int type) {
        // Views that are not cells and items of other types are left untouched, so other kinds of
        // rows, such as banners, can share the list.
        Object object = getItem(position);
        if (!(view instanceof GOListViewCell)
                || !(object instanceof GODatabaseHashMap)) {
            return;
        }
        GOListViewCell cellView = (GOListViewCell) view;
        GODatabaseHashMap row = (GODatabaseHashMap) object;
        // The divider shows by default and is hidden under a header and on the first row; for
        // example, a headerless row at position 0 has no divider.
        cellView.setDividerVisible(true);
        String header = row.getHeader();
        if (!TextUtils.isEmpty(header)) {
            cellView.setHeader(header);
            cellView.setDividerVisible(false);
        } else {
            cellView.setHeader(null);
            if (position == 0) {
                cellView.setDividerVisible(false);
            }
        }
        cellView.setTitle(getCellTitle(row));
        cellView.setSubtitle(getCellSubtitle(row));
        cellView.setSubtitle2(getCellSubtitle2(row));
        int tagColor = row.getTagColor();
        // A tag color of 0 disables the tag bar, though the color is still passed on.
        cellView.setTagBarEnabled(tagColor != 0);
        cellView.setTagBarColor(tagColor);

        bindImage(context, row, cellView);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        if (convertView == null) {
            convertView = newView(getContext(), parent, position, type);
        }

        bindView(getContext(), convertView, position, type);
        return convertView;
    }

    /**
     * Sets the row's thumbnail, or hides the image view when the row has no type
     *
     * @param row
     * @param cellView
     */
    private void bindImage(Context context, GODatabaseHashMap row,
                           GOListViewCell cellView) {
        int objectType = row.getBaseType();
        // A base type of -1 means no thumbnail, so the image view is hidden; otherwise the type,
        // id and photo suffix select the image.
        if (objectType != -1) {
            GOImageManager.from(context).setThumbnailImage(
                    cellView.getImageView(), objectType, getImageId(row),
                    getPhotoSuffix(row));
        } else {
            cellView.hideImageView();
        }
    }

    protected String getCellTitle(GODatabaseHashMap row) {
        return row.get("Title");
    }

    protected String getCellSubtitle(GODatabaseHashMap row) {
        return row.get("Subtitle");
    }

    protected String getCellSubtitle2(GODatabaseHashMap row) {
        return row.get("Subtitle2");
    }

    protected String getPhotoSuffix(GODatabaseHashMap row) {
        return row.get("PhotoSuffix");
    }

    protected int getImageId(GODatabaseHashMap row) {
        // Prefers ObjectId and falls back to Id when ObjectId is null or empty; for example, no
        // ObjectId and Id "42" gives 42. Integer.valueOf throws NumberFormatException if the
        // chosen value is null or not a number.
        String objectId = row.get("ObjectId");
        return Integer.valueOf(TextUtils.isEmpty(objectId) ? row
                .get("Id") : objectId);
    }

}
