/*
 * Holds an hour header row of the timeline list. It finds its title and background views once and
 * tints them with theme colors that GOColorManager looks up by key. The adapter fills in the title
 * text through the getters, and the colors are set only here, at construction.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineHourHolder extends RecyclerView.ViewHolder
{
    private TextView hourTitle;
    private View background;
    
    public TimelineHourHolder(View itemView)
    {
        super(itemView);
        
        hourTitle = itemView.findViewById(R.id.hour_title);
        hourTitle.setTextColor(GOColorManager.from(itemView.getContext()).getColor("timeline_hour_header_text"));
        
        background = itemView.findViewById(R.id.hour_background);
        background.setBackgroundColor(GOColorManager.from(itemView.getContext()).getColor("timeline_hour_header_background"));
    }
    
    public TextView getHourTitle()
    {
        return hourTitle;
    }
    
    public View getBackground()
    {
        return background;
    }
}
