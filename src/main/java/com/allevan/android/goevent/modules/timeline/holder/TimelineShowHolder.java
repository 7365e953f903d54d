/*
 * Holds one show cell of the timeline and paints it by tag color and favorite state. The
 * constructor finds the views and applies fixed theme colors. setTagColor and setFavoriteState
 * store state in fields, and setBackground reads that state to choose either a flat fill or one
 * that fades out to the right, so both setters must run before it.
 */
package com.allevan.android.goevent.modules.timeline.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class TimelineShowHolder extends RecyclerView.ViewHolder
{
    private ImageView image;
    
    private TextView title;
    
    private TextView subtitle;
    
    private View tagBar;
    
    private ImageView favoriteStar;
    
    private View content;
    
    private View fadingSpace;
    
    private View rootView;
    
    private int tagColor;
    
    /**
     * Null until setTagColor runs, and unboxed in setBackground.
     */
    private Boolean hasTagColor;
    
    /**
     * Null until setFavoriteState runs, and unboxed in setBackground.
     */
    private Boolean favorite;
    
    public TimelineShowHolder(View itemView)
    {
        super(itemView);
        Context context = itemView.getContext();
        
        rootView = itemView;
        // Transparent so the list background shows through the faded right edge of the content.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        
        content = itemView.findViewById(R.id.content);
        content.setBackgroundColor(GOColorManager.from(context).getColor("timeline_cell_background"));
        
        tagBar = itemView.findViewById(R.id.tag_bar);
        
        image = itemView.findViewById(R.id.image);
        
        title = itemView.findViewById(R.id.title);
        title.setTextColor(GOColorManager.from(context).getColor("timeline_content_title"));
        subtitle = itemView.findViewById(R.id.subtitle);
        subtitle.setTextColor(GOColorManager.from(context).getColor("timeline_content_text"));
        
        favoriteStar = itemView.findViewById(R.id.favorite_star);
        favoriteStar.setImageDrawable(new AutoColorDrawable(context, "favorite_cell_on", "timeline_content_title", "timeline_content_title"));
        
        fadingSpace = itemView.findViewById(R.id.fading_space);
    }
    
    public View getTagView()
    {
        return tagBar;
    }
    
    public ImageView getImageView()
    {
        return image;
    }
    
    public TextView getTitleView()
    {
        return title;
    }
    
    public TextView getSubtitleView()
    {
        return subtitle;
    }
    
    public ImageView getFavoriteStarView()
    {
        return favoriteStar;
    }
    
    public void setTagColor(int _tagColor)
    {
        tagColor = _tagColor;
        // A value of 0 counts as no tag and hides the bar; any other value shows it.
        hasTagColor = tagColor != 0;
        tagBar.setVisibility(hasTagColor ? View.VISIBLE : View.GONE);
        tagBar.setBackgroundColor(tagColor);
    }
    
    public void setFavoriteState(boolean isFavorite)
    {
        favorite = isFavorite;
        favoriteStar.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
    }
    
    public void setBackground(boolean fade)
    {
        final int startColor = GOColorManager.from(content.getContext()).getColor(favorite ? "timeline_cell_background_favorited" : "timeline_cell_background");
        // The tag color replaces the fill only for a tagged favorite: a favorite tagged 0xFF3366CC
        // fills with that color, an untagged favorite uses timeline_cell_background_favorited, and
        // any non-favorite uses timeline_cell_background.
        final int contentBackgroundColor = favorite && hasTagColor ? tagColor : startColor;
        if (fade)
        {
            fadingSpace.setVisibility(View.VISIBLE);
            // ShapeDrawable asks for a new shader on each resize, so the gradient spans the
            // current width: solid over the first 86.25%, then blending to the application
            // background at the right edge.
            ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory()
            {
                @Override
                public Shader resize(int width, int height)
                {
                    return new LinearGradient(0, 0, width, 0, new int[] { contentBackgroundColor, contentBackgroundColor, transparentColor(GOColorManager.from(rootView.getContext()).getColor("application_general_background")) }, new float[] { 0f, 0.8625f, 1f }, Shader.TileMode.CLAMP);
                }
            };
            PaintDrawable p = new PaintDrawable();
            p.setShape(new RectShape());
            p.setShaderFactory(sf);
            
            GCViewUtils.setBackground(content, p);
            // A right padding of 44 keeps content off the faded edge; the flat branch resets it to
            // 0 and hides the fading space, since a recycled cell may have been faded before.
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), 44, content.getPaddingBottom());
        }
        else
        {
            fadingSpace.setVisibility(View.GONE);
            content.setBackgroundColor(contentBackgroundColor);
            content.setPadding(content.getPaddingLeft(), content.getPaddingTop(), 0, content.getPaddingBottom());
        }
    }
    
    /**
     * Keeps the color's red, green and blue but sets alpha to 0, so the fade ends in the
     * background's hue rather than in transparent black.
     */
    private int transparentColor(int fromColor)
    {
        return Color.argb(0, Color.red(fromColor), Color.green(fromColor), Color.blue(fromColor));
    }
}
