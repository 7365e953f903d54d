/*
 * Runs a six-round music quiz screen on top of an audio player fragment. When the base class
 * delivers loaded track data, a QuizAudioEngine is built from it, and the engine's callbacks
 * (question ready, progress, end of track, question done, question failed) move a single state
 * field. showState turns that field into view visibility, animations, answer icons and score text.
 * Taps on the welcome button, the four answer buttons, the next button and the retry button call
 * into the engine and advance the state, while questionIndex counts rounds until
 * TOTAL_TRACK_IN_GAME, when the final screen stores a best score and offers contest, sharing and
 * retry. Lifecycle methods pause, resume or stop the engine, and UI updates are guarded because
 * the view holder is null whenever no view exists.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.util.GCSoundUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOAudioPlayerFragment;
import com.allevan.android.goevent.goframework.audio.GOAudioUtils;
import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOTwitterSharing;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.musicquiz.engine.QuizAudioEngine;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registered as the engine's listener in onShowData, so onQuestionReady, onQuestionProgress,
 * onEndOfTrack, onCurrentQuestionDone and onCurrentQuestionFailed are the only paths by which
 * playback and loading results reach the interface.
 */
public class QuizAudioFragment extends GOAudioPlayerFragment implements GCDetachableResultReceiver.Receiver, QuestionListener {

    private static final String LOG_TAG = QuizAudioFragment.class.getName();
    /**
     * Number of rounds in one game: the next button increments questionIndex and compares it to
     * this value, and the footer counter prints it as the denominator, for example "3/6".
     */
    public static final int TOTAL_TRACK_IN_GAME = 6;

    /**
     * Created anew in every onCreateView and set to null in onDestroyView. The four arrays are
     * indexed by answer position, so slot i holds the views for q.getAnswer(i) and for the
     * AnswerClickListener built with index i.
     */
    private class ViewHolder {

        public StatefulView stateView;			// the stateful view
        public FrameLayout root;				// the root view
        public View gameLayout;					// game layout
        public View scoreLayout;				// score layout (when the game is completed)
        
        public CountDownProgressView countdownView;	// the countdown view
        public Button nextButton;				// the next button to go to the next question
        public FrameLayout welcomeLayout;		// the welcome 'layer'
        public ProgressBar progressBar;			// the progress bar
        public TextView topText;				// top text
        public TextView bottomText;				// the bottom text
        public FrameLayout scoreFooter;			// the score footer
        public TextView totalScoreText;			// the total score view
        public TextView questionCountText;		// question count (3/6)
        public TextView currentQuestionText;	// points of the current question
                
        public ImageView covers[] = new ImageView[NUMBER_OF_RESPONSES];	// all covers
        public TextView artistNames[] = new TextView[NUMBER_OF_RESPONSES];	// names of artists
        public LinearLayout artistButtons[] = new LinearLayout[NUMBER_OF_RESPONSES];	// all buttons
        public ImageView responseIcons[] = new ImageView[NUMBER_OF_RESPONSES];	// right/wrong answer icons
    }
    
    /**
     * Click listener for an answer
     */
    private class AnswerClickListener implements OnClickListener {
    	
    	/**
    	 * Fixed answer position from 0 to NUMBER_OF_RESPONSES - 1, sent to the engine as the
    	 * player's chosen answer.
    	 */
    	private int answerIndex;
    	
    	public AnswerClickListener(int index) {
    		answerIndex = index;
    	}
    	
		/**
		 * Sends the chosen position together with the seconds still on the countdown to the
		 * engine, then reveals the result. The returned question's response tab holds the correct
		 * position at slot 0 and the chosen position at slot 1, which is how the end states also
		 * read it. A second tap on the same question is stopped because the end states make every
		 * answer button non-clickable.
		 */
		@Override
		public void onClick(View v) {
    		// answer
    		final Question q = engine.answerCurrentQuestion(answerIndex, secondsLeft);
    		
    		// The engine returns null when it has no current question to answer, so nothing is
    		// shown and the state stays as it was.
    		if (q == null) {
    			Log.e(LOG_TAG, "Answered to an unknown question");
    		} else {
    			// Right only when the chosen position equals the correct one: correct 2 and chosen
    			// 2 gives true, correct 2 and chosen 1 gives false.
    			boolean correct = (q.getResponseTab()[0] == q.getResponseTab()[1]);
    			
    			if (!correct) {
    				vibrator.vibrate(1000);
    			}
    			
    			// The state changes before the sound plays, so the good or bad icons appear
    			// together with the feedback effect; a wrong answer also vibrates for 1000 ms.
    			showState (correct ? QS_RIGHT_END : QS_WRONG_END, q);
    			GCSoundUtils.playSound(getContext(), correct ? GCSoundUtils.SoundEffect.QuizOK : GCSoundUtils.SoundEffect.QuizKO);
    		}
		}
    	
    }
    
    /**
     * Runnable driving a count down
     */
    public interface CountDownRunnable extends Runnable {
        int getCount();

        void initCountDown();

        void toggle();
    }
    
    /**
     * Holds the Animation objects that createAnimations builds for each new view. One instance is
     * started on several views at once, for example answerIn on all four answer buttons.
     */
    private class Animations {
    	// special animation for texts
    	private Animation bottomTextIn;
    	private Animation topTextIn;
    	
    	// grow / shrink animations for the answers
    	private Animation logoGrow;
    	private Animation logoShrink;
    	
    	// proposal slide up
    	private Animation slideUp;
    	
    	// fade in
    	private Animation fadeIn;
    	
    	// general animations for game
    	private Animation answerIn;
    	private Animation answerOut;
    }
    
    // constants for the game
    public static final int NUMBER_OF_RESPONSES = 4;
    /**
     * Seconds given for one question. secondsLeft starts here, and the countdown view shows the
     * remaining seconds as text and the elapsed seconds as progress.
     */
    public static final int TIME_TO_PLAY = 30;
    /**
     * Argument key whose value is read both to choose the track provider and to derive the audio
     * session ID passed to the engine.
     */
    public static final String ARGS_URL = "com.allevan.android.goevent.quizaudio.engine.URL";
    
    // states for the game
    private static final int QS_UNKNOWN = -1;		// unknown state used at startup
    private static final int QS_INIT = 0;			// the game data is loading
    private static final int QS_START = 1;			// the game is started (display start button)
    private static final int QS_START_PLAYING = 2;	// the game is started (playing state, display progress bar)
    private static final int QS_PLAYING = 3;		// question is initialized, the game is in 'playing mode'
    private static final int QS_WRONG_END = 4;		// last question is wrong (enables next button)
    private static final int QS_RIGHT_END = 5;		// last question is right (enables next button)
    private static final int QS_PENDING = 6;		// transition between play and question
    private static final int QS_PLAYING_END = 7;	// transition to the next question while it loads
    private static final int QS_FINAL = 8;			// game is over, display the final score
    
    // view holder
    private ViewHolder views;
    
    // the engine
    private QuizAudioEngine engine;
    
    // the track provider
    private QuizAudioTrackProvider trackProvider;
    /**
     * Obtained once in onCreateView and kept across view recreation; used for the one-second
     * vibration on a wrong answer.
     */
    private Vibrator vibrator;
    /**
     * Shared drawable put on all four cover views before any question loads, so no stale cover
     * from the layout is shown.
     */
    private Drawable defaultCover;
    
    // current state of interface
    private int state = QS_UNKNOWN;
    
    // has been paused
    private boolean paused = false;	// if game has been paused
    
    /**
     * Reset to TIME_TO_PLAY in onQuestionReady, lowered by onQuestionProgress, forced to 0 in
     * onEndOfTrack, and passed to the engine as the remaining time when the player answers.
     */
    private int secondsLeft = TIME_TO_PLAY;		// count down of question
    /**
     * Zero-based round counter: it is shown as questionIndex + 1 and reset to 0 by restartGame.
     */
    private int questionIndex = 0;	// current question - 0 to 6
    
    // animations of game
    private Animations animations = new Animations();
    
    /**
     * @return the current track provider
     */
    private QuizAudioTrackProvider getTrackProvider() {
    	if (trackProvider != null) {
    		return trackProvider;
    	}
    	
    	String url = getArguments().getString(ARGS_URL);
    	trackProvider = QuizAudioTrackProvider.providerForUrl (url);
    	
    	return trackProvider;
    }
    
    public Drawable getImageLogo (Context context) {
    	if (getTrackProvider() != null) {
    		// Reads the field directly because the getTrackProvider call just above has already
    		// filled it when a provider exists.
    		return GOImageManager.from(context).getDesignDrawable(trackProvider.getImageLogo());
    	}
    	
    	return null;
    }
    
    /**
     * called when activity reaches onPause
     */
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// pause the mediaplayer
    	if (engine != null) {
    		// let the screen turn off again
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		
			paused = true;
    		
    		if (engine.isPlayingQuiz()) {
        		engine.pause();
    		}
    	}
    }
    
    /**
     * called when activity resume
     */
	@Override
	public void onResume() {
		super.onResume();

		// resume the mediaplayer
    	if (engine != null) {
    		// keep the screen on while playing
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // check if a question was running
            if (!engine.isPlayingQuiz() && ((state == QS_PLAYING) || (state == QS_PLAYING_END) || (state == QS_START_PLAYING)) ) {
            	// the track is no longer playing, release the engine and end the question
		        engine.release(getActivity());
				onEndOfTrack();
            } else if (paused && ((state == QS_PLAYING) || (state == QS_PLAYING_END) || (state == QS_START_PLAYING)) ) {
            	// the game is running
            	engine.resume();
            }
            
			// Cleared in every case so the next onResume only resumes after a fresh onPause.
			paused = false;
    	}
	}
    
    
    /**
     * Life cycle of destruction
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// destroy the mediaplayer, engine, etc.
    	if (engine != null) {
    		// clean player
    		disconnect(engine.getPlayerReceiver());
    		
    		// stop player if needed
    		if (engine.isPlayingQuiz()) {
    			engine.stop();
    		}
    		
    		engine = null;
    	}
    	
    	// stop metrics
    	stopGameTiming();
    }
    
    /**
     * stop game metrics
     */
    private void stopGameTiming() {
    	// The category "game_audioquiz" and the action "play" must match the startTiming call in
    	// the welcome button listener for the measurement to pair up.
    	GOMetricsManager
            .from(getActivity())
            .stopTiming(String.format(Locale.US, "game_%s", "audioquiz"), "play", null);
    }
    
    /**
     * Called by the retry button. The counter goes back to zero, the engine clears its game, and
     * QS_START shows the welcome button again with the score text reset to 0 and the counter at
     * 1/6; timing starts again only when the player presses the welcome button.
     */
    private void restartGame()  {
		// set initial parameters
		questionIndex = 0;

		engine.reset();
		changeState(QS_START);
    }
    
    /**
     * Load Album cover, falling back to the default cover
     */
    private void loadAlbumCover(ImageView v, String url) {
        // A null or empty URL falls back to the named default cover design image instead of
        // leaving the previous question's cover.
        if (TextUtils.isEmpty(url)) {
            url = "quizaudio_cover_default";
        }
        GOImageManager.from(getContext())
            .setImage(url, v);
    }
    
    /**
     * Create all animations
     */
    private void createAnimations() {
		// Builds fresh Animation objects each time, because onCreateView calls this for every new
		// view. The two text animations slide vertically by dimension-resource offsets with an
		// overshooting interpolator, and fillAfter keeps the text at the end position until
		// clearAnimation is called in QS_START.
		animations.bottomTextIn = new TranslateAnimation (0, 0, 0, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_bottom_text));
		animations.bottomTextIn.setDuration(1000);
        animations.bottomTextIn.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.bottomTextIn.setFillAfter(true);
        
		animations.topTextIn = new TranslateAnimation (0, 0, 0, getResources().getDimensionPixelSize(R.dimen.quizaudio_welcome_top_text));
        animations.topTextIn.setDuration(1000);
        animations.topTextIn.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.topTextIn.setFillAfter(true);
        
        // Scales to 110% around the view centre; the end states use it to highlight the chosen or
        // correct button while logoShrink scales the others to 90%.
        animations.logoGrow = new ScaleAnimation (1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animations.logoGrow.setDuration(500);
        animations.logoGrow.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.logoGrow.setFillAfter(true);
        
        animations.logoShrink = new ScaleAnimation (1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animations.logoShrink.setDuration(500);
        animations.logoShrink.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.anticipate_overshoot_interpolator));
        animations.logoShrink.setFillAfter(true);
        
        animations.fadeIn = new AlphaAnimation (0, 1);
        animations.fadeIn.setDuration(1000);
        animations.fadeIn.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_interpolator));
        // With reverse mode and one repeat, the alpha goes 0 to 1 in 1000 ms and then back to 0 in
        // another 1000 ms; fillAfter keeps the final value, so the question's points text appears
        // and then fades away after about two seconds.
        animations.fadeIn.setRepeatMode(Animation.REVERSE);
        animations.fadeIn.setRepeatCount(1);
        animations.fadeIn.setFillAfter(true);
        
        // Moves from 100 px below the resting position up to it over one second.
        animations.slideUp = new TranslateAnimation (0, 0, 100, 0);
        animations.slideUp.setDuration(1000);
        
        // this animation allows to go forward or backward in the transition
        animations.answerIn = AnimationUtils.loadAnimation(getContext(), R.anim.animation_in_quiz);
        animations.answerOut = AnimationUtils.loadAnimation(getContext(), R.anim.animation_out_quiz);
        animations.answerOut.setFillAfter(true);
    }
    
    /**
     * create the view
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// vibrator
    	if (vibrator == null) {
    		// Fetched only once; later view recreations reuse the same service object.
    		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    	}
    	
    	GOTextManager tm = GOTextManager
                .from(getContext());

    	// create animations
    	createAnimations();
    	    	
    	// create view holder and root view
    	views = new ViewHolder();
    	// Inflated without attaching to the container; the fragment framework attaches the
    	// returned view.
    	views.root = (FrameLayout)inflater.inflate(R.layout.musicquiz, container, false);
        // Applies the colour matching the current state, so a recreated view starts with the right
        // background.
        updateBackground();
    	
    	// stateful view
    	views.stateView = views.root.findViewById(com.allevan.summertime.R.id.stateful_view);
        views.stateView.setErrorImageResource("design_general_empty");
        views.stateView.setErrorTitle(tm.getString(103302));
        views.gameLayout = views.root.findViewById(R.id.quiz_game);
        views.scoreLayout = views.root.findViewById(R.id.game_score);

        // On a fresh creation the error view starts hidden. On a restored creation its visibility
        // is left as the layout gives it, and showState below hides it again if visible.
        if (savedInstanceState == null) {
            views.stateView.setVisibility(View.GONE);
        }
    	
    	// initial text
    	views.bottomText = views.root.findViewById(R.id.quiz_text_bottom);
    	views.bottomText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
        // Builds a two-line text from two localized strings; the second line is enlarged to 1.6
        // times and recoloured with the title colour.
        String bottom = String.format("%s\n%s", tm.getString(103301),
                tm.getString(103303));
        SpannableString spannableBottom = new SpannableString(bottom);
        int index = bottom.indexOf("\n");
        // The styling requires at least one character before the line break. Example: for
        // "Guess\nThe tune" the break is at 5, so characters 6 to the end get both spans.
        if (index > 0) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan (1.6f);
            spannableBottom.setSpan(sizeSpan, index + 1, bottom.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableBottom.setSpan(new ForegroundColorSpan(GOColorManager.from(getContext()).getColor("list_cell_title")),
                    index + 1, bottom.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    	views.bottomText.setText(spannableBottom);

    	views.topText = views.root.findViewById(R.id.quiz_text_top);
    	views.topText.setTextColor(GOColorManager.from(getContext())
                .getColor("list_cell_text"));
    	
    	// The localized format string receives the project name as its argument, formatted with
    	// Locale.US.
    	views.topText.setText(String.format(Locale.US, tm.getString(103300), GOAppInfo.INSTANCE.getProjectName(getContext())));
    	// A null logo from getImageLogo leaves no bottom drawable on the text.
    	views.topText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getImageLogo(getContext()));
    	
        // initial button for welcome screen
        views.welcomeLayout = views.root.findViewById(R.id.quiz_start_layout);
        ImageView welcomeBackground = views.welcomeLayout.findViewById(R.id.quiz_welcome_button_background);
        welcomeBackground.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable("quizaudio_welcome_button_background"));
        // Starts a game: sends the start event, begins the "play" timing that stopGameTiming later
        // stops, asks the engine for the first question and shows the loading transition. The
        // question itself arrives later through onQuestionReady; any exception while requesting it
        // switches to the error page.
        views.welcomeLayout.findViewById(R.id.quiz_welcome_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                try {
                    // metrics for start game
                    GOMetricsManager
                        .from(getActivity())
                        .sendEvent(String.format(Locale.US, "game_%s", "audioquiz"), "start", null, null);

                    // metrics time for game
                    GOMetricsManager
                        .from(getActivity())
                        .startTiming(String.format(Locale.US, "game_%s", "audioquiz"), "play", null);

                    // Requests a question with four proposals, matching the four answer slots in
                    // the view holder.
                    engine.getNextQuestion(NUMBER_OF_RESPONSES);
                    getActivity().invalidateOptionsMenu();
                    views.root.setBackgroundColor(Color.WHITE);

                    changeState(QS_START_PLAYING);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Unable to load question", e);
                    showError();
                }
			}
        	
        });
        
        ((ImageView)views.welcomeLayout.findViewById(R.id.quiz_welcome_button)).setImageDrawable(
                GOImageManager.from(getContext()).getDesignAutocoloredDrawable("quizaudio_welcome_button"));

        // progress bar for loading questions
        views.progressBar = views.root.findViewById(R.id.progress);

    	// countdown view
    	views.countdownView = views.root.findViewById(R.id.quiz_countdown);
    	views.countdownView.setTextColor(GOColorManager.from(getContext()).getColor("button_text"));
    	// Uses the stored secondsLeft so a recreated view shows the remaining time of the current
    	// question.
    	updateCountdown(secondsLeft);
    	
        // next button
        views.nextButton = views.root.findViewById(R.id.quiz_next);
        views.nextButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(views.nextButton, GOColorManager.from(getContext())
                .getButtonBackgroundDrawable(1));
        views.nextButton.setText(GOTextManager.from(getContext())
                .getString(143)
                .toUpperCase(GOLocaleManager.from(getActivity()).getLocale()));
        // Advances to the next round. Taps while already in QS_PLAYING_END are ignored so one
        // round is not skipped twice while a question loads. Example: after the sixth answer
        // questionIndex goes from 5 to 6, 6 < 6 is false, and the final score screen opens.
        views.nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == QS_PLAYING_END) {
					return;
				}
								
            	questionIndex++;
            	
            	if (questionIndex < TOTAL_TRACK_IN_GAME) {
                    // changeState passes no question, so QS_PLAYING_END plays the exit animation
                    // on the visible answer buttons while the next track loads.
                    changeState(QS_PLAYING_END);
                    try {
                        engine.getNextQuestion(NUMBER_OF_RESPONSES);
                        getActivity().invalidateOptionsMenu();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unable to load question", e);
                        showError();
                    }
            	} else {
            		// The final screen uses the general application background instead of the
            		// white game background.
            		views.root.setBackgroundColor(GOColorManager.from(getContext())
                            .getColor("application_general_background"));
            		changeState(QS_FINAL);
            	}
			}
        	
        });

    	
    	// score footer
    	// setup the scores
        views.scoreFooter = views.root.findViewById(R.id.quiz_score);
        GCViewUtils.setBackground(views.scoreFooter, GOImageManager.from(getContext())
                .getDesignDrawable("quizaudio_footer_background"));
        
        TextView label = views.scoreFooter.findViewById(R.id.quiz_score_total_score_text);
        label.setText(tm.getString(104200));

        views.totalScoreText = views.root.findViewById(R.id.quiz_score_total_score);
        views.totalScoreText.setTextColor(GOColorManager.from(getContext())
                .getColor("audioquiz_big_score_text"));
        // The engine can outlive the view, so a recreated view shows the running total instead of
        // 0.
        if (engine != null) {
        	views.totalScoreText.setText(String.valueOf(engine.getCurrentScore()));
        } else {
        	views.totalScoreText.setText(String.valueOf(0));
        }
        
        views.questionCountText = views.root.findViewById(R.id.quiz_score_count_questions);
        if (engine != null) {
        	// Counter is one-based: questionIndex 2 shows "3/6".
        	updateQuestionCount(questionIndex + 1);
        } else {
        	updateQuestionCount(1);
        }
        
                
        views.currentQuestionText = views.root.findViewById(R.id.quiz_score_current_question);
        // Clears any fade animation left from a previous view so the points text does not show a
        // stale effect.
        views.currentQuestionText.clearAnimation();
        
        // answer one
        {
	        // Each of the four blocks wires the same structure for one answer; the resource suffix
	        // 1 to 4 maps to index 0 to 3, which must match the index given to AnswerClickListener
	        // and to q.getAnswer(i).
	        views.artistButtons [0] = (LinearLayout)views.root.findViewById(R.id.artist_1);
	        views.artistButtons [0].setOnClickListener(new AnswerClickListener(0));
	        GCViewUtils.setBackground(views.artistButtons[0].findViewById(R.id.artist_layout_1), GOImageManager.from(getContext())
                    .getStateListDrawable("quizaudio_cover_background_normal",
                            "quizaudio_cover_background_alt"));
	        views.covers [0] = (ImageView)views.artistButtons [0].findViewById(R.id.artist_image_1);
	        views.artistNames [0] = (TextView)views.artistButtons [0].findViewById(R.id.artist_name_1);
	        views.responseIcons [0] = (ImageView)views.artistButtons [0].findViewById(R.id.artist_response_1);
        }
        
        // answer two
        {
	        views.artistButtons [1] = (LinearLayout)views.root.findViewById(R.id.artist_2);
            GCViewUtils.setBackground(views.artistButtons[1].findViewById(R.id.artist_layout_2), GOImageManager.from(getContext())
                    .getStateListDrawable("quizaudio_cover_background_normal",
                            "quizaudio_cover_background_alt"));
	        views.artistButtons [1].setOnClickListener(new AnswerClickListener(1));
	        views.covers [1] = (ImageView)views.artistButtons [1].findViewById(R.id.artist_image_2);
	        views.artistNames [1] = (TextView)views.artistButtons [1].findViewById(R.id.artist_name_2);
	        views.responseIcons [1] = (ImageView)views.artistButtons [1].findViewById(R.id.artist_response_2);
        }
        
        // answer three
        {
	        views.artistButtons [2] = (LinearLayout)views.root.findViewById(R.id.artist_3);
            GCViewUtils.setBackground(views.artistButtons[2].findViewById(R.id.artist_layout_3), GOImageManager.from(getContext())
                    .getStateListDrawable("quizaudio_cover_background_normal",
                            "quizaudio_cover_background_alt"));
	        views.artistButtons [2].setOnClickListener(new AnswerClickListener(2));
	        views.covers [2] = (ImageView)views.artistButtons [2].findViewById(R.id.artist_image_3);
	        views.artistNames [2] = (TextView)views.artistButtons [2].findViewById(R.id.artist_name_3);
	        views.responseIcons [2] = (ImageView)views.artistButtons [2].findViewById(R.id.artist_response_3);
        }
        
        // answer four
        {
	        views.artistButtons [3] = (LinearLayout)views.root.findViewById(R.id.artist_4);
            GCViewUtils.setBackground(views.artistButtons[3].findViewById(R.id.artist_layout_4), GOImageManager.from(getContext())
                    .getStateListDrawable("quizaudio_cover_background_normal",
                            "quizaudio_cover_background_alt"));
	        views.artistButtons [3].setOnClickListener(new AnswerClickListener(3));
	        views.covers [3] = (ImageView)views.artistButtons [3].findViewById(R.id.artist_image_4);
	        views.artistNames [3] = (TextView)views.artistButtons [3].findViewById(R.id.artist_name_4);
	        views.responseIcons [3] = (ImageView)views.artistButtons [3].findViewById(R.id.artist_response_4);
        }
    	
        // default cover
        defaultCover = GOImageManager.from(getContext()).getDesignDrawable("quizaudio_cover_default");
        views.covers[0].setImageDrawable(defaultCover);
        views.covers[1].setImageDrawable(defaultCover);
        views.covers[2].setImageDrawable(defaultCover);
        views.covers[3].setImageDrawable(defaultCover);

    	// change state
    	showState(state, engine != null ? engine.getCurrentQuestion() : null);
    	
    	// error
    	if (trackProvider == null) {
    		showError();
    	}
    	
    	return views.root;
    }
    
    /**
     * Example: index 4 gives "4/6". Callers must ensure views is non-null, as this writes straight
     * to the holder.
     */
    private void updateQuestionCount(int index) {
    	String text = String.format("%s/%s", index, TOTAL_TRACK_IN_GAME);
    	views.questionCountText.setText(text);
    }
    
    @Override
    public void onDestroyView() {
    	// Dropping the holder makes showState, updateCountdown and onCurrentQuestionDone skip UI
    	// work when engine callbacks arrive without a view.
    	super.onDestroyView();
    	
    	views = null;
    }
   
    @Override
	protected void onShowLoading(boolean loading, Bundle bundle) {
		super.onShowLoading(loading, bundle);
		
		if (loading) {
			changeState (QS_INIT);
		}
	}
	
	/**
	 * show data
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onShowData(boolean newData, Bundle bundle) {
		super.onShowData(newData, bundle);
		
		if (newData && (getActivity() != null) && (state == QS_INIT)) {
			// get tracks
			ArrayList tracks = bundle.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");
			engine = new QuizAudioEngine (getActivity(), tracks, GOAudioUtils.getSessionID(getArguments().getString(ARGS_URL)));
			engine.setListener(this);
			
			// change state
			changeState(QS_START);
			
			// bind to engine
			connect (engine.getPlayerReceiver(), true, true);
		}
	}
	
	
	/**
	 * show error
	 */
	@Override
	protected void onShowError (boolean error, Bundle bundle) {
		super.onShowError(error, bundle);
		
		if (error) {
			showError();
		}
	}
	
	/**
	 * Fatal error happened
	 */
	protected void fatalError (Context context) {
		showError ();
	}
	
	/**
	 * show error page
	 */
	private void showError () {
		// Skipped once the fragment is detached, since the colours need a context, or once the
		// view is gone.
		if (getActivity() != null && views != null) {
	        views.root.setBackgroundColor(GOColorManager.from(getContext())
                .getColor("application_general_background"));
	        views.stateView.setState(StatefulView.STATE_ERROR);
	        views.stateView.setVisibility(View.VISIBLE);
	        views.gameLayout.setVisibility(View.GONE);
	        views.scoreLayout.setVisibility(View.GONE);
		}
	}
	
    @Override
	protected Intent getSyncingIntent()
    {
        if (getTrackProvider() != null) {
        	return trackProvider.getSyncingIntent(getActivity());
        }

        return null;
    }
    
    
    /**
     * method called when the fragment is visible
     */
    @Override
    public void onFragmentActive() {
        super.onFragmentActive();
    }

    /**
     * method called when the fragment is not visible anymore
     */
    @Override
    public void onFragmentInactive() {
        super.onFragmentInactive();
    }
    
    
    /**
     * Update count down UI
     * @param seconds		the number of seconds
     */
    private void updateCountdown (int seconds) {
    	if (views == null) {
    		return;
    	}
    	views.countdownView.setText(String.valueOf(seconds));
    	views.countdownView.setProgress(TIME_TO_PLAY - seconds);
    }
    
    /**
     * called when the question is ready: the MP3 is loaded
     */
    @Override
	public void onQuestionReady(Question question) {
		if (getView() == null) {
			return;
		}
		
		// reset count down
		secondsLeft = TIME_TO_PLAY;
		updateCountdown(secondsLeft);
		
		// display
		showState (QS_PLAYING, question);
	}
    
    /**
     * called when the MP3 is playing with progress dispatch
     */
    @Override
	public void onQuestionProgress(int timeElapsed) {
		secondsLeft = Math.max (0, TIME_TO_PLAY - timeElapsed);
		updateCountdown(secondsLeft);
	}
    
    /**
     * called when the MP3 is completed
     */
    @Override
	public void onEndOfTrack() {
		secondsLeft = 0;
		updateCountdown(secondsLeft);
		
		if (!engine.getCurrentQuestion().isAnswered()) {
			engine.answerCurrentQuestion(-1, 0);
			showState (QS_WRONG_END, engine.getCurrentQuestion());
			GCSoundUtils.playSound(getContext(), GCSoundUtils.SoundEffect.QuizKO);
		}
		
		engine.timeOut();
	}
    
    /**
     * called when the current question is done
     */
    @Override
	public void onCurrentQuestionDone () {
		if (views != null) {
			views.totalScoreText.setText(String.valueOf(engine.getCurrentScore()));
		}
	}
    
    /**
     * called when the current question has failed to load
     */
    @Override
	public void onCurrentQuestionFailed() {
		// The error page replaces the game; nothing here retries loading.
		showError();
	}
    
    /**
     * Update background color
     */
    private void updateBackground () {
        // setup the background color
        if (state != QS_UNKNOWN && state != QS_START && state != QS_INIT && state != QS_FINAL)  {
            views.root.setBackgroundColor(Color.WHITE);
        } else {
            views.root.setBackgroundColor(GOColorManager.from(getContext())
                .getColor("application_general_background"));
        }
    }
    
    /**
     * Change current state of interface
     */
    private void changeState(int s) {
    	showState (s, null);
    }
    
    /**
     * show correct state of interface
     * @param s		new state
     * @param q		current question
     */
    private void showState (int s, Question q) {
    	state = s;
    	if (views != null) {
            if (views.stateView.getVisibility() == View.VISIBLE) {
                views.stateView.setVisibility(View.GONE);
                updateBackground();
            }
	    	switch (s) {
	    	// Loading screen: the welcome layer shows its spinner instead of the start button, and
	    	// no answers or score footer are visible.
	    	case QS_UNKNOWN:
	    	case QS_INIT:
	    		// reset state of interface
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.GONE);
	    		views.nextButton.setVisibility(View.GONE);
	    		views.welcomeLayout.setVisibility(View.VISIBLE);
	    		views.welcomeLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.GONE);
	    		views.welcomeLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.VISIBLE);
	    		views.progressBar.setVisibility(View.GONE);
	    		views.topText.setVisibility(View.VISIBLE);
	    		views.bottomText.setVisibility(View.VISIBLE);
	    		
	    		// hide answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			views.artistButtons [i].setVisibility(View.GONE);
	    		}
	    		
	    		// hide score footer
	    		views.scoreFooter.setVisibility(View.GONE);
	        	break;
	        	
	    	// Welcome screen with the start button. clearAnimation undoes the slide applied by
	    	// QS_START_PLAYING, whose fillAfter would otherwise keep the texts moved; the score
	    	// text and counter are reset for a new game.
	    	case QS_START:
	    		// reset state of interface
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.GONE);
	    		views.nextButton.setVisibility(View.GONE);
	    		views.welcomeLayout.setVisibility(View.VISIBLE);
	    		views.welcomeLayout.findViewById(R.id.quiz_welcome_button).setVisibility(View.VISIBLE);
	    		views.welcomeLayout.findViewById(R.id.quiz_welcome_progress).setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.GONE);
	    		views.topText.setVisibility(View.VISIBLE);
	    		views.topText.clearAnimation();
	    		views.bottomText.setVisibility(View.VISIBLE);
	    		views.bottomText.clearAnimation();
	    		
	    		// hide answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			views.artistButtons [i].setVisibility(View.GONE);
	    		}
	    		
	    		// hide additional stuff
	    		views.totalScoreText.setText(String.valueOf(0));
	    		updateQuestionCount(questionIndex + 1);
	    		views.scoreFooter.setVisibility(View.GONE);
	    		views.currentQuestionText.setVisibility(View.INVISIBLE);
	    		break;
	    		
	    	// Loading screen between questions with progress bar and score footer; answer buttons
	    	// and their icons are cleared and hidden.
	    	case QS_PENDING:
	    		// reset state of interface
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.GONE);
	    		views.nextButton.setVisibility(View.GONE);
	    		views.welcomeLayout.setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.VISIBLE);
	    		views.topText.setVisibility(View.GONE);
	    		views.bottomText.setVisibility(View.GONE);
	    		
	    		// hide answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			views.artistButtons [i].clearAnimation();
	    			views.artistButtons [i].setVisibility(View.GONE);
	    			views.responseIcons [i].setVisibility(View.GONE);
	    		}
	    		
	    		// show score footer
	    		views.scoreFooter.setVisibility(View.VISIBLE);
	    		break;
	    		
	    	// With no question, as from the next button, the answer buttons stay visible and play
	    	// the exit animation while the next track loads; with a question they are hidden at
	    	// once. Response icons are hidden either way.
	    	case QS_PLAYING_END:
	    		// reset state of interface
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.GONE);
	    		views.nextButton.setVisibility(View.GONE);
	    		views.welcomeLayout.setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.VISIBLE);
	    		views.topText.setVisibility(View.GONE);
	    		views.bottomText.setVisibility(View.GONE);
	    		
	    		// hide answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			if (q == null) {
	    				views.artistButtons [i].clearAnimation();
	    				views.artistButtons [i].startAnimation(animations.answerOut);
	    				views.artistButtons [i].setVisibility(View.VISIBLE);
	    			} else {
	    				views.artistButtons [i].clearAnimation();
	    				views.artistButtons [i].setVisibility(View.GONE);
	    			}
	    			
	    			views.responseIcons [i].setVisibility(View.GONE);
	    		}
	    		
	    		// show score footer
	    		views.scoreFooter.setVisibility(View.VISIBLE);
	    		break;
	        	
	    	// First transition after the start button: the welcome texts get their slide animation
	    	// and the progress bar shows until onQuestionReady switches to QS_PLAYING. The score
	    	// footer stays hidden until then.
	    	case QS_START_PLAYING:
	    		// set state to playing, but start the text animation
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.bottomText.startAnimation(animations.bottomTextIn);
	    		views.topText.startAnimation(animations.topTextIn);
	    		views.countdownView.setVisibility(View.GONE);
	    		views.nextButton.setVisibility(View.GONE);
	    		views.welcomeLayout.setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.VISIBLE);
	    		views.topText.setVisibility(View.GONE);
	    		views.bottomText.setVisibility(View.GONE);
	    		
	    		// hide answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			views.artistButtons [i].setVisibility(View.GONE);
	    		}
	    		
	    		// hide score footer
	    		views.scoreFooter.setVisibility(View.GONE);
	        	break;

	    	// Final screen: sends the completion event, stops game timing, hides the game layout
	    	// and fills the score layout with the score, best score, sharing buttons, contest and
	    	// retry.
	    	case QS_FINAL: {
                // metrics for game completion
                GOMetricsManager
                        .from(getActivity())
                        .sendEvent(String.format(Locale.US, "game_%s", "audioquiz"), "complete", null, null);

                // metrics game timing
                stopGameTiming();

	    		// show score
	    		views.root.setBackgroundColor(GOColorManager.from(getContext())
                        .getColor("application_general_background"));
	    		views.gameLayout.setVisibility(View.GONE);
	    		views.scoreLayout.setVisibility(View.VISIBLE);

                // hide answers
                for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
                    views.artistButtons [i].clearAnimation();
                    views.artistButtons [i].setVisibility(View.GONE);
                    views.responseIcons [i].setVisibility(View.GONE);
                }
                
                // display scores
                SharedPreferences sp = getContext().getSharedPreferences("goevent", Context.MODE_PRIVATE);
                // Integer.MIN_VALUE marks a missing entry, so the first finished game always
                // stores its score. Example: stored 120 and score 150 stores 150; score 90 keeps
                // 120.
                int bestScore = sp.getInt(GOUtils.getAudioQuizBestScore(), Integer.MIN_VALUE);
                int score = engine.getCurrentScore();
                if (bestScore == Integer.MIN_VALUE || score > bestScore) {
                    bestScore = engine.getCurrentScore();
                    // commit writes synchronously, so the stored best score is on disk before the
                    // screen shows it.
                    sp.edit().putInt(GOUtils.getAudioQuizBestScore(), bestScore).commit();
                }
                
                // A final copy is needed because bestScore may be reassigned above, and the
                // contest listener must capture an effectively final value; score is never
                // reassigned, so it is captured directly.
                final int finalBestScore = bestScore;

                GOTextManager tm = GOTextManager.from(getContext());

                TextView yourScoreText = views.scoreLayout.findViewById(R.id.game_your_score_text);
                yourScoreText.setText(tm.getString(104201));
                yourScoreText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
                
                TextView yourScoreValue = views.scoreLayout.findViewById(R.id.game_your_score_value);
                yourScoreValue.setText(Integer.toString(score));
                yourScoreValue.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_title"));
                
                TextView yourBestScore = views.scoreLayout.findViewById(R.id.game_your_best_score);
                // The localized format receives the best score and the constant 600 as its two
                // arguments.
                yourBestScore.setText(String.format(Locale.US, tm.getString(104202), bestScore, 600));
                yourBestScore.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
                
                TextView shareGameText = views.scoreLayout.findViewById(R.id.game_share_on);
                shareGameText.setText(tm.getString(104203));
                shareGameText.setTextColor(GOColorManager.from(getContext()).getColor("list_cell_text"));
                
                // contest button
                Button contestButton = views.scoreLayout.findViewById(R.id.game_contest);
                contestButton.setCompoundDrawablesWithIntrinsicBounds(
                        GOImageManager.from(getContext()).getDesignDrawable("game_contest_icon"), null, null, null);
                contestButton.setText(tm.getString(104204));
                contestButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
                GCViewUtils.setBackground(contestButton,
                        GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                // Opens the contest form in a modal activity, passing the score, the best score
                // and the game type through the bundle.
                contestButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // call contest screen
                                Bundle bundle = new Bundle();
                                bundle.putInt("com.allevan.android.goevent.fragment.ARGS_SCORE", score);
                                bundle.putInt("com.allevan.android.goevent.fragment.ARGS_BEST_SCORE", finalBestScore);
                                bundle.putString("com.allevan.android.goevent.fragment.TYPE", "audioquiz");
                                Intent intent = FeatureHelper.createModalFragmentActivity(getActivity(),
                                        FormContestFragment.class,
                                        bundle);
                                startActivity(intent);
                            }
                        }
                );

                // twitter share button
                Button twitterButton = views.scoreLayout.findViewById(R.id.share_twitter);
                twitterButton.setCompoundDrawablesWithIntrinsicBounds(
                        GOImageManager.from(getContext()).getDesignDrawable("game_twitter_icon"), null, null, null);
                twitterButton.setText(tm.getString(133));
                twitterButton.setTextColor(
                        GOColorManager.from(getContext()).getButtonTextColorStateList());
                GCViewUtils.setBackground(twitterButton,
                        GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                // The share message is formatted once when the final screen appears, from the
                // score, a localized string and the project name.
                final GOTwitterSharing sharing = new GOTwitterSharing(getContext(),
                    String.format(Locale.US, tm.getString(104206), score,
                            tm.getString(103303),
                            GOAppInfo.INSTANCE.getProjectName(getContext())));
                twitterButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the share in both metrics channels before the sharing flow
                        // starts.
                        GOMetricsManager.from(getActivity()).sendSocial("twitter", "share_game", getMetricsViewName());
                        
                        Bundle bundle = new Bundle();
                        bundle.putString("event_service", "twitter");
                        bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_game"));
                        bundle.putString("event_identifier", getMetricsViewName());
    	                GOMetricsManager
    	                .from(getActivity())
    	                .sendUserEvent("share", bundle);

                        sharing.doShareOnTwitter(getActivity(), getFragmentManager());
                    }
                });
                
                // facebook share button
                Button facebookButton = views.scoreLayout.findViewById(R.id.share_facebook);
                facebookButton.setCompoundDrawablesWithIntrinsicBounds(
                    GOImageManager.from(getContext()).getDesignDrawable("game_facebook_icon"), null, null, null);
                facebookButton.setText(tm.getString(132));
                facebookButton.setTextColor(
                        GOColorManager.from(getContext()).getButtonTextColorStateList());
                GCViewUtils.setBackground(facebookButton,
                        GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                facebookButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GOMetricsManager.from(getActivity()).sendSocial("facebook", "share_game", getMetricsViewName());
                        
                        Bundle bundle = new Bundle();
                        bundle.putString("event_service", "facebook");
                        bundle.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_game"));
                        bundle.putString("event_identifier", getMetricsViewName());
    	                GOMetricsManager
    	                .from(getActivity())
    	                .sendUserEvent("share", bundle);
    	                
    	                // Builds the same message as the Twitter share and adds the project name
    	                // and application URL.
    	                Intent intent = FacebookShareFragment.createFacebookSharingIntent(getContext(),
    	                        GOAppInfo.INSTANCE.getProjectName(getContext()),
    	                        null,
    	                        String.format(Locale.US, tm.getString(104206), score,
    	                                tm.getString(103303),
    	                                GOAppInfo.INSTANCE.getProjectName(getContext())), 
    	                        GOAppInfo.INSTANCE.getApplicationUrl(getContext()),
    	                        null);
    	                
                        getActivity().startActivity(intent);
                    }
                });

                
                // retry button
                Button retryButton = views.scoreLayout.findViewById(R.id.game_retry);
                retryButton.setCompoundDrawablesWithIntrinsicBounds(
                        GOImageManager.from(getContext()).getDesignDrawable("game_replay_icon"), null, null, null);
                retryButton.setText(tm.getString(104205));
                retryButton.setTextColor(
                        GOColorManager.from(getContext()).getButtonTextColorStateList());
                GCViewUtils.setBackground(retryButton,
                        GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
                // Restarts on the same engine and goes back to the welcome screen rather than
                // straight into a question.
                retryButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        restartGame();
                    }
                });
                
                break;
	    	}
	        	
	    	// Question is playing: covers and artist names are filled from the question when one
	    	// is given, the buttons play their entry animation and become clickable again after
	    	// the previous round disabled them, and the counter shows the current round.
	    	case QS_PLAYING:
	    		// reset state of interface
	    		// start answer animations
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.VISIBLE);
	    		views.nextButton.setVisibility(View.GONE);
	    		views.welcomeLayout.setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.GONE);
	    		views.topText.setVisibility(View.GONE);
	    		views.bottomText.setVisibility(View.GONE);
	    		
	    		// show answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			if (q != null) {
	    				loadAlbumCover (views.covers[i], q.getAnswer(i).getAlbumImageURL());
		    			views.artistNames[i].setText(q.getAnswer(i).getArtistName());
	    			}
	    			
	    			views.artistButtons [i].clearAnimation();
	    			views.artistButtons [i].startAnimation(animations.answerIn);
	    			views.artistButtons [i].setVisibility(View.VISIBLE);
	    			views.artistButtons [i].setClickable(true);
	    			views.responseIcons [i].setVisibility(View.GONE);
	    		}
	    		
	    		// show score footer
	    		views.scoreFooter.setVisibility(View.VISIBLE);
	    		updateQuestionCount(questionIndex + 1);
	        	break;

	    	// Reached from a wrong tap or from onEndOfTrack. Example: correct 2, chosen 0 puts the
	    	// good icon on button 2 and the bad icon on button 0, which grows while the others
	    	// shrink. On a timeout the chosen position is -1, so no button gets the bad icon and
	    	// button 2 gets the timeout icon.
	    	case QS_WRONG_END:
	    		// we have a wrong answer (or a timeout)
	    		// start answer animations
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.VISIBLE);
	    		views.nextButton.setVisibility(View.VISIBLE);
	    		views.welcomeLayout.setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.GONE);
	    		views.topText.setVisibility(View.GONE);
	    		views.bottomText.setVisibility(View.GONE);
	    		
	    		// show answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			if (q != null) {
	    				loadAlbumCover (views.covers[i], q.getAnswer(i).getAlbumImageURL());
		    			views.artistNames[i].setText(q.getAnswer(i).getArtistName());
		    			
		    	        // display score
		    	        int questionScore = q.computeQuestionScore();
                        views.currentQuestionText.setVisibility(View.VISIBLE);
                        views.currentQuestionText.setText(GOTextManager.from(getContext())
                                .getStringQuantity(20018, questionScore, questionScore));
                        views.currentQuestionText.clearAnimation();
                        views.currentQuestionText.startAnimation(animations.fadeIn);
	    			}
	    			
	    			// check if this is the good
	    			if (q != null && q.getResponseTab()[0] == i) {
	    				if (q.getResponseTab()[1] == -1) {
	    					views.responseIcons[i].setImageDrawable(GOImageManager.from(getContext())
                                    .getDesignDrawable("quizaudio_cover_good_timeout"));
	    					views.responseIcons[i].setVisibility(View.VISIBLE);
	    				} else {
	    					views.responseIcons[i].setImageDrawable(GOImageManager.from(getContext())
                                    .getDesignDrawable("quizaudio_cover_good"));
	    					views.responseIcons[i].setVisibility(View.VISIBLE);
	    				}
	    			} 
	    			
	    			// check if this is the wrong
	    			if (q != null && q.getResponseTab()[1] == i) {
	    				// The chosen button grows; since both animations start on each pass, every
	    				// other button shrinks.
	    				views.artistButtons [i].startAnimation(animations.logoGrow);
	    				views.responseIcons[i].setImageDrawable(GOImageManager.from(getContext())
                                .getDesignDrawable("quizaudio_cover_bad"));
	    				views.responseIcons[i].setVisibility(View.VISIBLE);
	    			} else {
	    				views.artistButtons [i].startAnimation(animations.logoShrink);
	    			}
	    			
	    			views.artistButtons [i].setVisibility(View.VISIBLE);
	    			// Disabled so answers cannot be sent again until QS_PLAYING makes the buttons
	    			// clickable for the next question.
	    			views.artistButtons [i].setClickable(false);
	    		}
	    		
	    		// show score footer
	    		views.scoreFooter.setVisibility(View.VISIBLE);
	        	break;

	    	// Right answer: only the correct button grows and gets the good icon, and the other
	    	// three shrink; the points text fades in and out as in the wrong-answer case.
	    	case QS_RIGHT_END:
	    		// we have a right answer
	    		// start answer animations
	    		views.gameLayout.setVisibility(View.VISIBLE);
	    		views.scoreLayout.setVisibility(View.GONE);
	    		views.countdownView.setVisibility(View.VISIBLE);
	    		views.nextButton.setVisibility(View.VISIBLE);
	    		views.welcomeLayout.setVisibility(View.GONE);
	    		views.progressBar.setVisibility(View.GONE);
	    		views.topText.setVisibility(View.GONE);
	    		views.bottomText.setVisibility(View.GONE);
	    		
	    		// show answers
	    		for (int i = 0 ; i < NUMBER_OF_RESPONSES ; i++){
	    			if (q != null) {
	    				loadAlbumCover (views.covers[i], q.getAnswer(i).getAlbumImageURL());
		    			views.artistNames[i].setText(q.getAnswer(i).getArtistName());
		    			
		    	        // display score
		    	        int questionScore = q.computeQuestionScore();
                        views.currentQuestionText.setVisibility(View.VISIBLE);
                        views.currentQuestionText.setText(GOTextManager.from(getContext())
                                .getStringQuantity(20018, questionScore, questionScore));
                        views.currentQuestionText.clearAnimation();
                        views.currentQuestionText.startAnimation(animations.fadeIn);
	    			}
	    			
	    			// check if this is the good
	    			if (q != null && q.getResponseTab()[0] == i) {
	    				views.artistButtons [i].startAnimation(animations.logoGrow);
	    				views.responseIcons[i].setImageDrawable(GOImageManager.from(getContext())
                                .getDesignDrawable("quizaudio_cover_good"));
	    				views.responseIcons[i].setVisibility(View.VISIBLE);
	    			} else {
	    				views.artistButtons [i].startAnimation(animations.logoShrink);
	    			}
	    			
	    			views.artistButtons [i].setVisibility(View.VISIBLE);
	    			views.artistButtons [i].setClickable(false);
	    		}
	    		
	    		// show score footer
	    		views.scoreFooter.setVisibility(View.VISIBLE);
	        	break;
			}
    	}
    }


	@Override
	public String getMetricsViewName() {
		return String.format(Locale.US, "/game/%s", "audioquiz");
	}
}
