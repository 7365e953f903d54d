// Stand-in for GreenDroid's Item (greendroid.widget.item, GreenDroid's list-item models), with
// only the members that the app's items and their users call: newView, which each item overrides
// to create its ItemView, createCellFromXml, which inflates such a view from a layout, and the tag
// that a detail list reads when a row is tapped.
package greendroid.widget.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import greendroid.widget.itemview.ItemView;

public abstract class Item {

    private Object tag;

    /**
     * Creates the view that shows this item; ItemAdapter prepares it and binds it.
     */
    public abstract ItemView newView(Context context, ViewGroup parent);

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Inflates the layout, whose root must be an ItemView, with the parent's layout parameters but
     * without attaching it.
     */
    protected static ItemView createCellFromXml(Context context, int layoutId, ViewGroup parent) {
        return (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
