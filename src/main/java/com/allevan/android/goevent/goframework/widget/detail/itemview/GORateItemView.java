/*
 * Lets the user give a star rating to an object and submit it once. prepareItemView looks up the
 * separator, state text, rating bar and submit button and wires both listeners, so it must run
 * before setObject. setObject copies the stored rating into the bar and chooses the state text,
 * the lock and the button visibility from whether the item was already submitted. The change
 * listener writes each new rating back to the item, and the submit listener passes the rounded
 * rating to the rating manager and locks the row.
 */
package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem;

import greendroid.widget.item.Item;
import greendroid.widget.itemview.ItemView;

public class GORateItemView extends LinearLayout implements ItemView {



    /**
     * The currently bound item. Both listeners read or write it, so neither may fire before
     * setObject has run.
     */
    GORateItem rateItem;
    TextView    stateTextView;
    RatingBar   rateBar;
    Button      submitButton;

    public GORateItemView(Context context) {
        super(context);
    }

    public GORateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GORateItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void prepareItemView() {
        // separator
        findViewById(R.id.separator).setBackgroundColor(GOColorManager.from(getContext()).getColor("list_cell_separator"));

        stateTextView = findViewById(R.id.rate_state_text_view);
        rateBar       = findViewById(R.id.rate_bar);
        rateBar.setOnRatingBarChangeListener(ratingChangeListener);

        // submit button
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(submitClickListener);

        submitButton.setText(GOTextManager.from(getContext()).getString(51566));
        submitButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());

        GCViewUtils.setBackground(submitButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));

    }

    @Override
    public void setObject(Item object) {
        rateItem = (GORateItem)object;

        int rating = rateItem.getRatingValue();
        // setRating also fires ratingChangeListener, which writes the same value back into the
        // item and sets the button visibility. The visibility chosen below then overrides that.
        rateBar.setRating(rating);

        // Set the text
        // Submitted, or not rated yet
        int textKey = 51565;
        // textKey starts as the not-submitted text and switches to the submitted text when the
        // item reports a local submission.
        if (rateItem.isSubmittedLocally()) {
            textKey = 51564;

            // Lock the bar for a submitted rating.
            rateBar.setIsIndicator(true);
        } else {
            // A reused view may have been locked by a submitted item, so make it editable again.
            rateBar.setIsIndicator(false);
        }
        stateTextView.setText(GOTextManager.from(getContext()).getString(textKey));

        // button
        final int visibility;
        // The button shows only for an unsubmitted item whose rating differs from the no-rating
        // default. For example, a rating of 4 shows it when unsubmitted and hides it once
        // submitted.
        visibility = (rating == Rating.NO_RATING_DEFAULT_VALUE || rateItem.isSubmittedLocally()) ? View.GONE : View.VISIBLE;

        submitButton.setVisibility(visibility);

    }

    //  -------------------------------------------------------------------------------- //
    // Listeners


    private RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
        // Runs for user drags and for programmatic setRating alike, since fromUser is not checked.
        // Any rating above 0 shows the button, and the rounded value is stored, so 3.5 becomes 4.
        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            // update button
            if (rating > 0) {
                submitButton.setVisibility(View.VISIBLE);
            }
            else {
                submitButton.setVisibility(View.GONE);
            }

            rateItem.setRatingValue(Math.round(rating));
        }
    };


    /**
     * Submits the bar's rounded rating for the item's type and object id. It then locks the bar,
     * hides the button and shows the submitted text at once, without waiting for a new setObject.
     */
    private OnClickListener submitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Save in manager
            GORatingManager.from(getContext()).submitRating(
                    rateItem.getType(),
                    rateItem.getObjectId(),
                    Math.round(rateBar.getRating()));

            // disable all interaction
            rateBar.setIsIndicator(true);
            submitButton.setVisibility(View.GONE);
            stateTextView.setText(GOTextManager.from(getContext()).getString(51564));
        }
    };
}
