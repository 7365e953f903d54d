/*
 * Renders one show as a detail row: date, time range, venue, price, colored tags, an optional
 * favorite star, and locate and tickets buttons. prepareItemView finds and colors the child views
 * once, and drops the star when the configured favorite mode is not Show. setObject then fills
 * every field from a GOShowItem and hides most fields whose data is missing. The star keeps showId
 * and isFavorite as local state, its click only edits the favorite manager, and onFavoriteChanged
 * has to be called by the owner to resync the icon with the manager.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCStringUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.widget.detail.item.GOShowItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

import java.util.Locale;

public class GOShowItemView extends LinearLayout implements ItemView {

    private TextView dateTextView;
    private TextView timeTextView;
    private TextView venueTextView;
    private TextView priceTextView;
    private Button locateButton;
    private Button ticketsButton;
    private ViewGroup tagsContainer;
    private ImageView favoriteStarView;

    /**
     * Cached favorite state of showId. It picks the star icon and decides between add and remove
     * on a tap. Only setObject and onFavoriteChanged update it, not the click itself.
     */
    private boolean isFavorite;
    /**
     * Id of the bound show, read by the star listener and by onFavoriteChanged.
     */
    private int showId;

    public GOShowItemView(Context context) {
        super(context);
    }

    public GOShowItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void prepareItemView() {
        // colors
        dateTextView = findViewById(R.id.date);
        dateTextView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));

        timeTextView = findViewById(R.id.time);
        timeTextView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

        venueTextView = findViewById(R.id.venue);
        venueTextView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

        priceTextView = findViewById(R.id.price);
        priceTextView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

        tagsContainer = findViewById(R.id.tags);

        // favorite star
        favoriteStarView = findViewById(R.id.favorite_star);

        // special case: if mode is not this object, hide/disable favorite
        if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Show) {
            favoriteStarView.setVisibility(GONE);
            favoriteStarView = null;
        }

        // Locate button
        locateButton = findViewById(R.id.locate);
        locateButton.setText(GOTextManager.from(getContext()).getString(51540));
        locateButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(locateButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

        // Tickets button
        ticketsButton = findViewById(R.id.tickets);
        ticketsButton.setText(GOTextManager.from(getContext()).getString(51535));
        ticketsButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(ticketsButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
    }

    @Override
    public void setObject(Item object) {
        final GOShowItem show = (GOShowItem) object;

        // Horizontal padding is fixed, while vertical spacing is dropped at the list edges. For
        // example, a first show gets 0 on top and cell_spacing below, and a show that is both
        // first and last gets 0 on both sides.
        setPadding(getResources().getDimensionPixelSize(R.dimen.cell_padding),
                show.isFirst ? 0 : getResources().getDimensionPixelSize(R.dimen.cell_spacing),
                getResources().getDimensionPixelSize(R.dimen.cell_padding),
                show.isLast ? 0 : getResources().getDimensionPixelSize(R.dimen.cell_spacing));

        if (show.startDate != null) {
            String date = GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEdMMM, show.startDate);
            date = GCStringUtils.capitalize(date);
            dateTextView.setText(date);
        } else {
            // A null date clears the text but keeps the view visible, unlike the time, venue and
            // price views, which are hidden.
            dateTextView.setText(null);
        }
        if (show.startTime != null) {
            // startDate is passed for every date argument, so both the start time and the end time
            // are paired with the show's start day.
            String time = GCDateUtils.formatWith(getContext(), show.startDate, show.startTime, show.startDate, show.endTime, show.startDate);
            timeTextView.setText(time);
            timeTextView.setVisibility(VISIBLE);
        } else {
            timeTextView.setVisibility(GONE);
        }
        if (show.venueTitle != null) {
            venueTextView.setText(show.venueTitle);
            venueTextView.setVisibility(VISIBLE);
        } else {
            venueTextView.setVisibility(GONE);
        }
        // isEmpty hides both a null and an empty price. The venue is only checked for null, so an
        // empty venue still leaves its view visible.
        if (!TextUtils.isEmpty(show.price)) {
            priceTextView.setText(show.price);
            priceTextView.setVisibility(VISIBLE);
        } else {
            priceTextView.setVisibility(GONE);
        }

        // favorite star
        if (favoriteStarView != null) {
            // Refreshed on every bind because this view can be reused for a different show.
            showId = show.showId;
            isFavorite = GOFavoriteManager.from(getContext()).isFavoriteShow(show.showId);
            updateFavoriteIcon();
            // A new listener replaces the old one on each bind. It reads isFavorite and showId at
            // click time and takes the title from the show captured here. It does not flip
            // isFavorite or redraw the icon itself.
            favoriteStarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GOFavoriteManager.Editor favoriteEditor;
                    favoriteEditor = GOFavoriteManager.from(v.getContext()).edit();

                    // Inverse
                    if (isFavorite) {
                        favoriteEditor.removeShow(show.title, showId);
                    } else {
                        favoriteEditor.addShow(show.title, showId);
                    }
                    // The icon changes only when onFavoriteChanged later sees the manager's new
                    // state.
                    favoriteEditor.commit();
                }
            });
        }

        // tags
        tagsContainer.removeAllViews();
        // Tags are rebuilt from scratch after the container is emptied: one inflated view per tag
        // with its color bar and name. Null tags leave the container empty.
        if (show.tags != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (GOTagManager.Tag tag : show.tags) {
                View tagView = inflater.inflate(R.layout.details_show_tag, tagsContainer, false);
                ((View) tagView.findViewById(R.id.tag)).setBackgroundColor(tag.color);
                ((TextView) tagView.findViewById(R.id.text)).setText(tag.name);
                ((TextView) tagView.findViewById(R.id.text)).setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));

                tagsContainer.addView(tagView);
            }
        }

        // Locate button
        if (show.locateIntent != null) {
            locateButton.setVisibility(VISIBLE);

            locateButton.setOnClickListener(new OnClickListener() {

                // The intent reference is held by the listener at bind time, so reassigning the
                // item's field later does not change what a tap launches.
                final Intent locateIntent = show.locateIntent;

                @Override
                public void onClick(View v) {
                    Intent locate = locateIntent;

                    // Any exception from starting the activity, such as no app handling the
                    // intent, is caught and printed instead of propagated.
                    try {
                        v.getContext().startActivity(locate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            locateButton.setVisibility(GONE);
        }


        // Tickets button
        if (!TextUtils.isEmpty(show.ticketsUrl)) {
            ticketsButton.setVisibility(VISIBLE);
            ticketsButton.setOnClickListener(new OnClickListener() {

                final String ticketsUrl = show.ticketsUrl;

                @Override
                public void onClick(View v) {
                    // metrics
                    GOMetricsManager.from(getContext()).sendView(String.format(Locale.US, "/tickets/%s",
                            GOMetricsManager.encodeUrlTheMetricsWay(ticketsUrl)));

                    // Opens the parsed URL with an ACTION_VIEW intent, and any exception from
                    // parsing or launching is caught and ignored.
                    try {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticketsUrl));
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            ticketsButton.setVisibility(GONE);
        }
    }

    /**
     * Asks the manager whether showId is a favorite, and flips the cached flag and redraws only if
     * that differs. For example, cached false with manager true becomes true and shows the on
     * icon. It is safe to call without a star, since updateFavoriteIcon checks for null.
     */
    public void onFavoriteChanged() {

        boolean isDifferent = GOFavoriteManager.from(getContext()).isFavoriteShow(showId) != isFavorite;

        if (isDifferent) {
            isFavorite = !isFavorite;
            updateFavoriteIcon();
        }
    }

    /**
     * Null-guarded because the star is dropped outside Show mode. Picks the on or off design
     * drawable from isFavorite.
     */
    private void updateFavoriteIcon() {
        if (favoriteStarView != null) {
            favoriteStarView.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(isFavorite ? "favorite_cell_on" : "favorite_cell_off"));
        }
    }
}
