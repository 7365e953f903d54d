/*
 * Runs a 4x4 sliding-tile game screen through three phases: a welcome screen with stored best
 * scores and a play button, active play, and a win screen. Pressing play fades the welcome views
 * out. When that fade ends, the board leaves its solved picture, is either restored from the
 * "goevent" SharedPreferences or shuffled anew, and fades back in; only then does the timer start
 * and the phase become play. The board reports time, score and move changes through
 * TaquinListener, and these are written into whichever ScoreSection is active. onGameSolved drives
 * the win fades, the best-score update and the share option. A game in progress is saved on onStop
 * and cleared once a new game starts, and metrics events and timings are sent under the
 * game_slidingpuzzle category.
 */
package com.allevan.android.goevent.modules.puzzle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.Locale;

/**
 * Implements both toolbar item selection and the board's TaquinListener, so the board view reports
 * progress and completion straight back into this fragment.
 */
public class TaquinFragment extends GOFragment implements
        GCToolbar.OnToolbarItemSelectedListener, TaquinBoardView.TaquinListener {

    /**
     * Screen phases held in phase: welcome until play begins, play once the board fade-in finishes
     * or a restart is confirmed, and win from onGameSolved until a restart. Play-button clicks act
     * only in welcome, and saving on stop or into the instance state happens only in play.
     */
    private static final int PHASE_WELCOME = 1,
                             PHASE_PLAY    = 2,
                             PHASE_WIN     = 3;

    /**
     * Wraps one score panel layout with fixed labels, a title and value fields for moves, time and
     * score. The left instance shows stored bests on the welcome screen and the finished game's
     * result after a win. The right instance shows live values during play and the bests after a
     * win.
     */
    private static class ScoreSection {
        private ViewGroup container;
        private TextView moves;
        private TextView time;
        private TextView score;
        private TextView title;

        /**
         * Fills the label texts once and gives every label and value the list_cell_text colour;
         * the value fields stay empty until a setter is called.
         */
        public ScoreSection(ViewGroup container) {
            this.container = container;
            GOTextManager textManager = GOTextManager.from(container.getContext());

            title = container.findViewById(R.id.title);

            ((TextView)container.findViewById(R.id.wording_moves)).setText(textManager.getString(104000));
            ((TextView)container.findViewById(R.id.wording_score)).setText(textManager.getString(104001));
            ((TextView)container.findViewById(R.id.wording_time)).setText(textManager.getString(104002));

            moves = container.findViewById(R.id.value_moves);
            time = container.findViewById(R.id.value_time);
            score = container.findViewById(R.id.value_score);

            ((TextView)container.findViewById(R.id.wording_moves)).setTextColor(GOColorManager.from(container.getContext())
                    .getColor("list_cell_text"));
            ((TextView)container.findViewById(R.id.wording_score)).setTextColor(GOColorManager.from(container.getContext())
                    .getColor("list_cell_text"));
            ((TextView)container.findViewById(R.id.wording_time)).setTextColor(GOColorManager.from(container.getContext())
                    .getColor("list_cell_text"));
            moves.setTextColor(GOColorManager.from(container.getContext())
                    .getColor("list_cell_text"));
            time.setTextColor(GOColorManager.from(container.getContext())
                    .getColor("list_cell_text"));
            score.setTextColor(GOColorManager.from(container.getContext())
                    .getColor("list_cell_text"));
        }

        /**
         * The share message reads its numbers back from these views, so it reflects whatever text
         * the active section currently shows.
         */
        public TextView getScoreView() {
            return score;
        }

        public TextView getMovesView() {
            return moves;
        }

        /**
         * Hides or shows the whole panel, title included, unlike setScoreSectionVisibility, which
         * only touches the inner score block.
         */
        public void setContainerVisibility(int visibility) {
            container.setVisibility(visibility);
        }

        public void startAnimation(Animation animation) {
            container.startAnimation(animation);
        }

        public void clearAnimation() {
            container.clearAnimation();
        }

        private void setTitle(String title) {
            this.title.setText(title);
        }

        private void setScore(long score) {
            this.score.setText(String.valueOf(score));
        }

        private void setMoves(int moves) {
            this.moves.setText(String.valueOf(moves));
        }

        /**
         * Formats seconds as minutes and zero-padded seconds: 125 gives 125/60 = 2 and 125%60 = 5,
         * shown as 2:05, while 3600 gives 60:00 because hours are not split out.
         */
        private void setTime(long seconds) {
            this.time.setText(String.format(Locale.US, "%d:%02d", (seconds / 60), (seconds % 60)));
        }

        /**
         * Hides only the inner score_section block and leaves the title visible; applyBestScores
         * uses this when there is no record to show.
         */
        private void setScoreSectionVisibility(int visibility) {
            container.findViewById(R.id.score_section).setVisibility(visibility);
        }
    }

    /**
     * Current phase, one of the PHASE_ constants; setupTexts sets it to welcome while the view is
     * created.
     */
    private int phase;

    private TaquinBoardView boardView;
    private TextView titleView;
    private Button playButton;

    // Score elements
    private ScoreSection rightScore;
    private ScoreSection leftScore;

    /**
     * Section that receives onTimeUpdate, onScoreUpdate and onMoveUpdate, and whose values feed
     * the share message. It is rightScore during play and switches to leftScore when the win fade
     * ends.
     */
    private ScoreSection activeScore;

    /**
     * Picture shown beside the board during play; the win animation hides it and a restart shows
     * it again.
     */
    private ImageView solvedImage;
    private View boardFrame;

    // True when the saved board is restored instead of starting a fresh one
    private boolean startNewGame = false;

    // Final layout elements
    private GCToolbar toolbar;
    private ViewGroup footer;
    private RelativeLayout root;

    /********************************* Inherited Methods ************************************/

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Paints the parent container, not just the inflated view, with the general background
        // colour.
        container.setBackgroundColor(GOColorManager.from(getContext())
                .getColor("application_general_background"));
        View view = inflater.inflate(R.layout.taquin_play, container, false);

        // Setup the component
        root = (RelativeLayout)view;
        boardView = view.findViewById(R.id.board);
        // Sets up a 4 by 4 board whose tile drawables are named from the pattern, with this
        // fragment as listener. It starts in the solved state, so the complete picture shows until
        // play begins.
        boardView.init("taquin_tile_%d",
                4,
                4, TaquinBoardView.BoardState.SOLVED, this);

        // Set the layout params of the board manually with INT corrections.
        boardView.getLayoutParams().width  = boardView.width();
        // The board reports its own integer width and height, and these are copied into its layout
        // params before the first layout pass.
        boardView.getLayoutParams().height = boardView.height();

        footer = view.findViewById(R.id.footer);

        leftScore = new ScoreSection((ViewGroup)view.findViewById(R.id.left_score));
        leftScore.setContainerVisibility(View.VISIBLE);
        rightScore = new ScoreSection((ViewGroup)view.findViewById(R.id.right_score));
        // Only the left panel shows on the welcome screen; the right one appears when the start
        // fade ends.
        rightScore.setContainerVisibility(View.GONE);

        // Live updates go to the right panel from the start, although it stays hidden until play
        // begins.
        activeScore = rightScore;

        boardFrame  = view.findViewById(R.id.board_frame);
        GCViewUtils.setBackground(boardFrame, GOImageManager.from(getContext()).getDesignDrawable("taquin_frame"));

        playButton = view.findViewById(R.id.play_button);

        playButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        // Puts the design drawable on the left side of the play button, next to its text.
        playButton.setCompoundDrawablesWithIntrinsicBounds(GOImageManager.from(getContext()).getDesignDrawable("taquin_button"), null, null, null);
        GCViewUtils.setBackground(playButton,
                GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        playButton.setOnClickListener(playClickListener);

        titleView = view.findViewById(R.id.title);

        titleView.setTextColor(GOColorManager.from(getContext())
                .getColor("list_cell_text"));
        solvedImage = view.findViewById(R.id.solved_image);
        solvedImage.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(
                        "taquin_original"));

        // setupTexts fills the title, the play text and the best scores, then returns
        // PHASE_WELCOME, so every newly created view starts at the welcome screen.
        phase = setupTexts(savedInstanceState, view);
        root.requestLayout();

        toolbar = view.findViewById(R.id.toolbar);
        createToolbarOptions(toolbar);

        toolbar.setOnItemSelectedListener(this);

        // The toolbar stays hidden on the welcome screen and is revealed when the start fade ends.
        toolbar.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void createToolbarOptions(GCToolbar toolbar) {
        // Only the refresh item is added here; onGameSolved adds the share item and restartGame
        // removes it again.
        toolbar.addItem("gd_action_bar_refresh", R.id.action_bar_refresh, GOTextManager.from(getContext()).getString(104013));
    }

    /**
     * Builds a share chooser whose text comes from format string 104007, filled with the project
     * name and the texts currently shown in activeScore's value views. After a win these are the
     * finished game's numbers.
     */
    public GOIntentChooser getSharingProvider() {
        GOTextManager textManager = GOTextManager.from(getActivity());
        String projectName = GOAppInfo.INSTANCE.getProjectName(getContext());
        String message = String.format(Locale.US,
                textManager.getString(104007),
                projectName,
                this.activeScore.getScoreView().getText(),
                this.activeScore.getMovesView().getText(),
                this.activeScore.getScoreView().getText());

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, textManager.getUSString(51541, projectName));
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);

        // A separate Facebook share intent carries the same message plus the application URL.
        Intent facebookIntent = FacebookShareFragment.createFacebookSharingIntent(getContext(), GOAppInfo.INSTANCE.getProjectName(getContext()), message, null, GOAppInfo.INSTANCE.getApplicationUrl(getContext()), null);

        // Create the GOIntentChooser and filter out the default Facebook client
        GOIntentChooser chooser = new GOIntentChooser(getActivity(), shareIntent, "share_game", getMetricsViewName());
        // The custom Facebook entry is added explicitly while the filter policy drops the native
        // app package, so that app is offered only through the custom intent.
        chooser.addIncluded(GOActivityResolveInfo.forFacebook(getActivity(), facebookIntent));
        chooser.setFilterPolicy(new GOIntentChooser.ExcludeFilterPolicy("com.facebook.katana"));

        return chooser;
    }

    @Override
    public void onToolbarItemSelected(View view, int id) {
        // Share exists only after a win; refresh opens a confirmation dialog that pauses the timer
        // while it is open.
        switch (id) {
            case R.id.action_bar_share:
                getSharingProvider().createDialog(getActivity()).show();
                break;

            case R.id.action_bar_refresh:
                this.showRestartDialog();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only a game in progress is written to the bundle; on the welcome and win screens nothing
        // extra is stored.
        if (phase == PHASE_PLAY) {
            savedInstanceState.putLong("TIME", boardView.getSeconds());
            savedInstanceState.putLong("SCORE", boardView.getScore());
            savedInstanceState.putInt("MOVES", boardView.getMoves());
            savedInstanceState.putIntArray("BOARD", boardView.getBoardState());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    /********************************* Helpers **********************************************/

    private int setupTexts(Bundle savedInstanceState, View view) {
        GOTextManager textManager = GOTextManager.from(getContext());

        // Set up titles with appropriate texts
        titleView.setText(String.format(Locale.US, textManager.getString(104008),
                                                   GOAppInfo.INSTANCE.getProjectName(getContext())));
        playButton.setText(textManager.getString(104004));

        // Apply best scores to the left-most text view
        applyBestScores(leftScore);

        return PHASE_WELCOME;
    }

    /**
     * Reads the game stored by saveGame, using -1 for any missing number, and passes whatever
     * parseBoard returns, null included, to the board. It is called only from the start fade's end
     * handler, after a resume was accepted.
     */
    private void restoreBoard() {
        // Retrieve information from the store
        SharedPreferences preferences = getContext().getSharedPreferences(
                                            "goevent",
                                            0);
        long score = preferences.getLong(GOUtils.getTaquin("SCORE"), -1L);
        long time  = preferences.getLong(GOUtils.getTaquin("TIME"), -1L);
        int moves  = preferences.getInt(GOUtils.getTaquin("MOVES"), -1);
        int[] board= parseBoard(preferences.getString(GOUtils.getTaquin("BOARD"), ""));

        boardView.restoreBoardState(
                score,
                time,
                moves,
                board);
    }

    /**
     * Turns the comma-separated form written by boardToString back into ints, so "3,1,2" gives [3,
     * 1, 2]. Any entry that is not an integer makes the whole result null. An empty string splits
     * into one empty entry that fails to parse, so a missing board also yields null.
     */
    private int[] parseBoard(String boardString) {
        int[] entries = null;

        try {
            String[] valuesString = boardString.split(",");
            int index = 0;
            entries = new int[valuesString.length];

            for (String s : valuesString) {
                entries[index++] = Integer.parseInt(s);
            }
        } catch (NumberFormatException e) {
            entries = null;
        }

        return entries;
    }

    /**
     * Shows the stored bests in the given section. A stored best score of 0, or no stored score at
     * all, counts as no record: the title switches to text 104009, the score block is hidden and
     * moves and time are left unset.
     */
    private void applyBestScores(ScoreSection sectionView) {
        SharedPreferences preferences = getContext().getSharedPreferences(
                "goevent",
                0);
        long score = preferences.getLong(GOUtils.getTaquin("BEST_SCORE"), 0L);
        long time  = preferences.getLong(GOUtils.getTaquin("BEST_TIME"), 0L);
        int moves  = preferences.getInt(GOUtils.getTaquin("BEST_MOVES"), 0);

        if (score != 0) {
            sectionView.setMoves(moves);
            sectionView.setTime(time);
            sectionView.setScore(score);
            sectionView.setTitle(
                    GOTextManager
                            .from(getContext())
                            .getString(104003));
        } else {
            sectionView.setTitle(
                    GOTextManager
                            .from(getContext())
                            .getString(104009));
            sectionView.setScoreSectionVisibility(View.GONE);
        }
    }

    /**
     * A saved game counts as present whenever the BOARD key exists; the numeric keys are not
     * checked.
     */
    private boolean hasSavedGame() {
        SharedPreferences preferences = getActivity().getSharedPreferences("goevent", 0);

        return  preferences.contains(GOUtils.getTaquin("BOARD"));
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. The positive button restores the
     * saved board and the negative button starts a fresh shuffle; either way clearSavedGame runs
     * once the start fade ends.
     */
    private void showResumeDialog() {
        GOTextManager textManager = GOTextManager.from(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(textManager.getString(104010))
               .setCancelable(false)
               .setPositiveButton(textManager.getString(125),
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                               startGame(true);
                           }
                       })
               .setNegativeButton(textManager.getString(126),
                       new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                               dialog.cancel();
                               startGame(false);
                           }
                       });
        builder.create().show();
    }

    /**
     * Records whether to restore, then fades out the play button, left scores, title and board
     * together, each with its own animation object. Only the play button's fade carries
     * startAnimationListener, so its end triggers the board setup; the other fades last the same
     * 750 ms and end with it.
     */
    private void startGame(boolean newGame) {
        this.startNewGame = newGame;

        AlphaAnimation alphaAnimation = createFade(false);
        alphaAnimation.setAnimationListener(startAnimationListener);
        playButton
                .startAnimation(alphaAnimation);

        alphaAnimation = createFade(false);
        leftScore
                .startAnimation(alphaAnimation);

        alphaAnimation = createFade(false);
        titleView
                .startAnimation(alphaAnimation);

        alphaAnimation = createFade(false);
        boardView
                .startAnimation(alphaAnimation);

        // Sends the start event and opens the play timing, which stopTimingMetrics or restartGame
        // closes later.
        GOMetricsManager.from(getActivity())
                        .sendEvent(String.format(Locale.US,
                                                 "game_%s",
                                                 "slidingpuzzle"),
                                   "start",
                                   null,
                                   null);

        GOMetricsManager.from(getActivity())
                        .startTiming(String.format(Locale.US,
                                                 "game_%s",
                                                 "slidingpuzzle"),
                                   "play",
                                   null);
    }

    /**
     * Removes the four saved-game keys and commits synchronously; the best-score keys are kept.
     */
    private void clearSavedGame() {
        SharedPreferences.Editor preferences = getActivity().getSharedPreferences("goevent", 0).edit();

        preferences.remove(GOUtils.getTaquin("BOARD"));
        preferences.remove(GOUtils.getTaquin("MOVES"));
        preferences.remove(GOUtils.getTaquin("SCORE"));
        preferences.remove(GOUtils.getTaquin("TIME"));

        preferences.commit();
    }

    /**
     * Builds a 750 ms fade in either direction. Fill-after keeps the final alpha once the fade is
     * done, so a faded-out view stays invisible until its animation is cleared or replaced.
     */
    private AlphaAnimation createFade(boolean fadeIn) {
        AlphaAnimation animation;

        if (fadeIn) {
            animation = new AlphaAnimation(0.0F, 1.0F);
        } else {
            animation = new AlphaAnimation(1.0F, 0.0F);
        }

        animation.setDuration(750L);
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * Stops the board timer right after showing the dialog, so time does not run while the user
     * decides. Cancelling restarts the timer unless the game is already won, where it must stay
     * stopped.
     */
    private void showRestartDialog() {
        GOTextManager textManager = GOTextManager.from(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(textManager.getString(104005).concat("?"))
                .setCancelable(false)
                .setPositiveButton(textManager.getString(125),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                restartGame();
                            }
                        })
                .setNegativeButton(textManager.getString(126),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                // Check for completion
                                if (phase != PHASE_WIN) {
                                    boardView.startTimer();
                                }
                            }
                        });

        builder.create().show();

        boardView.stopTimer();
    }

    /**
     * Moves straight into the play phase with a fresh shuffled board, skipping the welcome fades.
     * Animations are cleared so fill-after fades no longer hide views. The left panel is hidden,
     * the right panel becomes active again and the share item is removed. The previous play timing
     * is closed before a new start event and timing are sent.
     */
    private void restartGame() {
        phase = PHASE_PLAY;
        stopGameViews();
        boardView.newGame();
        boardView.requestGameValues();
        leftScore.setContainerVisibility(View.INVISIBLE);
        activeScore = rightScore;
        activeScore.setTitle(
                GOTextManager
                        .from(getContext())
                        .getString(104006));

        solvedImage.setVisibility(View.VISIBLE);

        rightScore.setTitle("");

        // The activity can be null when the fragment is detached, so the options menu is only
        // invalidated when one is attached.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        titleView.setVisibility(View.GONE);

        footer.requestLayout();
        toolbar.removeItemById(R.id.action_bar_share);

        //Stop previous timing track
        GOMetricsManager.from(getActivity())
                .stopTiming(String.format(Locale.US,
                                "game_%s",
                                "slidingpuzzle"),
                        "play",
                        null);

        //Send event for start the game
        GOMetricsManager.from(getActivity())
                        .sendEvent(String.format(Locale.US,
                                                 "game_%s",
                                                 "slidingpuzzle"),
                                   "start",
                                   null,
                                   null);

        //Start timing
        GOMetricsManager.from(getActivity())
                        .startTiming(String.format(Locale.US,
                                                 "game_%s",
                                                 "slidingpuzzle"),
                                   "play",
                                   null);
    }

    /**
     * Acts only while phase is welcome; with a saved game present, the resume dialog decides
     * whether to restore it.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phase == PHASE_WELCOME) {
                if (hasSavedGame()) {
                    showResumeDialog();
                } else {
                    startGame(false);
                }
            }
        }
    };

    /**
     * Clearing animations and stopping the timer keeps time from running while the screen is not
     * visible; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopGameViews();
        boardView.stopTimer();
    }

    private void stopGameViews() {
        boardView.clearAnimation();
        titleView.clearAnimation();
        leftScore.clearAnimation();
        rightScore.clearAnimation();
        solvedImage.clearAnimation();
        boardFrame.clearAnimation();
        playButton.clearAnimation();
    }

    /**
     * Restarts the timer only for an unsolved board, so the welcome and win screens keep it
     * stopped, and keeps the best-score panel hidden during play.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (boardView.isUnsolved()) {
            boardView.startTimer();
            leftScore.setContainerVisibility(View.INVISIBLE);
        }
    }

    /********************************* Animation Helpers ************************************/
    private Animation.AnimationListener startAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) { }

        @Override
        public void onAnimationRepeat(Animation animation) { }

        // Runs when the play button's fade-out finishes and builds the play screen. It removes the
        // button, hides the title and bests, and fades in the board, right panel, picture, frame
        // and toolbar. It then loads either the restored or a new board and drops the saved game.
        @Override
        public void onAnimationEnd(Animation animation) {
            // Remove the start button from the stage
            footer.removeView(playButton);

            titleView.setVisibility(View.GONE);

            // Hide the best scores
            leftScore.setContainerVisibility(View.INVISIBLE);

            // Moves the board out of the solved-picture state before the new or restored board is
            // loaded further down.
            boardView.swapState(TaquinBoardView.BoardState.SOLVED, TaquinBoardView.BoardState.UNSOLVED);

            // The board fade-in has its own animation without fill-after; winFadeInListener starts
            // the timer and enters play only once it ends.
            AlphaAnimation animationFadeIn = new AlphaAnimation(
                    0.0F,
                    1.0F);

            animationFadeIn.setDuration(750L);
            animationFadeIn.setAnimationListener(winFadeInListener);

            // Clears the fill-after fade-out first so the board's fade-in starts from a clean
            // state.
            boardView.clearAnimation();
            boardView.startAnimation(animationFadeIn);

            AlphaAnimation fadeAnimation = createFade(true);

            rightScore.startAnimation(fadeAnimation);
            rightScore.setScoreSectionVisibility(View.VISIBLE);
            rightScore.setContainerVisibility(View.VISIBLE);

            fadeAnimation = createFade(true);
            solvedImage.startAnimation(fadeAnimation);
            solvedImage.setVisibility(View.VISIBLE);

            fadeAnimation = createFade(true);
            boardFrame.startAnimation(fadeAnimation);
            boardFrame.setVisibility(View.VISIBLE);

            toolbar.setVisibility(View.VISIBLE);

            fadeAnimation = createFade(true);
            toolbar.startAnimation(fadeAnimation);

            ViewGroup.LayoutParams params = boardFrame.getLayoutParams();

            // The frame is sized to the board plus the frame's padding, so the frame surrounds the
            // board.
            params.width  = boardView.getWidth() + boardFrame.getPaddingTop() + boardFrame.getPaddingBottom();
            params.height = boardView.getHeight() + boardFrame.getPaddingLeft() + boardFrame.getPaddingRight();

            boardView.requestGameValues();
            root.requestLayout();

            // startNewGame is true after the resume dialog's positive answer, so the stored board
            // is restored; otherwise a new shuffle is made.
            if (startNewGame) {
                restoreBoard();
            } else {
                boardView.newGame();
            }

            // The saved game is cleared as soon as play starts, so one exists again only after the
            // next onStop during play.
            clearSavedGame();
        }
    };

    /**
     * Marks the board as animating for the length of the fade-in. When the fade ends it starts the
     * timer, switches to the play phase and drops the animating state, so play only counts from
     * that point.
     */
    private Animation.AnimationListener winFadeInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            boardView.addState(TaquinBoardView.BoardState.ANIMATING);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            boardView.startTimer();
            phase = PHASE_PLAY;
            boardView.removeState(TaquinBoardView.BoardState.ANIMATING);

            toolbar.setVisibility(View.VISIBLE);
        }
    };

    // Win listener
    private Animation.AnimationListener winListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Runs after the solved picture fades out following a win, and shows the congratulation
        // title and the game's result in the left panel. The left panel is made active before
        // values are requested, so the live numbers land there. The right panel then shows the
        // bests once updateBestScores has compared this game against them.
        @Override
        public void onAnimationEnd(Animation animation) {
            GOTextManager textManager = GOTextManager.from(getContext());
            solvedImage.setVisibility(View.GONE);

            AlphaAnimation alphaAnimation = createFade(true);
            leftScore.setContainerVisibility(View.VISIBLE);
            leftScore.startAnimation(alphaAnimation);

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(textManager.getString(104011));

            alphaAnimation = createFade(true);
            titleView.startAnimation(alphaAnimation);

            leftScore.setTitle(
                    textManager.getString(104006));

            // The right panel fades back in here after onGameSolved faded it out.
            alphaAnimation = createFade(true);
            rightScore.startAnimation(alphaAnimation);

            // Set our score active
            activeScore = leftScore;

            // Update information for left-most
            boardView.requestGameValues();
            updateBestScores(rightScore);

            // Set descriptions
            rightScore.setTitle(textManager.getString(104003));
            rightScore.setScoreSectionVisibility(View.VISIBLE);
        }
    };

    /********************************* Interface Methods ************************************/

    private void updateBestScores(ScoreSection activeScore) {
        SharedPreferences preferences = getContext()
                .getSharedPreferences("goevent",
                        0);

        // Missing bests default to the minimum values, so the first completed game always passes
        // the comparison below and becomes the record.
        long bestTime = preferences.getLong(GOUtils.getTaquin("BEST_TIME"), Long.MIN_VALUE); // Let this be our
                                                                                             // default value
        long bestScore = preferences.getLong(GOUtils.getTaquin("BEST_SCORE"), Long.MIN_VALUE);
        int bestMoves = preferences.getInt(GOUtils.getTaquin("BEST_MOVES"), Integer.MIN_VALUE);

        // Update the best scores when the current one is at least as good
        if (boardView.getScore() >= bestScore) {
            // Ties replace the record too, so an equal score overwrites the stored time and moves.
            // For example, stored 500 and current 500 stores the current game's time and moves.
            bestScore = boardView.getScore();

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(GOUtils.getTaquin("BEST_SCORE"),
                    bestScore);

            bestTime = boardView.getSeconds();
            editor.putLong(GOUtils.getTaquin("BEST_TIME"), bestTime);

            bestMoves = boardView.getMoves();
            editor.putInt(GOUtils.getTaquin("BEST_MOVES"), bestMoves);

            editor.commit();
        }

        // The section shows the record after any update; if the current score was lower, these are
        // the stored values unchanged.
        activeScore.setMoves(bestMoves);
        activeScore.setScore(bestScore);
        activeScore.setTime(bestTime);
    }

    /**
     * Called by the board when it is solved. It enters the win phase, stops the timer and marks
     * the board as won, then fades out the solved picture (whose end runs winListener) and the
     * right panel. Finally it adds the share item and closes the play timing.
     */
    @Override
    public void onGameSolved() {
        phase = PHASE_WIN;
        boardView.stopTimer();
        boardView.addState(TaquinBoardView.BoardState.WIN);

        leftScore.setTitle(
                GOTextManager
                        .from(getContext())
                        .getString(104006));
        leftScore.setScoreSectionVisibility(View.VISIBLE);

        AlphaAnimation animation = createFade(false);
        animation.setAnimationListener(winListener);
        solvedImage.startAnimation(animation);

        animation = createFade(false);
        rightScore.startAnimation(animation);

        toolbar.addItem("gd_action_bar_share", R.id.action_bar_share, GOTextManager.from(getContext())
                .getString(114));

        GOMetricsManager.from(getActivity())
                .sendEvent(String.format(Locale.US,
                                "game_%s",
                                "slidingpuzzle"),
                        "complete",
                        null,
                        null);

        stopTimingMetrics();
    }

    /**
     * Closes the play timing opened in startGame or restartGame; onDestroy calls it as well.
     */
    private void stopTimingMetrics() {
        GOMetricsManager.from(getActivity())
                .stopTiming(String.format(Locale.US,
                                "game_%s",
                                "slidingpuzzle"),
                        "play",
                        null);
    }

    /**
     * Board callbacks are routed to whichever section is active: the right one during play, the
     * left one after a win.
     */
    @Override
    public void onTimeUpdate(long time) {
        this.activeScore.setTime(time);
    }

    @Override
    public void onScoreUpdate(long value) {
        this.activeScore.setScore(value);
    }

    @Override
    public void onMoveUpdate(int value) {
        this.activeScore.setMoves(value);
    }

    /**
     * Writes the game in progress to preferences before stopping, so a later visit can offer to
     * resume it.
     */
    @Override
    public void onStop() {
        if (phase == PHASE_PLAY) {
            saveGame();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopTimingMetrics();
    }

    /********************************* Game State *******************************************/

    private void saveGame() {
        // The board is stored as a comma-separated string because preferences cannot hold int
        // arrays; commit writes synchronously.
        SharedPreferences.Editor preferences = getActivity().getSharedPreferences("goevent", 0).edit();

        preferences.putLong(GOUtils.getTaquin("SCORE"), boardView.getScore());
        preferences.putLong(GOUtils.getTaquin("TIME"), boardView.getSeconds());
        preferences.putInt(GOUtils.getTaquin("MOVES"), boardView.getMoves());
        preferences.putString(GOUtils.getTaquin("BOARD"), boardToString());

        preferences.commit();
    }

    /**
     * Joins the board entries with commas and no trailing separator, so [3, 1, 2] becomes "3,1,2"
     * and an empty array becomes an empty string; parseBoard reads this form back.
     */
    private String boardToString() {
        int[] entries = boardView.getBoardState();
        StringBuilder builder = new StringBuilder();
        String separator = "";

        for (int i = 0; i < entries.length; i++) {
            builder.append(separator);
            separator = ",";
            builder.append(String.valueOf(entries[i]));
        }

        return builder.toString();
    }

    /********************************* Metrics *******************************************/

    @Override
    public String getMetricsViewName() {
        // Yields "/game/slidingpuzzle", which is also passed to the share chooser as its view
        // name.
        return String.format(Locale.US, "/game/%s", "slidingpuzzle");
    }
}
