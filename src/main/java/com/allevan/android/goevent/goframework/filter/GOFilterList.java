/*
 * Holds one filter's titles, the items a user can pick from, the item last picked and whether item
 * colors are shown. It is Serializable so that the picker fragment can read it from its arguments
 * and return it, with the chosen item set, in its result intent.
 */
package com.allevan.android.goevent.goframework.filter;

import java.io.Serializable;
import java.util.List;

public class GOFilterList implements Serializable {

    private String title;
    private String longTitle;

    private List<? extends GOFilterPickerItem> items;

    /**
     * Stays null until setCurrentItem is called. The picker marks the row for a null item as
     * selected while this is null.
     */
    private GOFilterPickerItem currentItem;
    /**
     * The constructor sets this to true. It is boxed, so the setter can also store null.
     */
    private Boolean displayItemColor;

    /**
     * This class contains all filter criteria, and save the last one selected by user.
     */
    public GOFilterList(String title, String longTitle, List<? extends GOFilterPickerItem> items) {
        this.title = title;
        this.longTitle = longTitle;
        this.items = items;
        this.displayItemColor = true;
    }

    public String getTitle() {
        return title;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public List<? extends GOFilterPickerItem> getItems() {
        return items;
    }

    public GOFilterPickerItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(GOFilterPickerItem currentItem) {
        this.currentItem = currentItem;
    }

    public void setDisplayItemColor(Boolean displayItemColor) {
        this.displayItemColor = displayItemColor;
    }

    public Boolean getDisplayItemColor() {
        return displayItemColor;
    }
}
