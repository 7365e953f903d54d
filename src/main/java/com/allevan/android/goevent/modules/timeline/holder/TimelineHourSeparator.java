/*
 * Holds an hour separator row. Its single view is painted with the hour header background color,
 * so separators match the hour headers.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineHourSeparator extends RecyclerView.ViewHolder
{
    private View hourSeparator;
    
    public TimelineHourSeparator(View itemView)
    {
        super(itemView);
        hourSeparator = itemView.findViewById(R.id.hour_separator);
        hourSeparator.setBackgroundColor(GOColorManager.from(itemView.getContext()).getColor("timeline_hour_header_background"));
    }
}
