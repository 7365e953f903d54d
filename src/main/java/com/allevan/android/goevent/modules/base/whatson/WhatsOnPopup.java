/*
 * Shows a popup whose content area gets bottom padding when it is built, with a footer whose
 * visibility and text are set by callers through the show, hide and refresh methods. A click
 * listener opens the schedule as a modal screen in timeline mode, picks the daily or the full
 * listing from the configured schedule mode, and logs a metrics event.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.view.AutoColorTextView;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.full.ShowsFullListFragment;

public class WhatsOnPopup extends GCPopup {

    private AutoColorTextView footerText;

    public WhatsOnPopup(Context context) {
        super(context);

        // Only the bottom edge is padded; left, top and right are set to zero, which replaces any
        // padding the content layout already had.
        applyContentPadding();
    }

    private void applyContentPadding() {
        final int margin = getResources().getDimensionPixelSize(R.dimen.popup_margin);
        getContentLayout().setPadding(0, 0, 0, margin);
    }

    public void showTimeTable() {
        // Show, hide and refresh all do nothing while footerText is null, so the footer keeps
        // whatever state it had.
        if (footerText != null) {
            getFooterLayout().setVisibility(View.VISIBLE);
        }
    }

    public void hideTimeTable() {
        if (footerText != null) {
            getFooterLayout().setVisibility(View.GONE);
        }
    }

    public void refreshFooter() {
        if (footerText != null) {
            footerText.setText(GOTextManager.from(getContext()).getString(50201));
        }
    }

    private View.OnClickListener timetableClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle arguments = new Bundle();
            // This flag goes to whichever list fragment is chosen below.
            arguments.putBoolean("com.allevan.android.goevent.goframework.args.SHOW_TIMELINE", true);

            // Only DAILY_LISTING selects the daily fragment; every other schedule mode falls
            // through to the full list.
            Intent intent = GOConfigManager.from(getContext()).getScheduleMode() == GOConfigManager.ScheduleMode.DAILY_LISTING
                    ? FeatureHelper.createModalFragmentActivity(getContext(), ShowsDailyListFragment.class, arguments)
                    : FeatureHelper.createModalFragmentActivity(getContext(), ShowsFullListFragment.class, arguments);

            getContext().startActivity(intent);

            GOMetricsManager.from(getContext()).sendEvent("feature_whatson",
                    "timetable_clic",
                    "/schedule/timeline",
                    null);
        }
    };
}
