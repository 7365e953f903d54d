/*
 * Holds a venue header row of the timeline. It finds its title and background views once and
 * colors them from theme keys in GOColorManager, and the adapter sets the venue name through the
 * getter.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineVenueHolder extends RecyclerView.ViewHolder
{
    private TextView venueTitle;
    private View background;

    public TimelineVenueHolder(View itemView)
    {
        super(itemView);

        // Looked up once and reused for both colors.
        GOColorManager colorManager = GOColorManager.from(itemView.getContext());

        venueTitle = itemView.findViewById(R.id.venue_title);
        venueTitle.setTextColor(colorManager.getColor("timeline_venue_header_text"));
        // One line ending in an ellipsis, so a long venue name never makes the header taller.
        venueTitle.setMaxLines(1);
        venueTitle.setEllipsize(TextUtils.TruncateAt.END);

        background = itemView.findViewById(R.id.venue_background);
        background.setBackgroundColor(colorManager.getColor("timeline_venue_header_background"));
    }

    public TextView getVenueTitle()
    {
        return venueTitle;
    }

    public View getBackground()
    {
        return background;
    }
}
