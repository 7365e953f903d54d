/*
 * Carries a block of HTML text for a detail list and inflates the description row layout for it.
 * The text is stored through the base description item after one outer paragraph pair is removed,
 * and GODescriptionItemView later renders it with Html.fromHtml.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import greendroid.widget.item.DescriptionItem;
import greendroid.widget.itemview.ItemView;

public class GODescriptionItem extends DescriptionItem {

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GODescriptionItem() {
        // Delegates with null, which removeParagraphTag passes through untouched.
        this(null);
    }

    public GODescriptionItem(String text) {
        super(removeParagraphTag(text));
    }

    // endregion Constructor

    // **********************************************************************************************
    // region DescriptionItem
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_description_list_item, parent);
    }

    // endregion DescriptionItem

    // **********************************************************************************************
    // region Protected methods
    // **********************************************************************************************

    // Strips an enclosing <p>...</p> pair; other text is returned unchanged
    protected static String removeParagraphTag(String text) {
        if (text != null) {
            String trimmed = text.trim();
            String openTag = "<p>";
            String closeTag = "</p>";
            if (trimmed.startsWith(openTag) && trimmed.endsWith(closeTag)) {
                // Example: "  <p>Hi</p> " trims to "<p>Hi</p>" and returns "Hi". The slice starts
                // after the three-character open tag and stops four characters before the end.
                return trimmed.substring(openTag.length(), trimmed.length() - closeTag.length());
            }
        }
        // Reached for null and for text not wrapped in a paragraph pair. It returns the original
        // input, not the trimmed copy.
        return text;
    }

    // endregion Protected methods

}
