/*
 * Shows the notification history kept by GONotificationManager as a list, or a StatefulView when
 * that list is empty. onCreateView wires everything up in order: it first dresses the stateful
 * view, then builds the adapter, then registers this fragment as a notification listener and as a
 * shared-preference listener. onDestroy removes both registrations. Incoming notifications replace
 * the adapter's contents on the UI thread. refreshState picks the empty or error look from the
 * notification-enabled preference, and toggles list versus placeholder visibility from the
 * adapter's emptiness. Tapping a rich notification hands its id back to the manager.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.metrics.GOMetricsNameProvider;
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellNotification;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>GONotificationsListFragment</b> shows the history of the received notifications
 * in the right menu.
 */
public class GONotificationsListFragment extends GORightMenuSubFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener, GONotificationManager.NotificationListener, GOMetricsNameProvider {

    /* Variables ______________________________________________________________________________________*/
    private ListView listView;
    /**
     * Created in onCreateView. It is still null while its own constructor runs, and refreshState
     * handles that case.
     */
    private ArrayAdapter<AbsNotification> adapter;

    /* Life Cycle _____________________________________________________________________________________*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.notification_list, null);

        listView = view.findViewById(android.R.id.list);

        GOColorManager.from(getContext()).removeDefaultListSeparatorColor(listView);

        // This must run before the adapter is created and before refreshState, because both of
        // those call refreshState, which uses statefullView.
        dressStatefullView(view, getActivity());

        // Assigns the base-class layout used by addEmptyButton and updateEmptyOrOneView.
        mEmptyOrOneLayout = view.findViewById(R.id.empty_or_one_frame);

        // The adapter is built from the list that the manager returns at creation time. Later
        // changes arrive through onNotificationAdded.
        adapter = new NotificationsAdapter(getContext(), GONotificationManager.from(getContext()).getNotificationsList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        GONotificationManager.from(getContext()).addNotificationListener(this);

        // Any key change in this preference file triggers refreshState.
        getContext().getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        refreshState();

        return view;
    }

    /**
     * Configures two looks. The empty look is shown while notifications are enabled, and the error
     * look while they are disabled. Texts come from GOTextManager by numeric key, and images are
     * referenced by name.
     */
    @Override
    protected void dressStatefullView(View parentView, final Context context)
    {
        statefullView = parentView.findViewById(com.allevan.summertime.R.id.stateful_view);
        statefullView.setEmptyImageResource("design_notification_empty_on");
        statefullView.setEmptyTitle(GOTextManager.from(context).getString(106802));
        statefullView.setEmptySubtitle(GOTextManager.from(context).getString(106803));

        statefullView.setErrorImageResource("design_notification_empty_off");
        statefullView.setErrorTitle(GOTextManager.from(context).getString(106804));
        SpannableString errorSubtitle = new SpannableString(GOTextManager.from(context).getString(106805));

        // The whole error subtitle becomes one link. The link opens SettingsActivity with the
        // PRESENT_AS_MODAL extra set.
        errorSubtitle.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super sets the default link styling, such as the underline. The color is then
                // replaced by the theme's "text" color, so it does not use the link color.
                super.updateDrawState(ds);
                ds.setColor(GOColorManager.from(context).getColor("text"));
            }
        }, 0, errorSubtitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        statefullView.setErrorSubtitle(errorSubtitle);
    }

    @Override
    protected void onPageChanged() {
        super.onPageChanged();

        refreshState();

        // Redraws the rows so their relative timestamps are recomputed when the page is shown
        // again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registrations made in onCreateView, so the manager and the preferences no
        // longer call back into this fragment.
        GONotificationManager.from(getContext()).removeNotificationListener(this);
        getContext().getSharedPreferences(GOUtils.getGCMPrefs(), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    /* Public Methods _________________________________________________________________________________*/
    @Override
    public void onNotificationAdded(final ArrayList<AbsNotification> notifications)
    {
        // The update is posted to the UI thread because the adapter and the views must change
        // there. It is skipped when the fragment has no activity.
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty list is ignored, so the rows already shown stay. Otherwise the
                    // whole content is replaced by the given list.
                    if(!notifications.isEmpty()) {
                        adapter.clear();
                        adapter.addAll(notifications);
                        refreshState();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AbsNotification notification = adapter.getItem(position);

        // Only rich notifications react to a tap. Non-rich cells are also disabled in getView.
        if(notification.isRich()) {
            GONotificationManager.from(getContext()).processNotification(notification.getId(), false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        refreshState();
    }

    /* Private Methods ________________________________________________________________________________*/

    private boolean isNotificationEnabled() {
        // Reads the flag from the "goevent" preference file. If the key is absent, it defaults to
        // true, which gives the empty look rather than the error look.
        return getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE).getBoolean(GOUtils.getNotification(), true);
    }

    private void refreshState() {
        // getContext() is null once the fragment is detached. In that case nothing is touched.
        if(getContext() != null) {

            // STATE_EMPTY: empty state, STATE_ERROR: error state (notifications disabled)
            if(isNotificationEnabled()) {
                statefullView.setState(StatefulView.STATE_EMPTY);
            }
            else {
                statefullView.setState(StatefulView.STATE_ERROR);
            }

            // A null adapter occurs during the adapter's own constructor, so the placeholder is
            // shown until items exist.
            if(adapter == null || adapter.isEmpty()) {
                listView.setVisibility(View.GONE);
                statefullView.setVisibility(View.VISIBLE);
            }
            else {
                statefullView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void specificRefresh() {}

    @Override
    public String getMetricsViewName() {
        // Path reported as this screen's name for metrics.
        return "/rightmenu/notificationinbox";
    }

    /* Nested Classes _________________________________________________________________________________*/

    private class NotificationsAdapter extends ArrayAdapter<AbsNotification>
    {
        private Context context;

        /**
         * The layout resource is 0 because getView builds its cells directly and never inflates
         * one.
         */
        public NotificationsAdapter(Context context, List<AbsNotification> objects) {
            super(context, 0, objects);
            this.context = context;

            // The outer adapter field is still unassigned at this point, so this call hides the
            // list and shows the placeholder.
            refreshState();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final AbsNotification notification = getItem(position);

            // A recycled convertView is reused. The cast expects this list to hold only cells
            // created by this adapter.
            GOListViewCellNotification cell = (GOListViewCellNotification) convertView;

            if(cell == null) {
                // A new cell is created only when there is no view to recycle.
                cell = new GOListViewCellNotification(context);
            }

            // Shows the age of the notification relative to now, for example "5 minutes ago". Rows
            // are refreshed through notifyDataSetChanged in onPageChanged.
            cell.setSubtitle(DateUtils.getRelativeTimeSpanString(notification.getTimestamp(), System.currentTimeMillis(), 0L));
            cell.setSubtitleColor(GOColorManager.from(context).getColorStateList("text_hint"));

            cell.setSubtitle2(notification.getTitle());
            cell.setSubtitle2Color(GOColorManager.from(context).getColorStateList("text"));
            // Long titles wrap to at most five lines.
            cell.setSubtitle2LineCount(5);

            cell.setSize(GOListViewCell.CellSize.Adaptative);

            // New accessory views are created on every call, replacing any that a recycled cell
            // carried.
            final ImageView moreInfoView = new ImageView(context);
            moreInfoView.setImageDrawable(GOImageManager.from(context).getDesignColoredDrawable("rightmenu_notification_more_infos", "text", "text"));
            moreInfoView.setVisibility(View.GONE);
            cell.setRightAccessoryView(moreInfoView);


            final ImageView unreadImage = new ImageView(context);
            unreadImage.setImageDrawable(context.getResources().getDrawable(R.drawable.unread_indicator));
            // INVISIBLE rather than GONE keeps the left space reserved, so titles stay aligned
            // across rows.
            unreadImage.setVisibility(View.INVISIBLE);
            cell.setLeftAccessoryView(unreadImage);


            // Rich notifications show the more-info icon and get a pressed highlight. Other
            // notifications get a plain transparent background and a disabled cell.
            if(notification.isRich()) {
                moreInfoView.setVisibility(View.VISIBLE);
                cell.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent", "list_cell_pressed"));
            }
            else {
                cell.setEnabled(false);
                cell.setBackgroundColor(GOColorManager.from(getContext()).getStateListColorDrawable("transparent"));

            }

            notification.isUnread();

            return cell;
        }

    }
}
