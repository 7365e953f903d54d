package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;

import java.util.LinkedList;
import java.util.List;

/**
 * View that displays the source artist names and the compared artist names in 4 alternating rows each,
 * sliding them in with an animation. The LinearLayout is used to create the rows and to give the textviews
 * the same height.
 */
public class NamesAnimatedView extends LinearLayout {

    /**
     * The even slots hold source-name rows and the odd slots hold compared-name rows. That gives 4
     * rows each, interleaved top to bottom.
     */
    private String[] names = new String[8];
    private TextView[] nameViews = new TextView[8];
    //Boolean used to preserve the animation at screen orientation changes
    private boolean sourceAnimStarted = false, comparedAnimStarted = false;

    public NamesAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        initViews();
    }

    public NamesAnimatedView(Context context) {
        this(context, null);
    }

    private void initViews(){
        //Initialize the 8 TextViews, 4 for the compared artists, 4 for the source artists
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < 8; i++) {
            TextView nameView;
            // Even indices are source rows and odd indices are compared rows. This matches the
            // startViewIndex values 0 and 1 used by the setters, so startViewIndex 0
            // (setSourceNames) fills the even, source-styled views.
            if (i % 2 == 0) {
                nameView = (TextView)inflater.inflate(R.layout.music_recommender_source_name, this, false);
                nameView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
            }
            else {
                nameView = (TextView)inflater.inflate(R.layout.music_recommender_compared_name, this, false);
                nameView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
            }
            //Hide the text views until the animation starts
            nameView.setVisibility(INVISIBLE);
            nameViews[i] = nameView;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nameView.getLayoutParams();
            //Set the equal weight so that all the TextViews have the same height
            params.weight = 1;
            this.addView(nameView);
        }
    }

    public void setComparedNames(List<String> names) {
        arrangeNames(1, names);
        comparedAnimStarted = true;
    }

    public void setSourceNames(List<String> names) {
        arrangeNames(0, names);
        sourceAnimStarted = true;
    }

    /**
     * This method divides the list of names into 4 rows, taking care not to display more text than the available
     * width for the view (so no single name is partially cropped)
     * @param startViewIndex 0 for the source names, 1 for the compared names
     * @param names the list of names from which the rows are built
     */
    private void arrangeNames(int startViewIndex, List<String> names) {
        // Empty or null input leaves the rows untouched, and no animation is scheduled. The
        // started flag is still set by the caller.
        if (names == null || names.isEmpty()) {
            return;
        }

        LinkedList<String> viewNames = new LinkedList<>(names);
        TextPaint textPaint = nameViews[startViewIndex].getPaint();
        float blankSpaceWidth = textPaint.measureText("          "); //10 spaces measured as width
        // The width is read from the laid-out view. If this is called before layout, it is 0, so
        // no second name ever fits and each row holds one name.
        float maxTextWidth = nameViews[0].getWidth();

        //Try to fit the names into 4 rows, each representing a textview
        StringBuilder[] textViewContents = new StringBuilder[4];
        for (int i = 0; i < 4; i++) {
            textViewContents[i] = new StringBuilder();
        }

        float[] textWidths = new float[4];
        boolean moreThanFourRows;
        do {
            moreThanFourRows = false;
            for (int i = 0; i < 4; i++) {
                if (viewNames.isEmpty()){
                    break;
                }
                // Names are dealt round-robin: each pass gives every row at most one more name.
                // The first name of a row is always accepted, even if it is wider than the view.
                if (textViewContents[i].length() == 0) {
                    //Row empty so just add the name
                    String st = viewNames.removeFirst().toUpperCase(GOLocaleManager.from(getContext()).getLocale());
                    textViewContents[i].append(st);
                    textWidths[i] = textPaint.measureText(st);
                }
                else {
                    //Row already contains names, so adding the new name only if it fits the available space
                    String st = viewNames.getFirst().toUpperCase(GOLocaleManager.from(getContext()).getLocale());
                    float newTextWidth = textPaint.measureText(st);
                    // A row takes the next name only if the name plus the ten-space separator fits
                    // strictly within the width. Otherwise, the next row gets a chance at the same
                    // name.
                    if (textWidths[i] + newTextWidth + blankSpaceWidth < maxTextWidth) {
                        viewNames.removeFirst();
                        textViewContents[i].append("          ").append(st);
                        textWidths[i] += textPaint.measureText(st) + blankSpaceWidth;
                    }
                    else {
                        // Rejected names stay at the head of the queue. The loop ends on the first
                        // pass where no row accepts anything, and any remaining names are dropped.
                        continue;
                    }
                }
                //The flag is updated so we try to insert more names in the Textviews if there's still space left
                moreThanFourRows = true;
            }
        }
        while (moreThanFourRows);

        //Store the text of every row, then animate the textviews
        for (int i = startViewIndex; i < 8; i = i + 2) {
            // Row k goes to view startViewIndex + 2k. For startViewIndex 1, rows 0 to 3 fill views
            // 1, 3, 5 and 7.
            this.names[i] = textViewContents[(i  - startViewIndex) / 2].toString();
        }
        animateNames(startViewIndex);
    }

    /**
     * For each textview, schedule the animation using the Runnable method with a slight, random delay
     * @param startViewIndex either 0 or 1, it is used to determine which textview will be animated
     */
    private void animateNames(final int startViewIndex) {
        for (int i = startViewIndex; i < 8; i = i + 2) {
            final int index = i;

            Runnable animationRunnable = new Runnable() {
                final int viewIndex = index;

                @Override
                public void run() {
                    TextView nameView = nameViews[viewIndex];
                    nameView.setVisibility(VISIBLE);
                    nameView.setText(names[viewIndex]);
                    nameView.setGravity((startViewIndex == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), startViewIndex == 0 ? R.anim.pass_right_to_left : R.anim.pass_left_to_right);
                    nameView.startAnimation(animation);
                }
            };

            //Post a Runnable that will be executed with a delay in ms
            long delay = Math.round(Math.floor(Math.random() * 10)) * 200L + 500L;
            this.postDelayed(animationRunnable, delay);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is discarded, and only this Bundle is saved. onRestoreInstanceState
        // relies on getting that Bundle back.
        super.onSaveInstanceState();
        final Bundle bundle = new Bundle();
        bundle.putStringArray("linseText", names);
        bundle.putBoolean("sourceAnimStarted", sourceAnimStarted);
        bundle.putBoolean("comparedAnimStarted", comparedAnimStarted);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // EMPTY_STATE is passed because View requires a BaseSavedState here, and the real state is
        // the Bundle.
        super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
        Bundle b = (Bundle)state;
        this.names = b.getStringArray("linseText");
        this.sourceAnimStarted = b.getBoolean("sourceAnimStarted");
        this.comparedAnimStarted = b.getBoolean("comparedAnimStarted");
        // Restoring replays the animations from the saved row texts instead of recomputing the
        // rows, since the width may not be known yet.
        resumeAnimations();
    }

    private void resumeAnimations() {
        if (sourceAnimStarted) {
            animateNames(0);
        }
        if (comparedAnimStarted) {
            animateNames(1);
        }
    }
}
