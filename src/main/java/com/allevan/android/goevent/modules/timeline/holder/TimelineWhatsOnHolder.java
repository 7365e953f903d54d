/*
 * Holds a header row, setting its image from a design drawable in GOImageManager and its line
 * color from GOColorManager in the constructor. It keeps no view references, so nothing in the row
 * changes after creation.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class TimelineWhatsOnHolder extends RecyclerView.ViewHolder
{
    public TimelineWhatsOnHolder(View itemView)
    {
        super(itemView);
    
        ImageView imageWhatsOn = itemView.findViewById(R.id.image_whatson);
        imageWhatsOn.setImageDrawable(GOImageManager.from(itemView.getContext()).getDesignDrawable("timeline_whatson_header"));
    
        View line = itemView.findViewById(R.id.line_whatson);
        line.setBackgroundColor(GOColorManager.from(itemView.getContext()).getColor("timeline_whatson"));
    }
}
