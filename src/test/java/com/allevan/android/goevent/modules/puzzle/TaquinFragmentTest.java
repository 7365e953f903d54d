/*
 * Checks the 4 by 4 sliding puzzle screen: the board starts solved, the play button shuffles it
 * into a permutation, a tap moves only the tile next to the gap, and the move counter counts
 * slides. Taps are raw ACTION_DOWN events at pixel positions, and idle lets the main looper run
 * posted work before each state read.
 */
package com.allevan.android.goevent.modules.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The sliding puzzle screen: shuffle on play, slides toward the gap only, the solved board. */
@RunWith(RobolectricTestRunner.class)
public class TaquinFragmentTest {

    /**
     * The board is in row-major order, and 0 marks the gap in the last cell.
     */
    private static final int[] SOLVED = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0};

    /**
     * Advances the main looper 40 times by 50 ms, two seconds in all, so queued moves and
     * animations finish before the board is read.
     */
    private static void idle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the cell of the board (4 by 4, 20 px tiles). */
    private static void tap(TaquinBoardView board, int index) {
        long t = SystemClock.uptimeMillis();
        // The cell index maps to column index % 4 and row index / 4. The +5 lands inside the 20 px
        // tile, so index 14 gives (45, 65). Only a down event is sent, with no up.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (index % 4) * 20 + 5, (index / 4) * 20 + 5, 0);
        board.dispatchTouchEvent(down);
        idle();
    }

    @Test
    public void playShufflesSlidesOnlyTowardTheGapAndDetectsTheSolvedBoard() {
        Intent intent = FeatureHelper.createModalFragmentActivity(RuntimeEnvironment.getApplication(), TaquinFragment.class, new Bundle());
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        TaquinBoardView board = activity.findViewById(R.id.board);
        assertArrayEquals(SOLVED, board.getBoardState());

        activity.findViewById(R.id.play_button).performClick();
        idle();
        int[] shuffled = board.getBoardState();
        assertFalse(Arrays.equals(SOLVED, shuffled));
        // Sorting a copy proves the shuffle kept each of the 16 values exactly once.
        int[] sorted = shuffled.clone();
        Arrays.sort(sorted);
        assertArrayEquals("a permutation of the tiles", new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, sorted);

        // Gap in the corner (index 15): a tile off its row and column stays put.
        board.restoreBoardState(1000, 0, 0, SOLVED);
        tap(board, 0);
        assertArrayEquals(SOLVED, board.getBoardState());
        // The tile next to the gap slides into it, and back: the board is solved again.
        tap(board, 14);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0, 15}, board.getBoardState());
        tap(board, 15);
        assertArrayEquals(SOLVED, board.getBoardState());
        TextView moves = activity.findViewById(R.id.left_score).findViewById(R.id.value_moves);
        // After the restore the counter reads 2: the two slides count, and the refused tap at
        // index 0 does not.
        assertEquals("2", moves.getText().toString());
    }
}
