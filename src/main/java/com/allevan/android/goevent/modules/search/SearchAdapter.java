/*
 * Binds a list of SearchableVenue to GoogleMapFooterCell rows for the map search screen. Each row
 * gets a title, an optional subtitle and an image. Type 1 venues load their image from a URL;
 * other venues use their drawable, then their tag image, then a default. Rateable type-0 venues
 * show a rating when the config enables it. A right accessory shows walking time and is hidden
 * when the venue has no position or the time text is empty. Cells are recycled through their own
 * tag.
 */
package com.allevan.android.goevent.modules.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.search.venue.SearchableVenue;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFooterCell;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<SearchableVenue> venues;
	private FragmentActivity activity;
	
	public SearchAdapter(Context context, List<SearchableVenue> venues, FragmentActivity activity) {
		this.context = context;
		this.venues = venues;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list shows its empty view.
		return (venues != null) ? venues.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return venues.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Every row id is 0. SearchActivity identifies clicks by position instead.
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		View v = convertView;
		TextView title;
		TextView subtitle;
		ImageView imageView;
		LinearLayout accessoryRight;

		// A recycled view is the cell itself, read back from its tag. Its right accessory is
		// reused when it is a LinearLayout, and a fresh one is inflated otherwise.
		if (v != null) {
			GoogleMapFooterCell footer = (GoogleMapFooterCell) v.getTag();
			title = footer.getTitleView();
			subtitle = footer.getSubtitle();
			imageView = footer.getImageView();
			accessoryRight = (footer.getRightAccessoryLayout() instanceof LinearLayout) ? (LinearLayout)footer.getRightAccessoryLayout() : (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_right_footer_view, null);
		} else {
            GoogleMapFooterCell footer = new GoogleMapFooterCell(context);
            v = footer;

			title = footer.getTitleView();
			subtitle = footer.getSubtitle();
			imageView = footer.getImageView();
            accessoryRight = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.map_right_footer_view, null);
            // The tag points at the cell itself, which is what the recycled branch casts back.
            footer.setTag(v);
			
		}

		SearchableVenue venue = (SearchableVenue) getItem(index);

		title.setText(venue.getTitle());

		String text = venue.getSubtitle();
		if (!TextUtils.isEmpty(text)) {
			subtitle.setText(text);
			subtitle.setVisibility(View.VISIBLE);
		} else {
			subtitle.setVisibility(View.GONE);
		}

        GoogleMapFooterCell footer = (GoogleMapFooterCell) v;
        // Photo mode is reset on every bind so a recycled cell does not keep Tag mode from an
        // earlier venue.
        footer.setImageMode(GoogleMapFooterCell.ImageMode.Photo);
        if(venue.getType() != 1) {
            // Set image by thumbnail
            Drawable imgDrawable = venue.getImage(context);
            // Fallback order: the venue's own image, then its tag image (switching to Tag mode),
            // then the default image.
            if (imgDrawable == null) {
                imgDrawable = venue.getTagImage(context);
                if (imgDrawable != null)
                    footer.setImageMode(GoogleMapFooterCell.ImageMode.Tag);
                else
                    imgDrawable = GOImageManager.from(context).getImageDrawable("maps_footer_venue_default_image"); //$NON-NLS-1$
            }
            imageView.setImageDrawable(imgDrawable);
        } else {
            // Set image by URL
            GOImageManager.from(context).setImage(venue.getImageUrl(), imageView);
        }

        final boolean ratingDisplayEnabled = GOConfigManager.from(context).getBoolean("object_rating_enabled");
        // Integer.valueOf needs a numeric id for a rated venue. The title gets one line when the
        // rating is shown and two when it is hidden.
        if(venue.getType() == 0 && ratingDisplayEnabled && venue.getIsRateable()) {
            footer.setRating(4, Integer.valueOf(venue.getId()));
            title.setMaxLines(1);
        }else{
            title.setMaxLines(2);
            footer.getRatingView().setVisibility(View.GONE);
        }
        
        TextView distance = accessoryRight.findViewById(R.id.map_footer_right_distance_time_text);
        distance.setTextColor(GOColorManager.from(context).getColorStateList("list_cell_text", "list_cell_text_pressed"));
        
        ImageView image = accessoryRight.findViewById(R.id.map_footer_right_footer_view_image);
        image.setImageDrawable(new AutoColorDrawable(context, "map_footer_right_distance_icon", "list_cell_text_pressed", "list_cell_text"));
        
        // Set accessory view
        footer.setRightAccessoryView(accessoryRight);
        
        // Set distance & time
        if(venue.getPosition() != null)
        {
            String distanceString = GOLocationManager.from(context).timeToWalkTo(venue.getPosition(), activity);
            // An empty time string hides the whole accessory instead of showing a blank distance.
            if (distanceString.length() != 0)
                distance.setText(distanceString);
            else
                accessoryRight.setVisibility(View.GONE);
        } else
            accessoryRight.setVisibility(View.GONE);

		return v;
	}

}
