package com.allevan.android.goevent.modules.musicquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureScreens;
import com.allevan.android.goevent.goframework.BackendTestFixture;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.audio.AudioPlaylistServicesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The audio quiz: loads its Deezer playlist, plays its questions, scores a right and a wrong answer and ends on the contest form. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QuizAudioFragmentTest extends BackendTestFixture {

    /**
     * ANSWERS and NAMES are parallel: index i is an answer button in one and that button's artist
     * label in the other, so an index from playedAnswer picks from both.
     */
    private static final int[] ANSWERS = {R.id.artist_1, R.id.artist_2, R.id.artist_3, R.id.artist_4};
    private static final int[] NAMES = {R.id.artist_name_1, R.id.artist_name_2, R.id.artist_name_3, R.id.artist_name_4};

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the question is shown (its track plays), listens to its preview for ten seconds,
     * then gives the answer that names the played artist.
     */
    private static int playedAnswer(View root) throws Exception {
        // This is a wall-clock deadline. Sleeping does not move Robolectric's clock, so waiting
        // here takes nothing from the quiz's countdown.
        long end = System.currentTimeMillis() + 15000;
        // The loop ends only when the first answer is both visible and clickable.
        while (root.findViewById(R.id.artist_1).getVisibility() != View.VISIBLE || !root.findViewById(R.id.artist_1).isClickable()) {
            assertTrue("no question shown", System.currentTimeMillis() < end);
            // One task at a time, so the clock starts with the question.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Ten seconds pass on the looper clock before answering, so the countdown read afterwards
        // has dropped by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The right answer is found by matching the playing track's artist name, not by button
        // position.
        String artist = GOAudioManager.from(root.getContext()).getCurrentTrack().getArtistName();
        for (int i = 0; i < 4; i++) {
            if (artist.equals(text(root, NAMES[i]))) {
                return i;
            }
        }
        // If no label matches, the test fails here instead of scoring an unknown answer.
        throw new AssertionError(artist + " is not among the answers");
    }

    /** Taps an answer; the user then looks at the result, so the stop it caused is heard before "next". */
    private static void answer(View root, int index) {
        root.findViewById(ANSWERS[index]).performClick();
        // Idling after the click lets the score views update before they are read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void playsQuestionsScoresRightAndWrongAnswersAndEndsOnTheContestForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GOAudioService audio = Robolectric.buildService(GOAudioService.class).create().get();
        // Binding to GOAudioService returns this created instance's binder, so the quiz plays
        // through a running service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GOAudioService.class), audio.onBind(new Intent()));

        GOOneFragmentActivity activity = FeatureScreens.open("quizaudio");
        // The quiz loads its playlist (music_quiz_url) through the streaming service's syncing service.
        Intent sync = shadowOf(app).getNextStartedService();
        // Other services may start first, and they are skipped. If no DeezerService start is
        // queued, getNextStartedService returns null and this line throws.
        while (sync.getComponent() == null || !sync.getComponent().getClassName().endsWith("DeezerService")) {
            sync = shadowOf(app).getNextStartedService();
        }
        // Run on the main thread, as Robolectric's ResultReceiver answers at once on the caller's thread.
        AudioPlaylistServicesTest.handle(sync);
        FeatureScreens.settle();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();

        // Question 1, answered right: 40 points plus 2 per second left.
        root.findViewById(R.id.quiz_welcome_button).performClick();
        int right = playedAnswer(root);
        // This is read before answering, because the score uses the seconds shown at the moment of
        // the tap.
        int secondsLeft = Integer.parseInt(text(root, R.id.quiz_countdown));
        assertTrue("seconds left " + secondsLeft, secondsLeft > 0);
        answer(root, right);
        // For example, 12 seconds left gives 40 + 2 * 12 = 64.
        int score = 40 + 2 * secondsLeft;
        assertEquals(String.valueOf(score), text(root, R.id.quiz_score_total_score));
        // Questions 2 to 6, answered wrong: the score stays.
        for (int q = 2; q <= QuizAudioFragment.TOTAL_TRACK_IN_GAME; q++) {
            assertEquals(View.VISIBLE, root.findViewById(R.id.quiz_next).getVisibility());
            root.findViewById(R.id.quiz_next).performClick();
            // (i + 1) % 4 is always a different answer among the four. For example, 3 wraps to 0.
            answer(root, (playedAnswer(root) + 1) % 4);
            assertEquals(String.valueOf(score), text(root, R.id.quiz_score_total_score));
        }

        // The end: the final score, and the contest button opens the contest form with the score.
        root.findViewById(R.id.quiz_next).performClick();
        assertEquals(String.valueOf(score), text(root, R.id.game_your_score_value));
        root.findViewById(R.id.game_contest).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        GOOneFragmentActivity contest = Robolectric.buildActivity(GOOneFragmentActivity.class, form).setup().get();
        FeatureScreens.settle();
        FormContestFragment fragment = (FormContestFragment) contest.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(score, fragment.getArguments().getInt(FormContestFragment.ARGS_SCORE));
        String url = shadowOf((WebView) contest.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://content.example/forms/summertime-2018/form-0/lang-"));

        GOAudioManager.from(activity).release(activity);
    }
}
