// Stand-in for GreenDroid's ItemView (greendroid.widget.itemview, GreenDroid's list-item views),
// with only the members that the app's item views implement and its adapters call: an ItemView is
// the View that an Item creates in newView; it is prepared once after it is created, then bound to
// an item each time a list shows it.
package greendroid.widget.itemview;

import greendroid.widget.item.Item;

public interface ItemView {

    /**
     * Called once, right after the view is created, before the first setObject.
     */
    void prepareItemView();

    /**
     * Binds the view to an item; a recycled view is bound again to another item of the same class.
     */
    void setObject(Item item);
}
