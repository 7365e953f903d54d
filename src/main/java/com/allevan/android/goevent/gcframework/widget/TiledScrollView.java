/*
 * Shows a large image cut into square tiles at several zoom levels, with drag, fling, pinch and
 * double-tap zoom, and places child views over it. A TiledViewListener supplies the tile size,
 * grid sizes, image sizes per level and the tile bitmaps. onDraw looks up each visible tile in an
 * LRU cache keyed "level/x/y", draws a placeholder or blank bitmap where a tile is missing, and
 * calls loadTiles. loadTiles runs one TileLoader at a time, which fetches tiles off the UI thread
 * and caches them on it. initialise must be called after setListener to build the placeholders,
 * clamp the zoom level and start the first load.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

public class TiledScrollView extends ViewGroup
{
	// Tiles parameters.
	private static String separator = "/";
    /**
     * Budget for the tile cache. sizeOf below counts pixels, not bytes, so this allows about 4
     * million pixels, e.g. 4194304 / (256 * 256) = 64 tiles of 256 pixels.
     */
    int cacheSize = 4 * 1024 * 1024;

    /**
     * Created when the class initializes, so it is bound to the looper of that thread; the fling
     * runnable is posted to it.
     */
    private static final Handler mainHandler = new Handler();
    /**
     * Reused by onDraw to build cache keys without a new builder per tile; TileLoader keeps its
     * own builders because its background loop runs on another thread.
     */
    private StringBuilder keyBuilder = new StringBuilder();
    /**
     * Pixel position of the viewport's top-left corner in the image scaled by zoomFactor at
     * zoomLevel; setters clamp it to 0..maxOffsetX / 0..maxOffsetY.
     */
    private int offsetX, offsetY;
    /**
     * Placeholder drawn for grid cells whose tile is not cached yet; blankTile, filled with the
     * background colour, is drawn for cells outside the grid.
     */
    private Bitmap tileBitmap;
    private Bitmap blankTile;
    /**
     * Destination rectangle reused by onDraw for every tile, so no Rect is allocated per frame.
     */
    private Rect tileRect;
	private TileLoader tileLoader;

	/**
	 * Cache for the tiles.
	 */
	private LruCache<String, Bitmap> tileCache = new LruCache<String, Bitmap>(this.cacheSize)
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			// The cache's maxSize is therefore in pixels: a 256x256 tile weighs 65536.
			return bitmapSize(key, value);
		}

		protected int bitmapSize(String key, Bitmap bitmap)
		{
			return bitmap.getHeight() * bitmap.getWidth();
		}
	};

	protected TiledViewListener mListener;

    private final Paint paint = new Paint();

    /**
     * Set when loadTiles is called while a loader is running; taskOver starts another pass if it
     * is set.
     */
    private boolean pendingReload = false;
    /**
     * Largest offsets that still keep the viewport inside the scaled image; 0 when the image is
     * smaller than the view on that axis.
     */
    private int maxOffsetY = 0, maxOffsetX = 0;

    /**
     * Fractional scale on top of zoomLevel; the total scale relative to level 1 is zoomFactor *
     * 2^(zoomLevel - 1), as computed in getZoomScale.
     */
    private float zoomFactor = 1.0f;
    /**
     * -1 means no level has been chosen yet; initialise then starts from the listener's minimum
     * level.
     */
    private int zoomLevel = -1;

	/**
	 * True if no listener is set.
	 */
    private boolean noListener = true;

    /**
     * View size from the previous onSizeChanged, or the size saved in the instance state after a
     * restore; onSizeChanged compares the offsets with half of it.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private Scroller scroller;

    public TiledScrollView(Context context)
    {
        this(context, null);
    }

    public TiledScrollView(Context context, AttributeSet attrs)
	{
        this(context, attrs, 0);
    }

    /**
     * setWillNotDraw(false) is required, because a ViewGroup otherwise skips onDraw and no tiles
     * would be painted.
     */
    public TiledScrollView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        setGestureListener(new TiledViewGestureListener(this));
        setBackgroundColor(Color.WHITE);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        initPaint();
        setWillNotDraw(false);
    }

	/**
	 * Clamp an unscaled map X coordinate to the map width.
	 * @param xPos The map X coordinate.
	 * @return The closest X coordinate on the map.
	 */
	public int getClosestXOnMap(int xPos)
	{
		// Dividing width * zoomFactor by getZoomScale cancels the factor and leaves width /
		// 2^(zoomLevel - 1). For example, width 2000 at level 3 gives 2000 / 4 = 500. Only the
		// upper bound is applied.
		return Math.min(xPos,
				(int)((mListener.getWidth(this.zoomLevel) * this.zoomFactor) / this.getZoomScale()));
	}

	/**
	 * Clamp an unscaled map Y coordinate to the map height.
	 * @param yPos The map Y coordinate.
	 * @return The closest Y coordinate on the map.
	 */
	public int getClosestYOnMap(int yPos)
	{
		return Math.min(yPos,
				(int)((mListener.getHeight(this.zoomLevel) * this.zoomFactor) / this.getZoomScale()));
	}

	/**
	 * Set the listener of the scrollview.
	 * @param listener The listener.
	 */
	public void setListener(TiledViewListener listener)
	{
		this.mListener = listener;
		// Cached so that other methods can branch on a boolean instead of testing the listener for
		// null.
		this.noListener = this.mListener == null;
	}

	TiledViewListener getListener()
	{
		return this.mListener;
	}

	/**
	 * Free the allocated resources.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		// Releases the cached tiles and both fallback bitmaps; onDraw skips drawing while either
		// bitmap is null, until onAttachedToWindow or initialise recreates them.
		this.tileCache.evictAll();

		if (this.tileBitmap != null)
		{
			this.tileBitmap.recycle();
			this.tileBitmap = null;
		}

		if (this.blankTile != null)
		{
			this.blankTile.recycle();
			this.blankTile = null;
		}

		super.onDetachedFromWindow();
	}

	/**
	 * Reallocate the allocated resources.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		// Recreates the two fallback bitmaps released on detach, taking the size from the listener
		// or from the default_tile drawable. The placeholder made here gets no pattern drawn into
		// it; only the blank tile is coloured.
		int tileSize = this.getTileSize();
		if (tileSize == 0)
			tileSize = GOImageManager.from(this.getContext()).getDesignDrawable("default_tile").getIntrinsicWidth();
		final int backColor = this.noListener ? Color.BLACK : this.mListener.getBackgroundColor();
		// RGB_565 uses two bytes per pixel and has no alpha, which is enough for opaque fallback
		// tiles.
		this.tileBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.RGB_565);
		this.blankTile = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.RGB_565);
		this.blankTile.eraseColor(backColor);

		super.onAttachedToWindow();
	}

    private void initPaint()
	{
        // Bitmap filtering smooths tiles that are stretched whenever zoomFactor is not 1.
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Scaled image size minus view size, floored at 0. For example, height 1000 with factor 1.2 in
     * an 800-pixel view gives 1200 - 800 = 400. The limits keep their old values when there is no
     * listener.
     */
    private void updateScrollLimits()
	{
        final float f = zoomFactor;
		if (!this.noListener)
		{
			maxOffsetY = (int) (mListener.getHeight(zoomLevel) * f - getHeight());
			if (maxOffsetY < 0) maxOffsetY = 0;

			maxOffsetX = (int) (mListener.getWidth(zoomLevel) * f - getWidth());
			if (maxOffsetX < 0) maxOffsetX = 0;
		}
    }

    /**
     * The order matters: the level is clamped before updateScrollLimits, which depends on it, and
     * the offsets are clamped to those limits before tiles are loaded.
     */
    public void initialise()
	{
		if (this.zoomLevel == -1)
			this.zoomLevel = this.noListener ? 1 : this.mListener.getMinZoomLevel();

		final int backColor = this.noListener ? Color.BLACK : this.mListener.getBackgroundColor();

		// The default_tile drawable is repeated in both directions and drawn into a tile-sized
		// bitmap, so a pattern smaller than a tile fills the whole placeholder.
		BitmapDrawable tile = (BitmapDrawable)GOImageManager.from(getContext()).getDesignDrawable("default_tile");
        tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

		int tileSize = getTileSize();
		if (tileSize == 0) tileSize = tile.getIntrinsicWidth();

        tile.setBounds(0, 0, tileSize, tileSize);
		tileRect = new Rect(0, 0, tileSize, tileSize);

		tileBitmap = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.RGB_565);
        final Canvas c = new Canvas(tileBitmap);
        tile.draw(c);

		blankTile = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.RGB_565);
		blankTile.eraseColor(backColor);

		this.setBackgroundColor(backColor);

        // Keeps a restored or previous level inside the listener's range before the limits are
        // computed from it.
        zoomLevel = clamp(zoomLevel, this.mListener.getMinZoomLevel(), this.mListener.getMaxZoomLevel());
        updateScrollLimits();
        offsetX = clamp(offsetX, 0, maxOffsetX);
        offsetY = clamp(offsetY, 0, maxOffsetY);

        // Cached tiles may belong to an earlier listener or tile size, so the cache is emptied
        // before loading.
        tileCache.evictAll();
        loadTiles();
        invalidate();
    }

	/**
	 * 0 without a listener; onAttachedToWindow and initialise then fall back to the drawable's
	 * width.
	 */
	private int getTileSize()
	{
		return this.noListener ? 0 : this.mListener.getTileSize();
	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh)
	{
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero sizes are ignored. If the offsets are at the origin, or equal half the previous
        // size, the image is fitted again. The second case is a restored state that was saved at
        // offset 0, because onRestoreInstanceState stores the viewport centre in the offsets.
        if (h > 0 && w > 0)
		{
            if (offsetX == 0 && offsetY == 0 || (offsetX == lastWidth / 2 && offsetY == lastHeight / 2))
			{
                fitToView(w, h);
            }
			else
			{
                updateScrollLimits();
                // After a restore the offsets hold the saved centre, so subtracting half the new
                // size turns it back into a top-left corner: a centre of 900 in a 600-wide view
                // gives 600.
                offsetX = clamp((offsetX - w / 2), 0, maxOffsetX);
                offsetY = clamp((offsetY - h / 2), 0, maxOffsetY);
                loadTiles();
            }
            lastWidth = w;
            lastHeight = h;
        }
    }


    /**
     * Moves up from the minimum level until the image covers the view on both axes or the maximum
     * level is reached. It steps back one level if the image then exceeds the view by more than a
     * third on both axes. It then picks a factor that fits one axis. Example: for a 600x800 view
     * with 500x400 at level 1 and 1000x800 at level 2, it stops at level 2, keeps it because 0.75
     * * 800 < 800, and uses factor 800 / 800 = 1.0.
     */
    private void fitToView(int w, int h)
	{
        int zoom = mListener.getMinZoomLevel();
        int remW = w - mListener.getWidth(zoom);
        int remH = h - mListener.getHeight(zoom);

        while ((remW > 0 || remH > 0) && zoom != mListener.getMaxZoomLevel())
		{
			zoom++;
			remW = w - mListener.getWidth(zoom);
			remH = h - mListener.getHeight(zoom);
		}

        if (mListener.getWidth(zoom) * 0.75 > w && mListener.getHeight(zoom) * 0.75 > h && zoom > mListener.getMinZoomLevel())
            zoom--;

        remW = w - mListener.getWidth(zoom);
        remH = h - mListener.getHeight(zoom);

        final float zf;
        // When the image overflows on both axes, each overflow fraction is divided by the view
        // size on that axis, and the comparison decides whether the width or the height is fitted.
        if (remW < 0 && remH < 0)
		{
            float a = (float) remH / mListener.getHeight(zoom);
            float b = (float) remW / mListener.getWidth(zoom);
            zf = b/w > a/h ? ((float) w) / mListener.getWidth(zoom) : ((float) h)/mListener.getHeight(zoom);
        }
		else
		{
            // If the image is narrower than the view, it is scaled to the view width; otherwise it
            // is scaled to the view height.
            zf = remW > 0 ? ((float) w) / mListener.getWidth(zoom) : ((float) h)/mListener.getHeight(zoom);
        }

        // Keeps the level at least 1 even if the listener's minimum is lower.
        zoomLevel = Math.max(1, zoom);

        offsetX = 0;
        offsetY = 0;
        zoomFactor = zf;

        // A scale of 1 leaves the zeroed offsets in place but applies zoomAt's factor limits and
        // level step, recomputes the scroll limits, requests layout and starts loading.
        zoomAt(1.0f, 0.0f, 0.0f);
    }

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int offX = this.offsetX;
		final int offY = this.offsetY;
		float zoom = this.zoomFactor;
		final int zoomLevel = this.zoomLevel;

		// Grid size at this level; positions at or past these counts get the blank tile and never
		// trigger a load.
		final int imgw = this.noListener ? 0 : this.mListener.getColumnNumber(zoomLevel);
		final int imgh = this.noListener ? 0 : this.mListener.getRowNumber(zoomLevel);

		final int tileSize = this.getTileSize();

		// Pixel shift and index of the first visible tile.
		int firstSquareDrawX = (int) (-offX % (tileSize * zoom));
		int firstSquareDrawY = (int) (-offY % (tileSize * zoom));
		int firstTileXDrawn = (int) (offX / (tileSize * zoom));
		int firstTileYDrawn = (int) (offY / (tileSize * zoom));
		int tileSquare = (int) (tileSize * zoom);

		// Range of visible tiles.
		int firstTileXLoaded = pixelXToTileX(offX, zoom, tileSize);
		int firstTileYLoaded = pixelYToTileY(offY, zoom, tileSize);

		// Index of the tile under the right edge; with width 1000 this is (700 + 1000) / 320 = 5.
		int lastHorizontalTile = pixelXToTileX(offX + getWidth(), zoom, tileSize);
		int lastVerticalTile = pixelYToTileY(offY + getHeight(), zoom, tileSize);
		boolean reload = false;

		// Tiles are visited from bottom-right to top-left, the same order TileLoader uses.
		for (int yLoad = lastVerticalTile; yLoad >= firstTileYLoaded; yLoad--)
		{
			for (int tileNumberX = lastHorizontalTile; tileNumberX >= firstTileXLoaded; tileNumberX--)
			{
				Bitmap bitmap = this.tileCache.get(computeKey(this.keyBuilder, zoomLevel, tileNumberX, yLoad));

				if (bitmap == null)
				{
					// A missing tile fills a full tileSquare cell. A cached tile instead uses its
					// own bitmap size times zoom, so a smaller edge tile is not stretched.
					int imgTop = ((yLoad - firstTileYDrawn) * (int) (tileSquare)) + firstSquareDrawY;
					tileRect.top = imgTop;
					tileRect.bottom = imgTop + tileSquare;

					int imgLeft = ((tileNumberX - firstTileXDrawn) * (int) (tileSquare)) + firstSquareDrawX;
					tileRect.left = imgLeft;
					tileRect.right = imgLeft + tileSquare;

					// A missing tile asks for a reload only if it lies inside the grid.
					if (imgw > tileNumberX && imgh > yLoad)
						reload = true;
				}
				else
				{
					int imgTop = ((yLoad - firstTileYDrawn) * (int) (tileSquare)) + firstSquareDrawY;
					tileRect.top = imgTop;
					tileRect.bottom = imgTop + (int) (bitmap.getHeight() * zoom);

					int imgLeft = ((tileNumberX - firstTileXDrawn) * (int) (tileSquare)) + firstSquareDrawX;
					tileRect.left = imgLeft;
					tileRect.right = imgLeft + (int) (bitmap.getWidth() * zoom);
				}

				if (this.blankTile != null && this.tileBitmap != null)
				{
					Bitmap drawBitmap;
					// A recycled cached bitmap is drawn like a missing one, but it sets no reload,
					// because only a null lookup does.
					if (bitmap == null || bitmap.isRecycled())
						drawBitmap = imgw > tileNumberX && imgh > yLoad ? this.tileBitmap : this.blankTile;
					else
						drawBitmap = bitmap;
					canvas.drawBitmap(drawBitmap, null, tileRect, paint);
				}
			}
		}

		// Each loader's invalidate leads back here, so loading repeats frame after frame while any
		// visible in-grid tile is still missing.
		if (reload)
			this.loadTiles();
	}

	private void loadTiles()
	{
		// Only one loader runs at a time; a request made while one is running is remembered in
		// pendingReload and replayed by taskOver.
		if (this.tileLoader == null)
		{
			this.pendingReload = false;

			final int offX = this.offsetX;
			final int offY = this.offsetY;
			float zoom = this.zoomFactor;
			final int zoomLevel = this.zoomLevel;

			// The last valid index is the count minus 1, and the range is capped to it, so the
			// loader never asks for tiles past the grid.
			final int imgw = this.noListener ? 0 : this.mListener.getColumnNumber(zoomLevel) - 1;
			final int imgh = this.noListener ? 0 : this.mListener.getRowNumber(zoomLevel) - 1;

			final int tileSize = this.getTileSize();

			final int firstTileXLoaded = Math.min(pixelXToTileX(offX, zoom, tileSize), imgw);
			final int firstTileYLoaded = Math.min(pixelYToTileY(offY, zoom, tileSize), imgh);
			final int lastHorizontalTile = Math.min(pixelXToTileX(offX + getWidth(), zoom, tileSize), imgw);
			final int lastVerticalTile = Math.min(pixelYToTileY(offY + getHeight(), zoom, tileSize), imgh);

			// The cache must hold every visible tile at once, or loading evicts tiles still on screen.
			final int needed = (lastHorizontalTile - firstTileXLoaded + 1) * (lastVerticalTile - firstTileYLoaded + 1) * tileSize * tileSize;
			// Example: 5x4 visible tiles of 256 need 20 * 65536 = 1310720 pixels, which is under
			// the default budget. This code only ever grows the cache.
			if (needed > this.tileCache.maxSize())
			{
				this.tileCache.resize(needed);
			}

			// The loader keeps the level and range taken now; tiles it returns are cached under
			// that level even if the zoom has changed meanwhile.
			this.tileLoader = new TileLoader(zoomLevel, firstTileXLoaded, lastHorizontalTile, firstTileYLoaded, lastVerticalTile, this);
			this.tileLoader.execute();
		}
		else
		{
			this.pendingReload = true;
		}
	}

    public int getOffsetX()
	{
        return offsetX;
    }

    public int getOffsetY()
	{
        return offsetY;
    }

    public float getZoomScale()
	{
        // Level 3 with factor 1.2 gives 1.2 * 2^2 = 4.8. Without a listener only the factor is
        // returned.
        return this.noListener ? zoomFactor : (float) (zoomFactor * (Math.pow(2.0, this.zoomLevel - 1)));
    }

    public float getMaxZoomScale()
	{
        // For example, a maximum level of 4 gives 2^3 = 8; the result is 0 without a listener.
        return this.noListener ? 0 : (float) (Math.pow(2.0, this.mListener.getMaxZoomLevel() - 1));
    }

    public float getMinZoomScale()
	{
        return this.noListener ? 0 : (float) (Math.pow(2.0, this.mListener.getMinZoomLevel() - 1));
    }

    /**
     * Multiplies the factor by scale, which is relative to the current zoom. At the maximum level
     * the factor is capped at 1.5, and at the minimum level it is held at 1.0 or above. In either
     * case scale is recomputed from the old factor, so the offsets move only by the ratio actually
     * applied. Example: level 2, factor 1.4 and scale 1.3 give 1.82, which becomes 0.91 at level
     * 3.
     */
    private synchronized void zoomAt(float scale, float centerX, float centerY)
	{
			float dzf = zoomFactor;
		zoomFactor *= scale;

		if (zoomLevel == mListener.getMaxZoomLevel() && zoomFactor >= 1.5f)
		{
			zoomFactor = 1.5f;
			scale = zoomFactor / dzf;
		}

		if (zoomLevel == mListener.getMinZoomLevel() && zoomFactor <= 1.0f)
		{
			zoomFactor = 1.0f;
			scale = zoomFactor / dzf;
		}

        // A single step per call: halving or doubling the factor while changing the level by one
        // keeps the total scale the same.
        if (zoomFactor < 0.75)
		{
            zoomFactor *= 2;
            zoomLevel--;
        }
		else if (zoomFactor > 1.5f)
		{
            zoomFactor /= 2;
            zoomLevel++;
        }

        updateScrollLimits();

        // Keeps the image point under the focus fixed on screen. Example: offsetX 100, centerX 300
        // and scale 1.3 give (400 * 1.3) - 300 = 220.
        offsetX = clamp(((int) ((offsetX + centerX) * scale - centerX)), 0, maxOffsetX);
        offsetY = clamp(((int) ((offsetY + centerY) * scale - centerY)), 0, maxOffsetY);

        invalidate();
        // Children in MODE_SCROLL depend on getZoomScale and the offsets, so they must be laid out
        // again.
        requestLayout();
        loadTiles();
    }

    public void zoomIn()
	{
        zoomAt(1.3f, getWidth()/2, getHeight()/2);
    }

    public void zoomOut()
	{
        zoomAt(0.7f, getWidth()/2, getHeight()/2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
	{
        // The scale detector sees every event. While a pinch is in progress the gesture detector
        // is skipped, so the pinch does not also scroll or double-tap.
        if (scaleDetector != null)
		{
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) return super.onTouchEvent(event);
        }

        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public boolean isScaling()
	{
        return scaleDetector.isInProgress();
    }

    public void doScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
        // GestureDetector reports distance as previous minus current position, so dragging left
        // gives a positive distance and moves the viewport right.
        offsetY = clamp((int)(offsetY + distanceY), 0, maxOffsetY);
        offsetX = clamp((int)(offsetX + distanceX), 0, maxOffsetX);
        loadTiles();
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }


    /**
     * Public and static so that callers can subclass it and install it with setGestureListener; it
     * holds the view whose state it changes.
     */
    public static class TiledViewGestureListener extends GestureDetector.SimpleOnGestureListener
	{
        private TiledScrollView view;

        public TiledViewGestureListener(TiledScrollView view)
		{
            super();
            this.view = view;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
		{
            view.zoomIn();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY)
		{
            view.doScroll(e1, e2, distanceX, distanceY);
            // Relays out MODE_SCROLL children so that they follow the image.
            view.requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
            Scroller scroller = view.scroller;
            // The velocity is negated because the offsets move opposite to the finger, and it is
            // divided by 1.5 to damp the fling. The bounds are the scroll limits, so the fling
            // stops at the image edges.
            scroller.fling(view.offsetX, view.offsetY, (int)(-velocityX / 1.5f), (int)(-velocityY / 1.5f), 0, view.maxOffsetX, 0, view.maxOffsetY);
            mainHandler.post(flingRunnable);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e)
		{
            // Removing the pending runnable stops an ongoing fling as soon as a new touch begins.
            mainHandler.removeCallbacks(flingRunnable);
            return true;
        }

        /**
         * Each run advances the scroller, applies its position, redraws, loads tiles and posts
         * itself again, until computeScrollOffset returns false. Removing the callback before
         * posting ensures that only one copy is queued.
         */
        private final Runnable flingRunnable = new Runnable() {
            @Override
            public void run()
			{
                Scroller scroller = view.scroller;
                if (scroller.computeScrollOffset())
				{
                    view.offsetX = scroller.getCurrX();
                    view.offsetY = scroller.getCurrY();
                    view.postInvalidate();
                    view.requestLayout();

                    view.loadTiles();
                    mainHandler.removeCallbacks(this);
                    mainHandler.post(this);
                }
            }
        };
    }

    protected void setOffset(int offsetX, int offsetY)
	{
        this.offsetX = clamp(offsetX, 0, maxOffsetX);
        this.offsetY = clamp(offsetY, 0, maxOffsetY);
        loadTiles();
        invalidate();
    }

    /**
     * Stores the zoom, the viewport centre (offset plus half the size) and the view size. The
     * Parcel constructor must read the fields in the same order as writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState
	{
        float zoom;
        int zoomLevel;
        int centerX;
        int centerY;
        int viewWidth;
        int viewHeight;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in)
		{
            super(in);
            zoom = in.readFloat();
            zoomLevel = in.readInt();
            centerX = in.readInt();
            centerY = in.readInt();
            viewWidth = in.readInt();
            viewHeight = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags)
		{
            super.writeToParcel(out, flags);
            out.writeFloat(zoom);
            out.writeInt(zoomLevel);
            out.writeInt(centerX);
            out.writeInt(centerY);
            out.writeInt(viewWidth);
            out.writeInt(viewHeight);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in)
			{
                return new SavedState(in);
            }

            public SavedState[] newArray(int size)
			{
                return new SavedState[size];
            }
        };
    }


    @Override
    public Parcelable onSaveInstanceState()
	{
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.zoom = zoomFactor;
        ss.zoomLevel = zoomLevel;
        ss.centerX = offsetX + getWidth()/2;
        ss.centerY = offsetY + getHeight()/2;
        ss.viewWidth = getWidth();
        ss.viewHeight = getHeight();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
	{
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        zoomFactor = ss.zoom;
        zoomLevel = ss.zoomLevel;
        // The offsets hold the centre until onSizeChanged subtracts half the new size, or refits
        // when the centre equals half the saved size.
        offsetX = ss.centerX;
        offsetY = ss.centerY;
        lastWidth = ss.viewWidth;
        lastHeight = ss.viewHeight;
    }

    public void setGestureListener(TiledViewGestureListener gestureListener)
	{
        this.gestureDetector = new GestureDetector(getContext(), gestureListener);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
        // The measured size reaches the farthest right and bottom edge of the visible children,
        // using lp.x/lp.y plus their measured size, then adds padding and respects the suggested
        // minimum. With no children only padding remains, and the measure spec decides.
        final int count = getChildCount();
        int maxWidth = 0;
        int maxHeight = 0;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < count; i++)
		{
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
			{
                LayoutParams lp = (LayoutParams)child.getLayoutParams();
                final int childRight = lp.x + child.getMeasuredWidth();
                final int childBottom = lp.y + child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(Math.max(maxWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
        final int count = getChildCount();
        for (int i = 0; i < count; i++)
		{
            View child = getChildAt(i);
            if (child.getVisibility() != GONE)
			{
                LayoutParams lp = (LayoutParams)child.getLayoutParams();

                // MODE_VIEW and any unknown mode are anchored to the view itself.
                switch (lp.mode)
				{
                    case LayoutParams.MODE_SCROLL:
                        layoutScrolled(child, left, top, right, bottom);
                        break;
                    case LayoutParams.MODE_DRAG:
                        layoutDragged(child, left, top, right, bottom);
                        break;
                    case LayoutParams.MODE_VIEW:
                    default:
                        layoutAnchored(child, left, top, right, bottom);
                        break;
                }
            }
        }
    }

    private void layoutAnchored(View child, int l, int t, int r, int b)
	{
        int parentLeft = l;
        int parentTop = t;
        int parentRight = r;
        int parentBottom = b;

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();
        int childRight = parentRight - parentLeft - getPaddingRight();
        int childBottom = parentBottom - parentTop - getPaddingBottom();
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();

        LayoutParams lp = (LayoutParams)child.getLayoutParams();

        // The default gravity of -1 fails this test, so such a child sits at the padding corner
        // and its margins are ignored.
        if (lp.gravity > 0)
		{
            final int verticalGravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int horizontalGravity = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

            switch (horizontalGravity)
			{
                case LayoutParams.LEFT:
                    childLeft += lp.leftMargin;
                    break;
                case LayoutParams.RIGHT:
                    childLeft = childRight - width - lp.rightMargin;
                    break;
                case LayoutParams.CENTER_HORIZONTAL:
                    // Centres the child between the paddings, then shifts it by the difference of
                    // its left and right margins.
                    childLeft = childLeft + ((childRight - childLeft - width) / 2) + lp.leftMargin - lp.rightMargin;
                    break;
                default:
                    childLeft += lp.leftMargin;
            }

            switch (verticalGravity)
			{
                case LayoutParams.TOP:
                    childTop += lp.topMargin;
                    break;
                case LayoutParams.BOTTOM:
                    childTop = childBottom - height - lp.bottomMargin;
                    break;
                case LayoutParams.CENTER_VERTICAL:
                    childTop = childTop + ((childBottom - childTop - height) / 2) + lp.topMargin - lp.bottomMargin;
                    break;
                default:
                    childTop += lp.topMargin;
            }
        }

        child.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    private void layoutScrolled(View child, int l, int t, int r, int b)
	{
        LayoutParams lp = (LayoutParams)child.getLayoutParams();

        // Here lp.x/lp.y are image coordinates at level-1 scale. Example: lp.x 100, scale 4.8 and
        // offsetX 300 give 100 * 4.8 - 300 = 180.
        float childLeft = -offsetX + lp.x * getZoomScale();
        float childTop = -offsetY + lp.y * getZoomScale();

        if (lp.gravity > 0)
		{
            final int verticalGravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int horizontalGravity = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

            // Gravity chooses which point of the child sits on the anchor: RIGHT puts its right
            // edge there, CENTER_HORIZONTAL its middle, and any other value its left edge.
            switch (horizontalGravity)
			{
                case LayoutParams.RIGHT:
                    childLeft -= child.getMeasuredWidth();
                    break;
                case LayoutParams.CENTER_HORIZONTAL:
                    childLeft -= (child.getMeasuredWidth() / 2.0f);
                    break;
            }

            switch (verticalGravity)
			{
                case LayoutParams.BOTTOM:
                    childTop -= child.getMeasuredHeight();
                    break;
                case LayoutParams.CENTER_VERTICAL:
                    childTop -= (child.getMeasuredHeight() / 2.0f);
                    break;
            }
        }

        // Adding 0.5 before the int cast rounds the non-negative coordinates to the nearest pixel.
        child.layout((int)(childLeft + 0.5f), (int)(childTop + 0.5f), (int)(childLeft + child.getMeasuredWidth() + 0.5f),
                (int)(childTop + child.getMeasuredHeight() + 0.5f));
    }

    private void layoutDragged(View child, int l, int t, int r, int b)
	{
        LayoutParams lp = (LayoutParams)child.getLayoutParams();

        // Here lp.x/lp.y are view pixels that ignore scrolling and zoom; gravity picks the
        // anchored point as in layoutScrolled.
        float childLeft = lp.x;
        float childTop = lp.y;

        if (lp.gravity > 0)
		{
            final int verticalGravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int horizontalGravity = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

            switch (horizontalGravity)
			{
                case LayoutParams.RIGHT:
                    childLeft -= child.getMeasuredWidth();
                    break;
                case LayoutParams.CENTER_HORIZONTAL:
                    childLeft -= (child.getMeasuredWidth() / 2.0f);
                    break;
            }

            switch (verticalGravity)
			{
                case LayoutParams.BOTTOM:
                    childTop -= child.getMeasuredHeight();
                    break;
                case LayoutParams.CENTER_VERTICAL:
                    childTop -= (child.getMeasuredHeight() / 2.0f);
                    break;
            }
        }

        child.layout((int)(childLeft + 0.5f), (int)(childTop + 0.5f), (int)(childLeft + child.getMeasuredWidth() + 0.5f),
                (int)(childTop + child.getMeasuredHeight() + 0.5f));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
        // Params of another class fail this test, and the framework converts them through
        // generateLayoutParams below.
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
        // Overload resolution on the static type picks the ViewGroup.LayoutParams constructor, so
        // only the size is copied; gravity stays -1 and mode stays MODE_VIEW.
        return new LayoutParams(p);
    }

    /**
     * The meaning of x and y depends on mode: image coordinates for MODE_SCROLL, view pixels for
     * MODE_DRAG, and unused for MODE_VIEW, which places children by gravity and margins.
     */
    public static class LayoutParams extends MarginLayoutParams
	{
        public final static int TOP = Gravity.TOP;
        public final static int LEFT = Gravity.LEFT;
        public final static int RIGHT = Gravity.RIGHT;
        public final static int BOTTOM = Gravity.BOTTOM;
        public final static int CENTER = Gravity.CENTER;
        public final static int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
        public final static int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public final static int TOP_LEFT = Gravity.LEFT | Gravity.TOP;
		public final static int BOTTOM_CENTER = Gravity.CENTER | Gravity.BOTTOM;

        public final static int MODE_VIEW = 1;
        public final static int MODE_SCROLL = 2;
        public final static int MODE_DRAG = 3;

        public int x;
        public int y;
        /**
         * -1 means no gravity; the layout methods then use the top-left behaviour.
         */
        public int gravity = -1;
        public int mode = MODE_VIEW;

        public LayoutParams(int width, int height, int x, int y, int gravity, int mode)
		{
            super(width, height);
            this.x = x;
            this.y = y;
            this.gravity = gravity;
            this.mode = mode;
        }

        public LayoutParams(int width, int height, int x, int y, int gravity)
		{
            this(width, height, x, y, gravity, MODE_VIEW);
        }

        public LayoutParams(int width, int height)
		{
            this(width, height, 0, 0, -1, MODE_VIEW);
        }

        public LayoutParams(Context context, AttributeSet attrs)
		{
            super(context, attrs);

            // The styleable entries are read by index: 0 gravity, 1 mode, 2 x and 3 y. Params
            // inflated from XML default to TOP_LEFT, whereas params built in code default to -1.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollView_Layout);

            x = a.getDimensionPixelOffset(2, 0);
            y = a.getDimensionPixelOffset(3, 0);

            gravity = a.getInteger(0, TOP_LEFT);
            mode = a.getInteger(1, MODE_VIEW);

            a.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source)
		{
            super(source);
        }

        public LayoutParams(LayoutParams source)
		{
            super(source);
            this.x = source.x;
            this.y = source.y;
            this.gravity = source.gravity;
            this.mode = source.mode;
        }
    }


	/**
	 * Example: level 3, column 5, row 2 gives "3/5/2". The builder is cleared on every call, so
	 * each thread needs its own builder, while the returned String does not depend on it.
	 */
	protected static String computeKey(StringBuilder keyBuilder, int zoom, int x, int y)
	{
		keyBuilder.setLength(0);
		keyBuilder.append(zoom);
		keyBuilder.append(separator);
		keyBuilder.append(x);
		keyBuilder.append(separator);
		keyBuilder.append(y);
		return keyBuilder.toString();
	}

	/**
	 * Called on the UI thread from onPostExecute. The loader is cleared first so that loadTiles
	 * can start a new one when a reload is pending.
	 */
	public void taskOver()
	{
		this.tileLoader = null;
		if (this.pendingReload)
			this.loadTiles();
	}

	public LruCache<String, Bitmap> getCache()
	{
		return this.tileCache;
	}

	/**
	 * A static class with an explicit owner reference. The column and row range is inclusive and
	 * already capped to the grid by loadTiles.
	 */
	private static class TileLoader extends AsyncTask<Void, Object, Void>
	{
		private int zoomLevel;
		private int minColumn;
		private int maxColumn;
		private int minRow;
		private int maxRow;
		private TiledScrollView owner;
		private StringBuilder keyBuilder = new StringBuilder();
		private StringBuilder publishKeyBuilder = new StringBuilder();

		public TileLoader(int zoomLevel, int firstColumn, int lastColumn, int firstRow, int lastRow, TiledScrollView owner)
		{
			this.zoomLevel = zoomLevel;
			this.minColumn = firstColumn;
			this.minRow = firstRow;
			this.maxColumn = lastColumn;
			this.maxRow = lastRow;
			this.owner = owner;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// traverse all tiles of the visible range
			for (int j = this.maxRow; j >= this.minRow; j --)
			{
				for (int i = this.maxColumn; i >= this.minColumn; i--)
				{
					// Runs on a background thread; android.util.LruCache synchronizes its get and
					// put.
					Bitmap bitmap = this.owner.getCache().get(computeKey(keyBuilder, this.zoomLevel, i, j));

					// load a tile if not in the cache
					if (bitmap == null)
					{
						// load a tile from the listener and publish it to be cached
						bitmap = this.owner.getListener().getTile(this.zoomLevel, i, j);

						if (bitmap != null)
							this.publishProgress(bitmap, i, j);
					}

				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values)
		{
			final Bitmap bitmap = (Bitmap)values[0];
			final int x = (Integer)values[1];
			final int y = (Integer)values[2];
			// Runs on the UI thread and uses a separate builder, because keyBuilder may be in use
			// by the background loop at the same moment.
			this.owner.getCache().put(computeKey(this.publishKeyBuilder, this.zoomLevel, x, y), bitmap);

			// Redraws after each tile so that tiles appear as they arrive, rather than after the
			// whole range is loaded.
			this.owner.invalidate();
		}

		@Override
		protected void onPostExecute(Void aBoolean)
		{
			// taskOver runs before invalidate, so the following onDraw may start a new loader if
			// tiles are still missing.
			this.owner.taskOver();
			this.owner.invalidate();
		}
	}

	/**
	 * The min check comes first, so when min exceeds max, values below min return min. The offset
	 * limits are floored at 0, so offset calls always have max ≥ min.
	 */
	private int clamp(int value, int min, int max)
	{
		if (value < min)
			return min;
		return value > max ? max : value;
	}

	/**
	 * Truncates toward zero, e.g. 700 / (256 * 1.25) = 2.18 gives tile 2.
	 */
	public static int pixelXToTileX(double pixelX, float zoomFactor, int tileSize) {
		return (int) (pixelX / (tileSize * zoomFactor));
	}

	public static int pixelYToTileY(double pixelY, float zoomFactor, int tileSize){
		return (int) (pixelY / (tileSize * zoomFactor));
	}

	/**
	 * A listener that calculates columns, rows and tiles from zoom levels.
	 */
	public interface TiledViewListener
	{
		/**
		 * Get the tile size.
		 * @return The tile size in pixels.
		 */
		public int getTileSize();

		/**
		 * Get the tile at a position.
		 * @param zoomLevel The zoom level.
		 * @param x The X tile.
		 * @param y The Y tile.
		 * @return The resulting bitmap.
		 */
		public Bitmap getTile(final int zoomLevel, final int x, final int y);

		/**
		 * Get the number of columns at a zoom level.
		 * @param zoomLevel The zoom level.
		 * @return The column count.
		 */
		public int getColumnNumber(final int zoomLevel);

		/**
		 * Get the number of rows at a specified zoom level.
		 * @param zoomLevel The zoom level.
		 * @return The row count.
		 */
		public int getRowNumber(final int zoomLevel);

		/**
		 * Get the background color for the scrollview.
		 * @return The background color for the scrollview.
		 */
		public int getBackgroundColor();

		/**
		 * Get the minimum level of the displayed map.
		 * @return The minimum level of the displayed map.
		 */
		public int getMinZoomLevel();

		/**
		 * Get the maximum level of the displayed map.
		 * @return The maximum level of the displayed map.
		 */
		public int getMaxZoomLevel();

		/**
		 * Get the width of the image at the zoom level specified.
		 * @param zoomLevel The zoom level.
		 * @return The map width.
		 */
		public int getWidth(int zoomLevel);

		/**
		 * Get the height of the image at the zoom level specified.
		 * @param zoomLevel The zoom level.
		 * @return The map height.
		 */
		public int getHeight(int zoomLevel);
	}
}
