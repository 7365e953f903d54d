/*
 * Feeds a list view with friend cells, each showing a name and a rounded picture. The backing list
 * is never left empty: an unnamed placeholder Friend is added whenever it has no entries, and
 * getView returns the supplied empty view for that entry. isEmpty treats the lone placeholder as
 * empty. Inflated friend cells keep their child views in a holder set as the view's tag, so
 * recycled cells skip the lookups.
 */
package com.allevan.android.goevent.modules.googlemap.friends.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendsFinderListAdapter extends BaseAdapter {

    private Context context;
    private List<Friend> friends;
    /**
     * One placeholder instance, created once and added again whenever the list is found empty.
     */
    private Friend emptyFriend;
    private View emptyView;

    public FriendsFinderListAdapter(Context context, List<Friend> friends, View emptyView) {
        super();
        this.context = context;
        if (friends != null) {
            this.friends = friends;
        } else {
            this.friends = new ArrayList<>();
        }
        this.emptyFriend = new Friend();
        this.emptyView = emptyView;

        ensurePlaceholder();
    }

    private void ensurePlaceholder() {
        // An empty list gets a nameless placeholder friend, shown as the empty view
        if (friends.size() == 0) {
            friends.add(emptyFriend);
        }
    }

    @Override
    public boolean isEmpty() {
        // Empty with no items or with only the nameless placeholder, e.g. after cleanData getCount
        // returns 1 but isEmpty returns true.
        return friends.size() == 0 || (friends.size() == 1 && friends.get(0).getName() == null);
    }

    public void cleanData() {
        // A fresh list is used, so the list passed to the constructor or to setFriends is left as
        // it was.
        friends = new ArrayList<>();
        ensurePlaceholder();
        notifyDataSetChanged();
    }

    public void setFriends(List<Friend> friends) {
        // The list is kept as given, so when it is empty the placeholder is added into the
        // caller's own list.
        this.friends = friends;
        ensurePlaceholder();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.friends.size();
    }

    @Override
    public Object getItem(int position) {
        return this.friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The placeholder friend (no name) is shown as the empty view
        if (friends.get(position).getName() == null) {
            convertView = emptyView;
        } else {
            FriendCellHolder friendCellHolder;
            // The empty view can come back as convertView; it carries no holder tag, so a new cell
            // is inflated rather than casting its tag.
            if (convertView == null || convertView == emptyView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.friends_finder_friend_cell, parent, false);
                GCViewUtils.setBackground(convertView, GOColorManager.from(context).getStateListColorDrawable("transparent", "list_cell_pressed"));
                TextView nameText = convertView.findViewById(R.id.ff_cell_name);
                nameText.setTextColor(GOColorManager.from(context).getColor("text"));
                ImageView pictureView = convertView.findViewById(R.id.ff_cell_picture);
                friendCellHolder = new FriendCellHolder(nameText, pictureView);
                convertView.setTag(friendCellHolder);
            } else {
                friendCellHolder = (FriendCellHolder) convertView.getTag();
            }
            friendCellHolder.nameText.setText(friends.get(position).getName());
            // Loads the picture rounded into the cell, passing the default friend drawable as the
            // fallback image.
            GOImageManager.from(context).setImageWithParams(friends.get(position).getPicture(), friendCellHolder.pictureView, new RoundedImageTransformation(context), R.drawable.facebook_friend_default);
        }
        return convertView;
    }

    /**
     * Holds a cell's name and picture views so a reused cell needs no findViewById calls.
     */
    private class FriendCellHolder {
        public TextView nameText;
        public ImageView pictureView;

        public FriendCellHolder(TextView nameText, ImageView pictureView) {
            this.nameText = nameText;
            this.pictureView = pictureView;
        }
    }
}
