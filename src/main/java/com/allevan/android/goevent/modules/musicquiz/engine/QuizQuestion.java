/*
 * Holds one quiz question: the answer tracks, the answer index being played, and the player's
 * choice. nextTrack picks a random untried index each time the previous one fails to play. It
 * stops once the question is presented or all indexes are used. computeQuestionScore compares the
 * choice with the last played index.
 */
package com.allevan.android.goevent.modules.musicquiz.engine;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.musicquiz.Question;

import java.util.Random;

class QuizQuestion implements Question {

    private final GOAudioTrackItem[] answers;
    private final int answerCount;
    /**
     * Slot 0 is the index of the played track, slot 1 the player's choice; -1 means none yet.
     */
    private int[] responses = {-1,-1};
    /**
     * One bit for each answer index that was already played and replaced.
     */
    private int usedMask = 0;
    private int timeLeft = 0;
    private boolean presented = false;
    private boolean answered = false;

    public QuizQuestion(GOAudioTrackItem[] answers){
        this.answers = answers;
        answerCount = answers.length;
    }

    @Override
    public GOAudioTrackItem getAnswer(int index){
        if(index >= 0 && index < answerCount){
            return answers[index];
        }else{
            return null;
        }
    }

    public void recordAnswer(int responseId, int timeLeft){
        if(!answered) {
            answered = true;
            this.responses[1] = responseId;
            this.timeLeft = timeLeft;
        }
    }

    @Override
    public boolean isAnswered(){
        return this.answered;
    }

    @Override
    public int computeQuestionScore(){
        answered = true;
        if(this.responses[1] != this.responses[0]){
            return 0;
        }else{
            // A correct answer scores 40 plus 2 per second left; for example, 10 seconds left
            // gives 60.
            return 40 + 2*timeLeft;
        }
    }

    public GOAudioTrackItem nextTrack(Random random) {
        GOAudioTrackItem next = null;
        if(!presented){
            // Marks the previously picked index as used
            if(responses[0] != -1){
                // The previous index is marked only when another track is requested, so the played
                // index stays free until then.
                usedMask |= 1<<responses[0];
            }
            int usedBits = countBits(usedMask);
            if(usedBits != answerCount) {
                responses[0] = pickRandomIndex(random, answerCount, usedMask, usedBits);
                next = answers[responses[0]];
            }
        }
        return next;
    }

    private int pickRandomIndex(Random rnd, int answerCount, int usedMask, int usedBits) {
        // We pick a sure unused index
        int pick = rnd.nextInt(answerCount-usedBits);
        // We add 1 for each used bit that is on the left of the unused, zero to pick
        for(int bit_id = 0; bit_id < answerCount; bit_id++){
            // Maps a rank among unused indexes to the real index. With 4 answers and indexes 1 and
            // 2 used, rank 1 steps past bit 1 to 2 and past bit 2 to 3, giving index 3.
            if(pick >= bit_id && (1<<bit_id & usedMask) != 0){
                pick++;
            }
        }
        return pick;
    }

    @Override
    public int[] getResponseTab(){
        // Returns a copy, so callers cannot change the stored responses.
        return new int[]{responses[0], responses[1]};
    }

    public void present() {
        presented = true;
    }

    public boolean isPresented(){
        return presented;
    }

    public static int countBits(int n) {
        int count = 0;
        while (n != 0) {
            // Clears the lowest set bit on each pass, so 0b1010 takes two passes.
            n &= n - 1;
            count++;
        }
        return count;
    }

}
