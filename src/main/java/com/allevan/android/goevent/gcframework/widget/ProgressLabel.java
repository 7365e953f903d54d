/*
 * Shows a text label beside a progress bar in a horizontal row built from an inflated layout. The
 * constructors inflate the children, and onFinishInflate then finds them and sets the text color;
 * the setters and getters rely on that lookup having run.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class ProgressLabel extends LinearLayout {

    private boolean inflating;
    private TextView textView;
    private ProgressBar progressBar;

    public ProgressLabel(Context context) {
        this(context, null);
        // No XML parent inflates this instance, so onFinishInflate is called here to run the
        // lookups.
        onFinishInflate();
    }

    public ProgressLabel(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        // While this flag is set, onFinishInflate skips the child lookups if it is called during
        // inflation of the layout into this view.
        inflating = true;
        LayoutInflater.from(context).inflate(R.layout.progress_label, this);
        inflating = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!inflating) {
            textView = findViewById(R.id.pl_progress_label);
            textView.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
            progressBar = findViewById(R.id.pl_progress_bar);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextAppearance(int appearance) {
        textView.setTextAppearance(getContext(), appearance);
    }

    public TextView getTextView() {
        return textView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
