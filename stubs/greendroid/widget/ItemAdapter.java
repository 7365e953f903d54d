// Stand-in for GreenDroid's ItemAdapter (greendroid.widget), with only the members that the app's
// DetailFragment uses: a ListAdapter over a list of Items in which each item creates its own
// ItemView (Item.newView), which is prepared once (prepareItemView) and bound to the item shown
// (setObject). Views are recycled only between items of the same class: each class of item found
// in the list at construction is one view type.
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {

    private final Context context;
    private final List<Item> items;
    /**
     * The view type of an item is the index of its class here.
     */
    private final List<Class<?>> itemClasses = new ArrayList<>();

    public ItemAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
        for (Item item : items) {
            if (!itemClasses.contains(item.getClass())) {
                itemClasses.add(item.getClass());
            }
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, itemClasses.size());
    }

    @Override
    public int getItemViewType(int position) {
        // An item of a class added to the list after construction gets views that are never
        // recycled.
        int type = itemClasses.indexOf(items.get(position).getClass());
        return type >= 0 ? type : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);
        ItemView itemView = (ItemView) convertView;
        if (itemView == null) {
            itemView = item.newView(context, parent);
            itemView.prepareItemView();
        }
        itemView.setObject(item);
        return (View) itemView;
    }
}
