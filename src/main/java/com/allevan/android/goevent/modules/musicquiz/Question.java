package com.allevan.android.goevent.modules.musicquiz;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

/**
 * A question of the music quiz as the screen sees it: the tracks offered as answers, the one that
 * was played and the answer given.
 */
public interface Question {

    /**
     * The track offered as answer number index, or null out of range.
     */
    GOAudioTrackItem getAnswer(int index);

    /**
     * Whether an answer was given. computeQuestionScore gives 0 while this is false.
     */
    boolean isAnswered();

    /**
     * The points the answer earned; 0 for a wrong or missing answer.
     */
    int computeQuestionScore();

    /**
     * Index 0 holds the played track and index 1 the chosen answer; -1 means none yet.
     */
    int[] getResponseTab();
}
