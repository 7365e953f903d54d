/*
 * Checks that a GOFavoritedByFriendsView row reused by a ListView rebinds its inner adapter to the
 * friends of the item that replaced its old one. One item with one friend is shown, then swapped
 * for an item with two; the same row view must stay in place while its adapter count goes from 1
 * to 2.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.AppSingletons;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.goframework.widget.detail.item.GOFavoritedByFriendsItem;

import greendroid.widget.ItemAdapter;
import greendroid.widget.item.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GOFavoritedByFriendsViewTest {

    @After
    public void dropSingletons() throws Exception {
        AppSingletons.reset();
    }

    /** A row that the list recycles for another item shows that item's friends. */
    @Test
    public void aRecycledRowShowsTheFriendsOfItsNewItem() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        List<Item> items = new ArrayList<>();
        items.add(new GOFavoritedByFriendsItem(Arrays.asList(new Friend("1", "Ann", null))));
        ItemAdapter adapter = new ItemAdapter(activity, items);
        list.setAdapter(adapter);
        // The list is settled after setting the adapter and after each data change, before any row
        // is read.
        FeatureScreens.settle();
        GOFavoritedByFriendsView row = (GOFavoritedByFriendsView) list.getChildAt(0);
        assertEquals(1, row.getAdapter().getItemCount());

        items.set(0, new GOFavoritedByFriendsItem(Arrays.asList(new Friend("1", "Ann", null), new Friend("2", "Bob", null))));
        adapter.notifyDataSetChanged();
        FeatureScreens.settle();
        // Checking identity proves the row was reused, not rebuilt, so the count of 2 can only
        // come from rebinding.
        assertSame(row, list.getChildAt(0));
        assertEquals(2, row.getAdapter().getItemCount());
    }
}
