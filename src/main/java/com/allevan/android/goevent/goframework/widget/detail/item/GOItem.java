/*
 * Describes a generic list row through public fields for title, object ids, image and tag color,
 * plus two subtitle slots. Each slot has its own text, icon resource and line count. Index 0 backs
 * the first set of subtitle accessors and index 1 the second. newView creates a GOItemView with
 * its tag bar on, and picks the small cell size when the second subtitle is empty.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.detail.itemview.GOItemView;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GOItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    public String title;
    public int objectId;
    public int objectType;
    public String photoSuffix;
    public String imageUrl;
    public int defaultImageResId;
    /**
     * Defaults to false, so the image is shown unless a caller sets this flag.
     */
    public boolean hideImage = false;

    public int tagColor;

    /**
     * Both slots start null. hasSubtitle and hasSubtitle2 treat null and empty text alike.
     */
    private CharSequence[] subtitles = new CharSequence[2];
    /**
     * Icon resource ids stay 0 until a setter runs.
     */
    private int[] subtitleIcons = new int[2];
    /**
     * Each subtitle defaults to one line.
     */
    private int[] subtitleLineCounts = { 1, 1 };

    // endregion Fields

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        GOItemView itemView = new GOItemView(context);
        itemView.setTagBarEnabled(true);

        // The size is decided once, when the view is created. Setting the second subtitle
        // afterwards does not resize a view that already exists. Example: subtitles[1] null gives
        // a small cell, while "Venue" keeps the default size.
        if (TextUtils.isEmpty(subtitles[1])) {
            itemView.setSize(GOListViewCell.CellSize.Small);
        }

        return itemView;
    }

    // endregion Item

    // **********************************************************************************************
    // region Getters / Setters
    // **********************************************************************************************

    public CharSequence getSubtitle() {
        return subtitles[0];
    }

    /**
     * The value is stored as given. No HTML conversion happens here despite the parameter name.
     */
    public void setSubtitle(CharSequence subtitle1AsHtml) {
        subtitles[0] = subtitle1AsHtml;
    }

    public boolean hasSubtitle() {
        return !TextUtils.isEmpty(subtitles[0]);
    }

    public void setSubtitleIcon(int iconResId) {
        subtitleIcons[0] = iconResId;
    }

    public int getSubtitleIcon() {
        return subtitleIcons[0];
    }

    public void setSubtitleLineCount(int subtitleLineCount) {
        subtitleLineCounts[0] = subtitleLineCount;
    }

    public int getSubtitleLineCount() {
        return subtitleLineCounts[0];
    }

    public CharSequence getSubtitle2() {
        return subtitles[1];
    }

    public boolean hasSubtitle2() {
        return !TextUtils.isEmpty(subtitles[1]);
    }

    public void setSubtitle2(CharSequence subtitle2AsHtml) {
        subtitles[1] = subtitle2AsHtml;
    }

    public void setSubtitle2Icon(int iconResId) {
        subtitleIcons[1] = iconResId;
    }

    public int getSubtitle2Icon() {
        return subtitleIcons[1];
    }

    public void setSubtitle2LineCount(int subtitleLineCount) {
        subtitleLineCounts[1] = subtitleLineCount;
    }

    public int getSubtitle2LineCount() {
        return subtitleLineCounts[1];
    }

    // endregion Getters / Setters

}
