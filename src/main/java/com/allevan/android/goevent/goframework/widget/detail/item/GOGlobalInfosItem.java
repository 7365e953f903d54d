package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;

import java.util.ArrayList;
import java.util.List;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

/**
 * Row of short informations under the detail header (subtitle, and for an artist its style and
 * country), one per line. Empty values are left out.
 */
public class GOGlobalInfosItem extends Item {

    // **********************************************************************************************
    // region Fields
    // **********************************************************************************************

    private final List<String> infos = new ArrayList<String>();

    // endregion Fields

    // **********************************************************************************************
    // region Constructor
    // **********************************************************************************************

    public GOGlobalInfosItem(String... infos) {
        // A null array, e.g. from passing (String[]) null, gives an empty list.
        if (infos != null) {
            for (String info : infos) {
                // Null and empty values are dropped, and the order of the rest is kept.
                if (!TextUtils.isEmpty(info)) {
                    this.infos.add(info);
                }
            }
        }
    }

    // endregion Constructor

    // **********************************************************************************************
    // region Item
    // **********************************************************************************************

    @Override
    public ItemView newView(Context context, ViewGroup parent) {
        return createCellFromXml(context, R.layout.details_global_infos_list_item, parent);
    }

    // endregion Item

    // **********************************************************************************************
    // region Getters / Setters
    // **********************************************************************************************

    public List<String> getInfos() {
        // Returns the live list, not a copy, so changes made through it show in the item.
        return infos;
    }

    // endregion Getters / Setters

}
