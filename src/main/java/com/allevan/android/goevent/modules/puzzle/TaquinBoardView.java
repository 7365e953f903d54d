/*
 * A sliding-tile puzzle view that draws numbered bitmap tiles from drawable resources in a
 * columns-by-rows grid, with the bottom-right cell left empty. A tap on a tile in the blank's row
 * or column queues that tile and any tiles between it and the blank on one of four reusable
 * MoveAnimation objects. When the animation ends, commitMove writes the new cells into the tiles
 * array, and the solved check then runs. A self-reposting Runnable on a Handler adds elapsed time
 * once a second and recomputes the score. init must run before drawing, touch or any game call,
 * because it creates the grid, the animations, the state set and the listener reference that those
 * use.
 */
package com.allevan.android.goevent.modules.puzzle;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.allevan.android.goevent.gcframework.util.GCSoundUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Random;

public class TaquinBoardView extends View implements View.OnTouchListener, Animation.AnimationListener
{
    /**
     * Flags are combined in an EnumSet rather than used one at a time, for example UNSOLVED
     * together with PAUSED or ANIMATING, and onDraw and onTouch test individual flags.
     */
    public static enum BoardState
    {
        SOLVED, UNSOLVED, ANIMATING, WIN, PAUSED
    }

    private static final GCSoundUtils.SoundEffect[] soundEffects =
            {GCSoundUtils.SoundEffect.Toc1, GCSoundUtils.SoundEffect.Toc2, GCSoundUtils.SoundEffect.Toc3};

    public interface TaquinListener
    {
        void onMoveUpdate(int moves);
        void onTimeUpdate(long seconds);
        void onScoreUpdate(long score);
        void onGameSolved();
    }

    /**
     * Names the direction a tapped tile moves toward the blank; NONE means the tile shares neither
     * a row nor a column with the blank.
     */
    private static enum Direction
    {
        NONE, LEFT, UP, RIGHT, DOWN
    }


    /**
     * Holds one puzzle image together with its home cell (column, row) and its 1-based number;
     * ordering by number lets restoreTiles index the sorted list with number - 1.
     */
    private static class TileImage implements Comparable
    {
        public int column;
        public int row;
        public Bitmap bitmap;
        public int number;

        @Override
        public int compareTo(Object another)
        {
            return compareNumber((TileImage)another);
        }

        public TileImage(Bitmap b, int num, int c, int r)
        {
            column = c;
            row = r;
            bitmap = b;
            number = num;
        }

        public int getWidth()
        {
            return bitmap.getWidth();
        }

        public int getHeight()
        {
            return bitmap.getHeight();
        }

        public int compareNumber(TileImage another)
        {
            return this.number - another.number;
        }
    }

    /**
     * A movable board piece: column and row give its current grid cell, while pixelX and pixelY
     * give where it is drawn, which differs from the cell only while an animation runs.
     */
    private class Tile
    {
        /**
         * Can be replaced by restoreTiles, so a Tile's image and its grid cell are independent of
         * each other.
         */
        private TileImage image;

        private float pixelX;
        private float pixelY;
        private int row;
        private int column;

        public Tile(TileImage image, int column, int row)
        {
            this.image = image;
            this.column = column;
            this.row = row;

            pixelX = column * image.getWidth();
            pixelY = row * image.getHeight();
        }

        public void setImage(TileImage image)
        {
            this.image = image;
        }

        public float getTargetX()
        {
            return column * image.getWidth();
        }

        public float getTargetY()
        {
            return row * image.getHeight();
        }

        public void draw(Canvas canvas, Paint paint)
        {
            canvas.drawBitmap(image.bitmap, pixelX, pixelY, paint);
        }

        public void drawTile(Canvas canvas, Paint paint)
        {
            canvas.drawBitmap(image.bitmap, pixelX, pixelY, paint);
        }

        public boolean isInPlace()
        {
            return column == image.column && row == image.row;
        }

        /**
         * Starts at most one animated move and returns its direction, or NONE with no effect when
         * the tile is not in line with the blank.
         */
        public Direction slideTowardBlank()
        {
            Direction dir = directionToBlank();

            switch (dir)
            {
                case LEFT:
                    slideLeft();
                    break;
                case UP:
                    slideUp();
                    break;
                case RIGHT:
                    slideRight();
                    break;
                case DOWN:
                    slideDown();
                    break;
                case NONE:
                default:
                    break;
            }

            return dir;
        }

        /**
         * The blank is the empty cell, so a tile left of it in the same row moves RIGHT; for
         * example a tile at column 0 with the blank at column 2 of the same row gives RIGHT. A
         * tile diagonal to the blank gives NONE.
         */
        public Direction directionToBlank()
        {
            Direction dir = Direction.NONE;

            if (column < blankTile.column && row == blankTile.row)
                return Direction.RIGHT;

            if (column > blankTile.column && row == blankTile.row)
                return Direction.LEFT;

            if (row < blankTile.row && column == blankTile.column)
                return Direction.DOWN;

            if (row > blankTile.row && column == blankTile.column)
                return Direction.UP;

            return dir;
        }

        /**
         * Adds the tiles lying between the blank and this tile, then this tile, so that a
         * multi-tile slide counts one move per tile. The blank is moved to this tile's cell at
         * once, while the tiles array is changed only when commitMove runs after the animation.
         */
        private void slideLeft()
        {
            for (int i = column - 1; i > 0 && i > blankTile.column; i--)
                leftAnimation.addTile(tiles[i][row]);

            blankTile.column = column;
            blankTile.row = row;

            leftAnimation.addTile(this);
            startAnimation(leftAnimation);
            addMoves(leftAnimation.getTileCount());
        }

        private void slideUp()
        {
            for (int i = row - 1; i > 0 && i > blankTile.row; i--)
                upAnimation.addTile(tiles[column][i]);

            blankTile.column = column;
            blankTile.row = row;

            upAnimation.addTile(this);
            startAnimation(upAnimation);
            addMoves(upAnimation.getTileCount());
        }

        private void slideRight()
        {
            for (int i = column + 1; i < columns && i < blankTile.column; i++)
                rightAnimation.addTile(tiles[i][row]);

            blankTile.column = column;
            blankTile.row = row;

            rightAnimation.addTile(this);
            startAnimation(rightAnimation);
            addMoves(rightAnimation.getTileCount());
        }

        private void slideDown()
        {
            for (int i = row + 1; i < rows && i < blankTile.row; i++)
                downAnimation.addTile(tiles[column][i]);

            blankTile.column = column;
            blankTile.row = row;

            downAnimation.addTile(this);
            startAnimation(downAnimation);
            addMoves(downAnimation.getTileCount());
        }

        /**
         * Snaps the drawn position to the current grid cell; it is called after any change to
         * column or row so the tile stops drawing at its old or in-between position.
         */
        private void updatePixels()
        {
            pixelX = column * tileWidth;
            pixelY = row * tileHeight;
        }
    }

    /**
     * One instance exists per direction and is reused: dx and dy hold the full one-tile offset,
     * and the queued tiles are cleared on commit.
     */
    private class MoveAnimation extends Animation
    {
        private float dx = 0;
        private float dy = 0;

        private ArrayList<Tile> tiles = new ArrayList<Tile>();

        public MoveAnimation(float dx, float dy)
        {
            this.setAnimationListener(TaquinBoardView.this);
            this.dx = dx;
            this.dy = dy;
            this.setDuration(200);
            this.setInterpolator(new AccelerateInterpolator());
        }

        /**
         * Runs from onAnimationEnd. It plays one of the three knock sounds at random, shifts every
         * queued tile one cell in the animation's direction, and then empties the blank's cell.
         */
        public void commitMove()
        {
            int rand = (int)(Math.random() * soundEffects.length);
            GCSoundUtils.playSound(getContext(), soundEffects[rand]);

            if(vibrator != null)
                vibrator.vibrate(16);

            // The unit cell step comes from the sign of the pixel offset; for example the left
            // animation has dx = -tileWidth, which gives dc = -1 and dr = 0.
            int dc = 0;
            int dr = 0;

            if(dx < 0)
                dc = -1;
            else if(dx > 0)
                dc = 1;
            else if(dy < 0)
                dr = -1;
            else if(dy > 0)
                dr = 1;

            // Tiles were queued from the one nearest the blank to the tapped one, so each tile
            // takes the cell the previous one left; the last vacated cell is the blank's new cell,
            // which is cleared below.
            for(Tile tile : tiles)
            {
                tile.column += dc;
                tile.row += dr;
                tile.updatePixels();

                TaquinBoardView.this.tiles[tile.column][tile.row] = tile;
            }

            TaquinBoardView.this.tiles[blankTile.column][blankTile.row] = null;
            // Resets the animation so the same instance can be started again on the next move.
            reset();
            invalidate();
            tiles.clear();
        }

        public void addTile(Tile tile)
        {
            tiles.add(tile);
        }

        /**
         * Each tile is drawn at its cell's pixel position plus a fraction of one tile step; for
         * example, with tileWidth 100 at column 2 and interpolatedTime 0.5, the right animation
         * draws it at x = 250.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            for(Tile tile : tiles)
            {
                if(tile != null)
                {
                    if(dx != 0)
                        tile.pixelX = tile.getTargetX() + dx * interpolatedTime;
                    else if(dy != 0)
                        tile.pixelY = tile.getTargetY() + dy * interpolatedTime;
                }
            }

            invalidate();
        }

        public int getTileCount()
        {
            return tiles.size();
        }
    }

    /**
     * Posts to the thread that constructed the view, so timerTask runs on that thread.
     */
    private Handler handler = new Handler();

    private Tile[][] tiles;
    /**
     * The blank is never stored in the tiles array, whose cell for it is null. Its column and row
     * mark the empty cell, and its pixel position is set only in its constructor, at the
     * bottom-right cell.
     */
    private Tile blankTile;

    private int tileWidth;
    private int tileHeight;

    private int rows;
    private int columns;

    private MoveAnimation leftAnimation;
    private MoveAnimation rightAnimation;
    private MoveAnimation upAnimation;
    private MoveAnimation downAnimation;

    private EnumSet<BoardState> states;
    private WeakReference<TaquinListener> listener;
    private ArrayList<TileImage> tileImages;

    /**
     * Wall-clock time of the last timer base; 0 means there is none, and stopTimer then adds
     * nothing to elapsedTime.
     */
    private long lastTickTime;
    private long elapsedTime = 0;

    private int moves = 0;
    private long score = 1000;
    private Paint paint;

    private Vibrator vibrator;

    /**
     * Reposts itself only while PAUSED is absent, so pausing stops the chain after the next tick
     * instead of removing the callback.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run()
        {
            if(!states.contains(BoardState.PAUSED))
            {
                long lastDiff = System.currentTimeMillis() - lastTickTime;
                lastTickTime = System.currentTimeMillis();
                elapsedTime += lastDiff;

                score = computeScore(moves, elapsedTime);

                if(listener.get() != null)
                {
                    listener.get().onTimeUpdate(elapsedTime / 1000);
                    listener.get().onScoreUpdate(score);
                }

                // compensate for execution time
                if(lastDiff < 1000)
                    handler.postDelayed(timerTask, 1000 - lastDiff);
                else
                    handler.postDelayed(timerTask, 2000 - lastDiff);
            }
        }
    };

    public TaquinBoardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TaquinBoardView(Context context)
    {
        this(context, null);
    }

    public TaquinBoardView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * imagePrefix is a format string with one integer argument giving each tile's drawable name.
     * The tile size is taken from the first image.
     */
    public void init(String imagePrefix, int columns, int rows, BoardState state, TaquinListener listener)
    {
        paint = new Paint();

        this.columns = columns;
        this.rows = rows;

        tileImages = loadTileImages(imagePrefix);
        tileWidth = tileImages.get(0).getWidth();
        tileHeight = tileImages.get(0).getHeight();

        tiles = new Tile[columns][rows];

        int imageIndex = 0;
        int imageCount = tileImages.size();

        // Fills cells in row-major order until rows * columns - 1 images are used, so the last
        // cell stays null and forms the blank.
        for(int r = 0; r < rows; r++)
        {
            for(int c = 0; c < columns; c++)
            {
                if(imageIndex < imageCount)
                {
                    Tile tile = new Tile(tileImages.get(imageIndex++), c, r);
                    tiles[c][r] = tile;
                }
            }
        }

        downAnimation = new MoveAnimation(0, tileHeight);
        upAnimation = new MoveAnimation(0, -tileHeight);
        leftAnimation = new MoveAnimation(-tileWidth, 0);
        rightAnimation = new MoveAnimation(tileWidth, 0);

        // The blank's image number is one past the last tile, and its home is the bottom-right
        // cell.
        blankTile = createBlankTile(imagePrefix, imageCount + 1);

        states = EnumSet.of(state);
        this.listener = new WeakReference<TaquinListener>(listener);

        vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        setOnTouchListener(this);
    }

    /**
     * Shuffles by 500 random legal moves of the blank rather than a free permutation, so every
     * reachable arrangement can be solved. It is not animated and may undo earlier steps.
     */
    private void shuffle()
    {
        Random rand = new Random(System.currentTimeMillis());

        int stepCount = 500;
        ArrayList<Tile> candidateTiles = new ArrayList<Tile>(4);

        for(int i = 0; i < stepCount; i++)
        {
            candidateTiles.clear();

            Tile up = null;
            Tile down = null;
            Tile left = null;
            Tile right = null;

            // A neighbour is added only if it lies inside the grid; the blank always has at least
            // one in-grid neighbour, so the random pick always has a candidate.
            if(blankTile.row > 0)
                up = tiles[blankTile.column][blankTile.row - 1];

            if(up != null)
                candidateTiles.add(up);

            if(blankTile.column > 0)
                left = tiles[blankTile.column - 1][blankTile.row];

            if(left != null)
                candidateTiles.add(left);

            if(blankTile.column < columns - 1)
                right = tiles[blankTile.column + 1][blankTile.row];

            if(right != null)
                candidateTiles.add(right);

            if(blankTile.row < rows - 1)
                down = tiles[blankTile.column][blankTile.row + 1];

            if(down != null)
                candidateTiles.add(down);

            Tile swapTile = candidateTiles.get(rand.nextInt(candidateTiles.size()));
            swapWithBlank(swapTile);
        }
    }

    /**
     * Moves a tile into the blank's cell and the blank into the tile's former cell without
     * animation or move counting.
     */
    private void swapWithBlank(Tile tile)
    {
        int column = tile.column;
        int row = tile.row;

        tile.column = blankTile.column;
        tile.row = blankTile.row;

        tiles[column][row] = null;
        tiles[tile.column][tile.row] = tile;

        blankTile.column = column;
        blankTile.row = row;

        tile.updatePixels();
    }

    public void requestGameValues()
    {
        if(listener.get() != null)
        {
            listener.get().onMoveUpdate(moves);
            listener.get().onScoreUpdate(score);
            listener.get().onTimeUpdate(elapsedTime / 1000);
        }
    }

    /**
     * Resets moves, score and elapsed time after shuffling; resumeGame then replaces every state
     * with UNSOLVED and starts the timer.
     */
    public void newGame()
    {
        shuffle();
        lastTickTime = 0;
        moves = 0;
        score = 1000;
        elapsedTime = 0;
        resumeGame();
    }

    public void resumeGame()
    {
        states.clear();
        states.add(BoardState.UNSOLVED);

        invalidate();
        startTimer();
    }

    public int width()
    {
        return columns * tileWidth;
    }

    public int height()
    {
        return rows * tileHeight;
    }

    public void removeState(BoardState s)
    {
        states.remove(s);
    }

    public void swapState(BoardState remove, BoardState add)
    {
        states.remove(remove);
        states.add(add);
        invalidate();
    }

    public void addState(BoardState s)
    {
        states.add(s);
    }

    /**
     * The first tick comes one second after a fresh start, or after the remainder of a partial
     * second when resuming; for example, 12345 ms elapsed gives a 345 ms delay.
     */
    public void startTimer()
    {
        states.remove(BoardState.PAUSED);

        lastTickTime = System.currentTimeMillis();

        if(elapsedTime == 0)
            handler.postDelayed(timerTask, 1000);
        else
            handler.postDelayed(timerTask, elapsedTime % 1000);
    }

    /**
     * Adds the time since the last tick, so time is not lost between ticks when pausing; the timer
     * chain itself ends on its next run because PAUSED is set.
     */
    public void stopTimer()
    {
        states.add(BoardState.PAUSED);

        long lastTickDiff = System.currentTimeMillis() - lastTickTime;
        elapsedTime += lastTickTime == 0 ? 0 : lastTickDiff;

        lastTickTime = 0;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // UNSOLVED and WIN draw the live grid, and WIN also draws the blank tile to complete the
        // picture. SOLVED instead draws every image at its home cell.
        if(states.contains(BoardState.UNSOLVED) || states.contains(BoardState.WIN))
        {
            for(int c = 0; c < columns; c++)
            {
                for(int r = 0; r < rows; r++)
                {
                    Tile t = tiles[c][r];

                    if(t != null)
                        t.draw(canvas, paint);
                }
            }

            if(states.contains(BoardState.WIN))
                blankTile.draw(canvas, paint);
        }
        else if(states.contains(BoardState.SOLVED))
        {
            for(TileImage i : tileImages)
                canvas.drawBitmap(i.bitmap, i.column * tileWidth, i.row * tileHeight, paint);

            blankTile.drawTile(canvas, paint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        // Taps are ignored during a move and after solving. The method always returns true so the
        // view consumes the event, and only ACTION_DOWN triggers a move.
        if(states.contains(BoardState.ANIMATING) || states.contains(BoardState.SOLVED) || states.contains(BoardState.WIN))
            return true;

        switch(e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                Tile tile = tileAt(e);

                if(tile != null)
                    tile.slideTowardBlank();

                break;
            }
            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

    /**
     * Converts touch pixels to a cell by integer division; for example, x = 250 with tileWidth 100
     * gives column 2. The blank cell returns null.
     */
    private Tile tileAt(MotionEvent e)
    {
        int column = (int)e.getX() / tileWidth;
        int row = (int)e.getY() / tileHeight;

        if(column >= 0 && column < columns && row >= 0 && row < rows)
            return tiles[column][row];

        return null;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        states.add(BoardState.ANIMATING);
    }

    /**
     * ANIMATING is removed before commitMove so the next tap is accepted once the grid has been
     * updated and checked.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        states.remove(BoardState.ANIMATING);
        ((MoveAnimation)animation).commitMove();
        checkSolved();
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // do nothing
    }

    /**
     * Only notifies the listener and vibrates; changing to a solved or win state is up to the
     * listener, and nothing is reported if the listener has been collected.
     */
    private void checkSolved()
    {
        if(isSolved() && listener.get() != null)
        {
            listener.get().onGameSolved();

            if(vibrator != null)
                vibrator.vibrate(500);
        }
    }

    /**
     * The null blank cell is skipped, so the board counts as solved when every tile's current cell
     * equals its image's home cell.
     */
    private boolean isSolved()
    {
        for(int c = 0; c < columns; c++)
        {
            for(int r = 0; r < rows; r++)
            {
                Tile t = tiles[c][r];

                if(t != null && !t.isInPlace())
                    return false;
            }
        }

        return true;
    }

    /**
     * Move updates are always reported. The stored score is replaced here only when the recomputed
     * value is higher, while the timer overwrites it on every tick.
     */
    private void addMoves(int numMoves)
    {
        moves += numMoves;

        if(listener.get() != null)
            listener.get().onMoveUpdate(moves);

        long newScore = computeScore(moves, elapsedTime);

        if(newScore > score)
        {
            score = newScore;

            if(listener.get() != null)
                listener.get().onScoreUpdate(score);
        }
    }

    /**
     * Loses one point per 4 seconds and one per tile moved, with a floor of zero; for example, 60
     * s and 25 moves give 1000 - 15 - 25 = 960.
     */
    private long computeScore(int moves, long elapsed)
    {
        return Math.max(0, 1000 - (elapsed / 4000) - moves);
    }

    public long getSeconds()
    {
        return elapsedTime / 1000;
    }

    public int getMoves()
    {
        return moves;
    }

    public long getScore()
    {
        return score;
    }

    /**
     * Images are numbered 1 to rows * columns - 1, and each image's home cell follows row-major
     * order; on a 3x3 board, n = 4 gives number 5 at column 1, row 1.
     */
    private ArrayList<TileImage> loadTileImages(String imagePrefix)
    {
        Resources resources = getResources();

        int length = rows * columns - 1;
        ArrayList<TileImage> list = new ArrayList<TileImage>(length);

        for(int n = 0; n < length; n++)
        {
            int r = n / columns;
            int c = n % columns;

            int id = resources.getIdentifier(String.format(Locale.US, imagePrefix, n + 1), "drawable", getContext().getPackageName());
            TileImage img = new TileImage(BitmapFactory.decodeResource(resources, id), n + 1, c, r);
            list.add(img);
        }

        return list;
    }

    private Tile createBlankTile(String imagePrefix, int n)
    {
        Resources resources = getResources();
        int id = resources.getIdentifier(String.format(Locale.US, imagePrefix, n), "drawable", getContext().getPackageName());
        TileImage img = new TileImage(BitmapFactory.decodeResource(getResources(), id), n, columns - 1, rows - 1);
        return new Tile(img, img.column, img.row);
    }

    /**
     * Produces a row-major array of image numbers with 0 for the blank, which restoreBoardState
     * accepts back. On a 3x3 board, index 5 reads column 2, row 1.
     */
    public int[] getBoardState()
    {
        int tileCount = columns * rows;
        int[] state = new int[tileCount];

        for(int i = 0; i < tileCount; i++)
        {
            int col = i % columns;
            int row = i / columns;
            Tile tile = tiles[col][row];
            state[i] = tile == null ? 0 : tile.image.number;
        }

        return state;
    }

    /**
     * A value of -1 for score, time or moves, or an array of the wrong length, leaves the board
     * unchanged. time is given in seconds and stored in milliseconds.
     */
    public void restoreBoardState(long score, long time, int moves, int[] state)
    {
        if(score == -1 || time == -1 || moves == -1 || state == null || state.length != columns * rows)
            return;

        states.add(BoardState.UNSOLVED);

        this.score = score;
        this.elapsedTime = time * 1000;
        this.moves = moves;

        restoreTiles(state);
    }

    private void restoreTiles(int[] state)
    {
        // Sorting by number makes list index number - 1 hold the image with that number, which the
        // loop below relies on.
        Collections.sort(tileImages);

        int n = columns * rows;
        int b = -1;

        for(int i = 0; i < n; i++)
        {
            if(state[i] == 0)
            {
                b = i;
                break;
            }
        }

        int blankColumn = b % columns;
        int blankRow = b / columns;
        // The blank is moved to the saved empty cell by moving the tile that sits there into the
        // current blank cell; the tile objects keep their new cells and only their images are
        // reassigned below.
        Tile swapBlank = tiles[blankColumn][blankRow];

        if(swapBlank != null)
        {
            tiles[blankTile.column][blankTile.row] = swapBlank;
            tiles[b % columns][b / columns] = null;

            swapBlank.column = blankTile.column;
            swapBlank.row = blankTile.row;
            swapBlank.updatePixels();

            blankTile.column = blankColumn;
            blankTile.row = blankRow;
        }

        for(int i = 0; i < n; i++)
        {
            int c = i % columns;
            int r = i / columns;

            Tile swap = tiles[c][r];

            if(swap == null || state[i] <= 0)
                continue;

            // For example, a saved value of 7 assigns the image numbered 7, found at index 6.
            TileImage image = tileImages.get(state[i] - 1);
            swap.setImage(image);
        }

        invalidate();
    }

    /**
     * True while a game is in progress, including while it is paused or animating, but not once
     * WIN is set.
     */
    public boolean isUnsolved()
    {
        return states.contains(BoardState.UNSOLVED) && !states.contains(BoardState.WIN);
    }
}
