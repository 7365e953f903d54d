/*
 * Simulates a received rich push through the GOGCMReceiverTest helper, then opens the
 * notifications list in a modal one-fragment activity and expects exactly one row. Tapping that
 * row starts an activity, which the test builds. That activity must host RichPushFragment, with
 * the push body in its arguments.
 */
package com.allevan.android.goevent.root.mobile;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.gcm.GOGCMReceiverTest;
import com.allevan.android.goevent.modules.richpush.RichPushFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GONotificationsListFragmentTest extends BackendTestFixture {

    /** A received rich push is listed; tapping it opens its content in RichPushFragment. */
    @Test
    public void receivedNotificationIsListedAndTapOpensItsRichContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GOGCMReceiverTest.receivePush(app, "102", "News", "1");

        GOOneFragmentActivity list = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(app, GONotificationsListFragment.class)).setup().get();
        // The list view is looked up inside the view of the fragment held in the fragment
        // container.
        ListView listView = list.getSupportFragmentManager().findFragmentById(R.id.fragment).getView().findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());

        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);

        Intent opened = shadowOf(list).getNextStartedActivity();
        GOOneFragmentActivity richPush = Robolectric.buildActivity(GOOneFragmentActivity.class, opened).setup().get();
        Fragment fragment = richPush.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertTrue(fragment instanceof RichPushFragment);
        // The body text reaches the opened fragment through its arguments under EXTRA_BODY.
        assertEquals("Doors open at 4 pm on both days.", fragment.getArguments().getString(RichPushFragment.EXTRA_BODY));
    }
}
