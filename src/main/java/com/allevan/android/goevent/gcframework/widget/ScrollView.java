package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.ZoomControls;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCMathUtils;

/**
 * ScrollView represents a view that scroll its content.
 * <p/>
 * It can use a single background {@link android.graphics.drawable.Drawable}, drawn in the background of the view, and any number
 * of {@link android.view.View}children view, which can scroll or not with the background drawable.
 */
public class ScrollView extends ViewGroup {


    /**
     * All instances share this handler. It is bound to the looper of the thread that loads the
     * class, so hide timers and fling steps run there.
     */
    private static final Handler handler = new Handler();

    protected ZoomControls mZoomControls;

    /**
     * Drawable used as the background for the view.
     */
    private Drawable drawable;

    /**
     * Width of the drawable when its scale is 1.0
     */
    private int drawableWidth;

    /**
     * Height of the drawable when its scale is 1.0
     */
    private int drawableHeight;

    /**
     * Minimum allowed zoom scale. Default value is 0.1.
     */
    private float minZoomScale = 0.1f;

    /**
     * Maximum allowed zoom scale. Default value is 2.0.
     */
    private float maxZoomScale = 2f;

    /**
     * Current zoom scale. Default value is 1.0
     */
    private float zoomScale = 1f;


    /**
     * Current offset of the drawable, in scaled pixels.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Offset memorized when a touch gesture starts
     */
    private int touchStartOffsetX;
    private int touchStartOffsetY;

    /**
     * Indicate if zoom always has to be hidden
     */
    private static boolean zoomControlsHidden = false;

    /**
     * The runnable hiding the zoom controls
     */
    private Runnable hideZoomControlsTask = new Runnable() {
        @Override
        public void run() {
            // The handler calls this 3000 ms after the last touch, or after inflation if there was
            // no touch.
            mZoomControls.hide();
        }
    };

    /**
     * Gesture detector, used to catch many touch events (drag, fling,...)
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new ScrollViewGestureListener(this));

    /**
     * The scroller used for the events
     */
    private final Scroller scroller;

    public ScrollView(Context context) {
        this(context, null);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The gesture listener built in the field initializer keeps only a reference to this view
        // and reads scroller later, so it doesn't matter that it exists before this assignment.
        scroller = new Scroller(context);

        // Inflate the view xml
        LayoutInflater.from(getContext()).inflate(R.layout.go_scroll_view, this);

        // obtain the styled attributes
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollableImageView);
        // Reads index 0 of the ScrollableImageView styleable. setDrawable also resets offset and
        // zoom.
        setDrawable(array.getDrawable(0));
        array.recycle();

        // A ViewGroup skips onDraw by default. Without this line the background drawable is never
        // drawn.
        setWillNotDraw(false);
    }

    /**
     * Set the listener for the gesture events
     */
    public void setGestureListener(ScrollViewGestureListener gestureListener) {
        // This replaces the detector built at construction. The listener given here moves
        // whichever ScrollView it holds.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Return minimum zoom scale
     */
    public float getMinimumZoomScale() {
        return minZoomScale;
    }

    /**
     * Set minimum zoom
     *
     * @param minimumZoomScale Value is constrained to be within [0.01, maximumZoomScale]
     */
    public void setMinimumZoomScale(float minimumZoomScale) {
        // Clamps to [0.01, maxZoomScale]. For example, 0.001 becomes 0.01, and 3 becomes 2 when
        // the maximum is 2. zoomScale itself is not re-clamped here; only the offsets are.
        if (minimumZoomScale < 0.01f) minimumZoomScale = 0.01f;
        if (minimumZoomScale > maxZoomScale) minimumZoomScale = maxZoomScale;

        // An unchanged value triggers no layout or redraw.
        if (minimumZoomScale != minZoomScale) {
            minZoomScale = minimumZoomScale;
            constrainOffset();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Return maximum zoom scale
     */
    public float getMaximumZoomScale() {
        return maxZoomScale;
    }

    /**
     * Set maximum zoom
     *
     * @param maximumZoomScale Value is constrained to be superior or equal than minZoomScale
     */
    public void setMaximumZoomScale(float maximumZoomScale) {
        // The maximum never drops below 0.01 or below the current minimum.
        if (maximumZoomScale < 0.01f) maximumZoomScale = 0.01f;
        if (maximumZoomScale < minZoomScale) maximumZoomScale = minZoomScale;

        if (maximumZoomScale != maxZoomScale) {
            maxZoomScale = maximumZoomScale;
            constrainOffset();
            requestLayout();
            invalidate();
        }
    }

    /**
     * Get current zoom scale
     */
    public float getZoomScale() {
        return zoomScale;
    }

    /**
     * Set current zoom scale
     *
     * @param zoomScale Value is constrained to be within [minZoomScale, maxZoomScale]
     */
    public void setZoomScale(float zoomScale) {
        if (zoomScale < minZoomScale) zoomScale = minZoomScale;
        if (zoomScale > maxZoomScale) zoomScale = maxZoomScale;

        if (zoomScale != this.zoomScale) {
            // The ratio of the new scale to the old one. Going from 1 to 2 gives 2.
            float dScale = zoomScale / this.zoomScale;

            // Must be assigned before setOffset, because the offset limits depend on the scaled
            // drawable size.
            this.zoomScale = zoomScale;

            // Keeps the content point under the view center fixed. With width 400, offsetX 100 and
            // zoom going from 1 to 2, the center point (100+200)=300 becomes 600, so offsetX =
            // 600-200 = 400 before constraining.
            setOffset((int) ((offsetX + getWidth() / 2f) * dScale - getWidth() / 2f), (int) ((offsetY + getHeight() / 2f) * dScale - getHeight() / 2f));

            requestLayout();
            invalidate();
        }
    }

    /**
     * Get the view's background drawable
     */
    public Drawable getDrawable() {
        return drawable;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Set the view's background drawable.
     */
    public void setDrawable(Drawable d) {
        // Setting the same drawable again keeps the current offset and zoom.
        if (d != drawable) {
            // Compute bounds of the new drawable
            if (d != null) {
                int width = d.getIntrinsicWidth();
                int height = d.getIntrinsicHeight();

                // A dimension of -1 means the drawable has no intrinsic size. In that case the
                // stored size and bounds are left unchanged.
                if (width != -1 && height != -1) {
                    drawableWidth = width;
                    drawableHeight = height;

                    d.setBounds(0, 0, drawableWidth, drawableHeight);
                }
            }

            // Set the new drawable
            drawable = d;

            // Reset the drawable's offset and scale
            offsetX = 0;
            offsetY = 0;
            zoomScale = 1;

            invalidate();
        }
    }

    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);

        // Keep the zoom controls on top
        if (mZoomControls != null && child != mZoomControls) mZoomControls.bringToFront();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mZoomControls = findViewById(R.id.zoom_controls);

        if(mZoomControls != null) {
            // The flag is static, so it applies to every ScrollView. It is read only here and in
            // onTouchEvent.
            if (zoomControlsHidden) {
                // If no longer using zoom controls, remove them
                mZoomControls.setVisibility(View.GONE);
            } else {

                // Use zoom controls callbacks to zoom in and out
                mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap zooms in or out by 0.2. setZoomScale clamps the result to [min,
                        // max] and recenters the view.
                        setZoomScale(zoomScale + 0.2f);
                    }
                });
                mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setZoomScale(zoomScale - 0.2f);
                    }
                });

                // Start timer to hide zoom controls
                handler.postDelayed(hideZoomControlsTask, 3000);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawable != null) {
            // Translating before scaling keeps offsets in scaled pixels. With offsetX 50 and zoom
            // 2, drawable pixel 100 is drawn at 100*2-50 = 150. Restoring the canvas keeps the
            // transform from leaking into later drawing.
            canvas.save();

            // Draw background drawable, with the correct offset and zoomScale
            canvas.translate(-offsetX, -offsetY);
            canvas.scale(zoomScale, zoomScale);
            drawable.draw(canvas);

            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch restarts the 3000 ms hide timer and shows the controls, so they stay visible
        // until 3 s after the last touch.
        if(!zoomControlsHidden && mZoomControls != null) {
            // Restart the timer hiding the zoom controls, and show them
            handler.removeCallbacks(hideZoomControlsTask);
            handler.postDelayed(hideZoomControlsTask, 3000);
            if (mZoomControls.getVisibility() != VISIBLE) mZoomControls.show();
        }

        // onDown always returns true, so the detector keeps receiving the rest of each gesture.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        // Measure all child views first, so they know their own size
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int contentWidth = 0;
        int contentHeight = 0;

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v.getVisibility() == GONE) continue; // If this view's visibility is GONE, do not consider its width and height

            // Get child view border (corresponding to its right and bottom) with respect to the ScrollView
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // x and y count for every mode, including MODE_VIEW, and zoom is not applied. The
            // content size is therefore the unscaled extent of the children.
            int childWidth = lp.x + v.getMeasuredWidth();
            int childHeight = lp.y + v.getMeasuredHeight();

            // To compute the final dimension of the ScrollView, get the biggest height and width from all the children
            contentWidth = Math.max(contentWidth, childWidth);
            contentHeight = Math.max(contentHeight, childHeight);
        }

        // Add padding
        contentWidth += getPaddingLeft() + getPaddingRight();
        contentHeight += getPaddingTop() + getPaddingBottom();

        // Make sure the dimension is not smaller than min suggested values
        contentWidth = Math.max(contentWidth, getSuggestedMinimumWidth());
        contentHeight = Math.max(contentHeight, getSuggestedMinimumHeight());

        // Resolve measures - i.e. reduce them if needed to fit the available space - from content width and height
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keep the image covering the whole ScrollView
        if (drawable != null && drawableWidth > 0 && drawableHeight > 0) {
            // The smallest zoom at which the drawable still covers both dimensions. A 1000x500
            // view over a 2000x2000 drawable gives max(0.25, 0.5) = 0.5.
            float minZoomFactor = Math.max((float) h / (float) drawableHeight, (float) w / (float) drawableWidth);

            setMinimumZoomScale(minZoomFactor);

            // setZoomScale does nothing when the value is unchanged. Passing through 10, which is
            // clamped to the maximum, makes the second call re-clamp the old zoom to the new
            // minimum and recompute the offsets. If the zoom already equals the maximum, both
            // calls do nothing.
            float tmpZoom = zoomScale;
            setZoomScale(10f);
            setZoomScale(tmpZoom);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Layout each view based on their behavior and the offset
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);

            if (v.getVisibility() == GONE) continue; // Do not process children who has GONE visibility

            // Layout the child view appropriately
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // An unknown mode is laid out like MODE_VIEW.
            switch (lp.mode) {
                case LayoutParams.MODE_SCROLL:
                    layoutScrollChild(v, left, top, right, bottom);
                    break;

                case LayoutParams.MODE_DRAG:
                    layoutDragChild(v, left, top, right, bottom);
                    break;

                case LayoutParams.MODE_VIEW:
                default:
                    layoutViewChild(v, left, top, right, bottom);
                    break;
            }
        }
    }

    private void layoutViewChild(View v, int left, int top, int right, int bottom) {
        // Normal layout behavior
        LayoutParams lp = (LayoutParams) v.getLayoutParams();

        int contentLeft = getPaddingLeft();
        int contentTop = getPaddingTop();
        int contentRight = (right - left) - getPaddingRight();
        int contentBottom = (bottom - top) - getPaddingBottom();

        int vwidth = v.getMeasuredWidth();
        int vheight = v.getMeasuredHeight();

        // Find view position based on the gravity property
        int x = contentLeft;
        int y = contentTop;
        int gravity = lp.gravity;

        // Gravity 0 or -1 (the default for params built in code) skips positioning, leaving the
        // child at the top-left padding corner with no margins.
        if (gravity > 0) {
            final int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (hg) {
                case Gravity.CENTER_HORIZONTAL:
                    // Centered in the padded area, then shifted right by the left margin and left
                    // by the right margin.
                    x = contentLeft + (contentRight - contentLeft - vwidth) / 2;
                    x += lp.leftMargin;
                    x -= lp.rightMargin;
                    break;

                case Gravity.RIGHT:
                    // Only the right margin applies; the left margin is ignored.
                    x = contentRight - vwidth - lp.rightMargin;
                    break;

                case Gravity.LEFT:
                default:
                    x += lp.leftMargin;
                    break;
            }

            switch (vg) {
                case Gravity.CENTER_VERTICAL:
                    y = contentTop + (contentBottom - contentTop - vheight) / 2;
                    y += lp.topMargin;
                    y -= lp.bottomMargin;
                    break;

                case Gravity.BOTTOM:
                    y = contentBottom - vheight - lp.bottomMargin;
                    break;

                case Gravity.TOP:
                default:
                    y += lp.topMargin;
                    break;
            }
        }

        // Layout the child
        v.layout(x, y, x + vwidth, y + vheight);
    }

    /**
     * lp.x and lp.y are drawable coordinates at zoom 1, so the child follows the drawable while
     * its own size is not scaled. With lp.x 300, zoom 2 and offsetX 100, x = 500. Gravity
     * picks which point of the child sits on that anchor. Adding 0.5 before the cast rounds
     * positive positions to nearest, but the cast truncates toward zero, so -12.6 becomes -12.
     */
    private void layoutScrollChild(View v, int left, int top, int right, int bottom) {
        // ScrollView behavior
        LayoutParams lp = (LayoutParams) v.getLayoutParams();

        // The position is compute using the dimensions of the ScrollView
        float x = -offsetX + lp.x * zoomScale;
        float y = -offsetY + lp.y * zoomScale;
        int gravity = lp.gravity;

        if (gravity > 0) {
            final int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (hg) {
                case Gravity.CENTER_HORIZONTAL:
                    x -= v.getMeasuredWidth() / 2.f;
                    break;

                case Gravity.RIGHT:
                    x -= v.getMeasuredWidth();
                    break;

                case Gravity.LEFT:
                default:
                    break;
            }

            switch (vg) {
                case Gravity.CENTER_VERTICAL:
                    y -= v.getMeasuredHeight() / 2.f;
                    break;

                case Gravity.BOTTOM:
                    y -= v.getMeasuredHeight();
                    break;

                case Gravity.TOP:
                default:
                    break;
            }
        }

        // Layout the child
        v.layout((int) (x + 0.5f), (int) (y + 0.5f), (int) (x + v.getMeasuredWidth() + 0.5f), (int) (y + v.getMeasuredHeight() + 0.5f));
    }

    /**
     * Positioned at lp.x/lp.y. Offset, zoom, padding and margins are all ignored, so
     * the child stays fixed while the drawable scrolls.
     */
    private void layoutDragChild(View v, int left, int top, int right, int bottom) {
        // Fixed position behavior
        LayoutParams lp = (LayoutParams) v.getLayoutParams();

        float x = lp.x;
        float y = lp.y;
        int gravity = lp.gravity;

        if (gravity > 0) {
            final int hg = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            final int vg = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (hg) {
                case Gravity.CENTER_HORIZONTAL:
                    x -= v.getMeasuredWidth() / 2.f;
                    break;

                case Gravity.RIGHT:
                    x -= v.getMeasuredWidth();
                    break;

                case Gravity.LEFT:
                default:
                    break;
            }

            switch (vg) {
                case Gravity.CENTER_VERTICAL:
                    y -= v.getMeasuredHeight() / 2.f;
                    break;

                case Gravity.BOTTOM:
                    y -= v.getMeasuredHeight();
                    break;

                case Gravity.TOP:
                default:
                    break;
            }
        }

        // Layout the child
        v.layout((int) (x + 0.5f), (int) (y + 0.5f), (int) (x + v.getMeasuredWidth() + 0.5f), (int) (y + v.getMeasuredHeight() + 0.5f));
    }


    /**
     * Set the view offset. The offsets may be constrained.
     */
    protected void setOffset(int offsetX, int offsetY) {
        // Stored as given, then clamped to [0, max].
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        constrainOffset();
    }

    /**
     * Constrain the offset to be within the bounds of the ScrollView
     */
    private void constrainOffset() {
        // The maximum is the scaled drawable size minus the view size. An 800px drawable at zoom
        // 1.5 in a 1000px view gives 1200-1000 = 200.
        offsetX = GCMathUtils.constrain(offsetX, 0, getMaxOffsetX());
        offsetY = GCMathUtils.constrain(offsetY, 0, getMaxOffsetY());
    }

    public int getScaledDrawableWidth() {
        // Truncates the result, so 333 at zoom 1.5 gives 499.
        return (int) (drawableWidth * zoomScale);
    }

    public int getScaledDrawableHeight() {
        return (int) (drawableHeight * zoomScale);
    }

    /**
     * Return maximum view width offset
     */
    private int getMaxOffsetX() {
        return getScaledDrawableWidth() - getWidth();
    }

    /**
     * Return maximum view height offset
     */
    private int getMaxOffsetY() {
        return getScaledDrawableHeight() - getHeight();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Besides margins, each child carries x, y, gravity and a mode that picks one of the three
     * layout rules in onLayout.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        /**
         * To specify the view's gravity
         */
        public static final int LEFT = Gravity.LEFT;

        public static final int RIGHT = Gravity.RIGHT;

        public static final int TOP = Gravity.TOP;

        public static final int BOTTOM = Gravity.BOTTOM;

        public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;

        public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;

        public static final int CENTER = Gravity.CENTER;

        public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;

        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;


        /**
         * To specify the scroll's behavior
         */
        public static final int MODE_VIEW = 1; // View behavior: view is laid out inside the padding, using gravity and margins

        public static final int MODE_SCROLL = 2; // ScrollView behavior: view moves as background (ignoring margins, but taking into account the current zoom scale)

        public static final int MODE_DRAG = 3; // Fixed behavior: view stays at its x and y position (ignoring margins, offset and zoom)


        /**
         * Relative position in pixels (if MODE_VIEW if specified, their characteristics are ignored)
         */
        public int x;

        public int y;

        /**
         * Gravity. Control where the view is located. By default from XML: top, left.
         */
        public int gravity = -1;

        /**
         * Mode. Control the behavior of the view. By default: view (stays at the same physical position, w/ respect to the top left corner indicated by the gravity property)
         */
        public int mode = MODE_VIEW;

        public LayoutParams(int width, int height) {
            // Gravity -1 skips all gravity handling in layout.
            this(width, height, 0, 0, -1, MODE_VIEW);
        }

        public LayoutParams(int width, int height, int x, int y, int gravity) {
            this(width, height, x, y, gravity, MODE_VIEW);
        }

        public LayoutParams(int width, int height, int x, int y, int gravity, int mode) {
            super(width, height);

            this.x = x;
            this.y = y;
            this.gravity = gravity;
            this.mode = mode;
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrollView_Layout);

            // Styleable indices: 2 is x, 3 is y, 0 is gravity and 1 is mode. XML defaults gravity
            // to TOP_LEFT, while params built in code default to -1.
            x = array.getDimensionPixelOffset(2, 0);
            y = array.getDimensionPixelOffset(3, 0);
            gravity = array.getInteger(0, TOP_LEFT);
            mode = array.getInteger(1, MODE_VIEW);

            array.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Only the base fields are copied; x and y are 0, gravity is -1 and mode is MODE_VIEW.
            super(source);
        }

        public LayoutParams(LayoutParams source) {
            super(source);

            x = source.x;
            y = source.y;
            gravity = source.gravity;
            mode = source.mode;
        }
    }

    static class SavedState extends BaseSavedState {

        /**
         * Only the zoom scale is persisted; the offsets are not.
         */
        float zoomScale;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            zoomScale = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(zoomScale);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }

        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.zoomScale = zoomScale;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // This assumes the state came from onSaveInstanceState.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // The saved zoom is clamped to the current limits, and the view recenters if the zoom
        // changes.
        setZoomScale(ss.zoomScale);
    }

    /**
     * Reads and writes the ScrollView's private fields directly, so it must be given the view it
     * drives.
     */
    public static class ScrollViewGestureListener implements GestureDetector.OnGestureListener {

        private ScrollView scrollView;

        public ScrollViewGestureListener(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        /**
         * Stops any running fling so the new drag starts where the motion stopped. Returning true
         * is what makes GestureDetector deliver the later scroll and fling callbacks.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            // Stop the scroller if still running
            scrollView.scroller.forceFinished(true);

            // Save the current offset position
            scrollView.touchStartOffsetX = scrollView.offsetX;
            scrollView.touchStartOffsetY = scrollView.offsetY;

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        /**
         * Taps are consumed so the detector reports the event as handled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Consume single taps
            return true;
        }

        /**
         * The offset is computed from the total distance since the down event rather than from
         * distanceX/Y, so rounding doesn't accumulate. Starting at offset 100 with the finger
         * moving from x=500 to 420 gives 180.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Compute new offset
            int offsetX = scrollView.touchStartOffsetX + (int) (e1.getX() - e2.getX());
            int offsetY = scrollView.touchStartOffsetY + (int) (e1.getY() - e2.getY());

            scrollView.setOffset(offsetX, offsetY);

            // Refresh the display
            scrollView.requestLayout();
            // requestLayout is also needed, because MODE_SCROLL children take their position from
            // the offset in onLayout.
            scrollView.invalidate();

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * The fling starts from the same offset the last onScroll produced and is bounded to [0,
         * max] on each axis.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Start the fling from the current offset, within the offset bounds
            int offsetX = scrollView.touchStartOffsetX + (int) (e1.getX() - e2.getX());
            int offsetY = scrollView.touchStartOffsetY + (int) (e1.getY() - e2.getY());

            // Velocities are negated because the finger moving right lowers the offset.
            scrollView.scroller.fling(offsetX, offsetY, (int) -velocityX, (int) -velocityY, 0, scrollView.getMaxOffsetX(), 0, scrollView.getMaxOffsetY());

            // Process the Runnable to continue scroller's events
            handler.post(flingRunnable);

            return true;
        }

        /**
         * One runnable per listener. It re-posts itself until the scroller finishes or onDown
         * force-finishes it.
         */
        private final Runnable flingRunnable = new Runnable() {
            @Override
            public void run() {
                Scroller scroller = scrollView.scroller;

                if (scroller.computeScrollOffset()) {
                    // Compute new offset
                    scrollView.setOffset(scroller.getCurrX(), scroller.getCurrY());

                    // Post again until the fling has finished
                    handler.removeCallbacks(flingRunnable);
                    // The pending copy is removed before posting, so at most one is ever queued.
                    handler.post(flingRunnable);

                    // Refresh the display
                    scrollView.requestLayout();
                    scrollView.invalidate();
                }
            }
        };
    }

}
