/*
 * Holds a break separator row in the timeline list; it binds nothing and keeps no state.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TimelineBreakSeparatorHolder extends RecyclerView.ViewHolder
{   
    public TimelineBreakSeparatorHolder(View itemView)
    {
        super(itemView);
    }
}
