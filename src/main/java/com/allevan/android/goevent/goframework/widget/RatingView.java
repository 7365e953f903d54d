/*
 * Frame that shows an object's rating either as five stars with a number or as a status text, with
 * one of the two visible at a time. setRating asks GORatingManager for the object's rating state
 * and picks the text or star branch. Both branches go through private overloads that switch which
 * child is visible.
 */
package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.view.FiveStarsWithNumberView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

public class RatingView extends FrameLayout {
    FiveStarsWithNumberView fiveStarsView;
    TextView ratingStateView;

    public RatingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public RatingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RatingView(final Context context) {
        super(context);
        initViews();
    }

    /**
     * Every constructor inflates the layout into this frame, so both child views exist before any
     * setRating call.
     */
    private void initViews() {
        inflate(getContext(), R.layout.rating_view, this);
        fiveStarsView = findViewById(R.id.five_stars_with_number);
        ratingStateView = findViewById(R.id.rating_state);
        ratingStateView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
    }

    public void setRating(final int objectType, final int objectId) {
        final GORatingManager ratingManager = GORatingManager.from(getContext());
        final GORatingManager.RatingState ratingState = ratingManager.getRatingState(objectType, objectId);
        // The two states without a usable rating show a text from GOTextManager; only RATING
        // fetches the Rating and shows the stars.
        switch (ratingState) {
        case NO_RATING:
            setRating(GOTextManager.from(getContext()).getString(51567));
            break;
        case NOT_ENOUGH_RATING:
            setRating(GOTextManager.from(getContext()).getString(51568));
            break;
        case RATING:
            setRating(ratingManager.getRating(objectType, objectId));
            break;

        }
    }

    /**
     * Text branch: hides the stars and shows the status line.
     */
    private void setRating(final String text) {
        fiveStarsView.setVisibility(GONE);
        ratingStateView.setVisibility(VISIBLE);
        ratingStateView.setText(text);
    }

    /**
     * Star branch: hides the status line and passes the rating to the star view.
     */
    private void setRating(final Rating rating) {
        fiveStarsView.setVisibility(VISIBLE);
        ratingStateView.setVisibility(GONE);
        fiveStarsView.setRating(rating);
    }

}
