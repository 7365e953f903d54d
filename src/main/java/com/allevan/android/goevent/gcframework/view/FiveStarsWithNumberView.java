/*
 * Shows a star rating bar next to a vote-count label, both inflated from a layout into this
 * LinearLayout when it is constructed. Callers pass either a raw rating and voter count, or a
 * Rating model that feeds both setters. Each setter also makes its own child visible, so a child
 * keeps the visibility the layout gave it until its value is set.
 */
package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;

public class FiveStarsWithNumberView extends LinearLayout{

    private RatingBar ratingBar;
    private TextView numberVotes;

    public FiveStarsWithNumberView(Context context) {
        super(context);
        initViews();
    }
    public FiveStarsWithNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public FiveStarsWithNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root adds the children directly to it, and it must run
        // before the lookups below.
        inflate(getContext(), R.layout.five_stars_with_number_view, this);
        ratingBar = findViewById(R.id.rating_bar);
        numberVotes = findViewById(R.id.number_votes);

        // Make sure the text color of this piece of text is the same as the main text
        GOColorManager colorManager = GOColorManager.from(getContext());
        // Colors are looked up by key name, so the label follows the themed list cell text color,
        // including its pressed variant.
        numberVotes.setTextColor(colorManager.getColorStateList("list_cell_text", "list_cell_text_pressed", "list_cell_text_pressed"));
    }

    public void setRating(float rating) {
        ratingBar.setRating(rating);
        ratingBar.setVisibility(View.VISIBLE);
    }

    public void setRatingVoters(int numberOfVoters) {
        GOTextManager textManager = GOTextManager.from(getContext());
        // The count is passed twice, once to choose the plural form and once as the formatted
        // value, so 1 voter picks the singular form and shows 1.
        numberVotes.setText(textManager.getStringQuantity(51569, numberOfVoters, numberOfVoters));
        numberVotes.setVisibility(View.VISIBLE);
    }

    public void setRating(Rating rating) {
        // A null rating leaves both children and their visibility unchanged.
        if (rating != null) {
            setRating(rating.getRoundedAverage());
            setRatingVoters(rating.getVoterCount());
        }
    }
}
