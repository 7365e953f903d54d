/*
 * Shows the friends of a favorites item as a horizontally scrolling strip of fixed-width cells
 * inside a list row. prepareItemView sets a horizontal layout manager and a fixed row height, and
 * setObject stores the item and requests layout. onLayout then computes a cell width from the row
 * width and the friend count, and posts the creation of a FriendsAdapter. The adapter reads the
 * outer friendCellWidth when it inflates each cell, so the width is always computed before the
 * posted adapter is attached. Each cell shows a rounded picture and a name, and a tap on it sends
 * a metrics event.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.ArrayList;
import java.util.List;

public class GOFavoritedByFriendsView extends RecyclerView implements ItemView {

    /**
     * Pixel width given to each friend cell. It is 0 until the first matching layout pass, and
     * cells that were already inflated keep the width they got at creation.
     */
    private int friendCellWidth = 0;

    public GOFavoritedByFriendsView(Context context) {
        super(context);

    }

    @Override
    public void prepareItemView() {

        // The row height is fixed by the layout params below, so adapter changes never change this
        // view's own size.
        setHasFixedSize(true);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Fills the parent's width and takes a fixed height from the friends cell dimension, using
        // the AbsListView params type.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.cell_height_friends_favorites));
        setLayoutParams(layoutParams);
    }

    /**
     * Must be set by setObject before the first layout pass, because onLayout reads it with no
     * null check.
     */
    private GOFavoritedByFriendsItem item;

    @Override
    public void setObject(Item object) {
        item = (GOFavoritedByFriendsItem) object;
        // A recycled row keeps its bounds, so a new layout pass rebuilds the strip for this item.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Width and adapter are recomputed when the bounds change or the item's friends are not
        // the ones shown.
        if (changed || getAdapter() == null || ((FriendsAdapter) getAdapter()).friends != item.getFriends()) {

            // The count, the current width, the large-content and spacing dimensions and a false
            // flag go to the helper, and its result sizes every cell created afterwards.
            int totalFriends = item.getFriends().size();
            friendCellWidth = GCViewUtils.computeFixedCellWidthForScrollingView(
                    totalFriends, getWidth(),
                    getResources().getDimensionPixelSize(R.dimen.cell_content_large),
                    getResources().getDimensionPixelSize(R.dimen.cell_spacing),
                    false);

            // Lets the posted runnable call setAdapter on this view. The runnable reads item when
            // it runs, not when it was posted.
            final GOFavoritedByFriendsView cachedThis = this;

            // setAdapter requests a new layout, so the swap is posted to run after the current
            // pass. On that next pass the adapter's list is the item's own list, so the rebuild
            // does not repeat unless the bounds change.
            post(new Runnable() {
                @Override
                public void run() {
                    // The item's list is kept by reference, which is what the identity check in
                    // onLayout compares against.
                    FriendsAdapter adapter = new FriendsAdapter(item.getFriends());
                    cachedThis.setAdapter(adapter);
                }
            });
        }
    }

    /**
     * Binds one cell per friend. Its friends field is read directly by the outer view to decide
     * whether this adapter still matches the bound item.
     */
    public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

        /**
         * The empty list is replaced in the constructor by the caller's list, which is stored as
         * given.
         */
        private List<Friend> friends = new ArrayList<>();

        public FriendsAdapter(List<Friend> friends) {
            super();
            this.friends = friends;
        }


        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.detail_friend_view, parent, false);

            // Width comes from the outer friendCellWidth as it is at inflation time, and the
            // height fills the strip.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(friendCellWidth, ViewGroup.LayoutParams.MATCH_PARENT));

            return new FriendViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {

            // RecyclerView only asks for positions below getItemCount, so the index stays in
            // range.
            Friend friend = friends.get(position);

            holder.setFriend(friend);
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }

        /**
         * Holds the picture and name views of one cell. The text color and tap listener are set
         * once here, not on every bind.
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {

            public TextView profileNameTextView;
            public ImageView profilePictureImageView;

            public FriendViewHolder(View itemView) {
                super(itemView);
                profilePictureImageView = itemView.findViewById(R.id.detail_friend_view_picture);
                profileNameTextView     = itemView.findViewById(R.id.detail_friend_view_name);
                profileNameTextView.setTextColor(GOColorManager.from(getContext()).getColor("text"));


                // A tap only records a metrics event, and no data about the tapped friend is sent.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // metrics
                        GOMetricsManager.from(getContext()).sendEvent("favorites", "tap_friend_badge", null, null);
                    }
                });
            }

            public void setFriend(Friend friend) {

                // Each bind loads the friend's picture through the image manager with a rounded
                // transformation applied.
                GOImageManager.from(getContext())
                        .setImageWithTransform(friend.getPicture(),
                                profilePictureImageView,
                                new RoundedImageTransformation(getContext()));


                profileNameTextView.setText(friend.getName());

            }
        }

    }
}
