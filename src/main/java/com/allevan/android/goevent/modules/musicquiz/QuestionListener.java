package com.allevan.android.goevent.modules.musicquiz;

/**
 * Told by the quiz engine how the current question goes.
 */
public interface QuestionListener {

    /**
     * The track of the question started playing; the question can be shown.
     */
    void onQuestionReady(Question question);

    /**
     * Seconds elapsed since the track of the question started.
     */
    void onQuestionProgress(int timeElapsed);

    /**
     * The track of the question ended, or was cut after its time.
     */
    void onEndOfTrack();

    /**
     * The question was answered or timed out, and the score is up to date.
     */
    void onCurrentQuestionDone();

    /**
     * No track of the question could be played.
     */
    void onCurrentQuestionFailed();
}
