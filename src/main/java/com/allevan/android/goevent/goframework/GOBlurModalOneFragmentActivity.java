/*
 * Shows a single fragment as a full-screen modal over a blurred backdrop. onCreate hides the
 * action bar, wires up a close button, blurs the frame view and attaches a fling detector so a
 * downward swipe also closes the screen. The activity turns off the shared fast background drawing
 * and supplies its own layout through getBaseContentIdResId.
 */
package com.allevan.android.goevent.goframework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class GOBlurModalOneFragmentActivity extends GOOneFragmentActivity {

    private GestureDetector gestureDetector;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, because the findViewById calls below expect the close and
        // frame views to exist by then.
        super.onCreate(savedInstanceState);

        if(getActionBar() != null){
            getActionBar().hide();
        }

        ImageView close = findViewById(R.id.close);
        close.setImageDrawable(GOImageManager
                .from(this)
                .getDesignAutocoloredDrawable(
                        "modaldialog_button_close"));
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        close.setContentDescription(GOTextManager.from(this).getString(105));
        // Feeds touches to the fling detector and returns false, so the click listener still
        // receives them. gestureDetector is assigned at the end of onCreate, before any touch can
        // arrive.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });

        // A black window sits behind the blurred frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        GCBlurEffectUtils.executeBlurAsyncTask(findViewById(R.id.frame));

        gestureDetector = new GestureDetector(this, new FlingDismissListener());
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        // Returning false stops GOActivityHandler from replacing the black window with the general
        // background colour.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getBaseContentIdResId() {
        return R.layout.go_modal_blurred_base_fragment;
    }

    private class FlingDismissListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            // Closes only on a mostly vertical downward fling: the vertical velocity must be
            // positive and larger in magnitude than the horizontal one. For example, v=300 and
            // v2=900 closes the screen; v=900 and v2=300, or v2=-900, does not.
            if(Math.abs(v2) > Math.abs(v) &&  v2 > 0){
                finish();
            }
            return super.onFling(motionEvent, motionEvent2, v, v2);
        }

    }
}
