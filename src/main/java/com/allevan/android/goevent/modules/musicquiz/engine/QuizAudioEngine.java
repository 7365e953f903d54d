/*
 * Runs a timed music quiz. It draws answer tracks from a shared pool, plays one of them through
 * GOAudioManager, and turns player broadcasts into QuestionListener callbacks. getNextQuestion
 * builds a QuizQuestion and starts playback. The question reaches the listener only when the
 * player reports state 1, and a state-3 report makes it try another untried answer. The caller
 * must register the receiver from getPlayerReceiver and call setListener before any broadcast
 * arrives, because the listener is used without a null check. Progress broadcasts cap playback at
 * 30 seconds, and answerCurrentQuestion adds to the score.
 */
package com.allevan.android.goevent.modules.musicquiz.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.musicquiz.Question;
import com.allevan.android.goevent.modules.musicquiz.QuestionListener;

import java.util.ArrayList;
import java.util.Random;

public class QuizAudioEngine {

    private static final String TAG=QuizAudioEngine.class.getName();

    /**
     * Pool of tracks still available. It is the list passed to the constructor, so picks and
     * resets modify the caller's list in place.
     */
    private final ArrayList<GOAudioTrackItem> tracks;
    /**
     * Tracks already used as answers. They move back into the pool when it runs low or on reset.
     */
    private ArrayList<GOAudioTrackItem> usedTracks = new ArrayList<>();
    /**
     * Artists of the question being built. It is cleared for each question, so one question never
     * holds two tracks by the same artist.
     */
    private ArrayList<String> usedArtists = new ArrayList<>();
    private GOAudioManager audioManager;
    private QuizQuestion question;
    private Random random = new Random();
    private QuestionListener listener;
    private int score = 0;
    /**
     * Set while paused so that a state-0 broadcast during the pause is not taken as the end of the
     * track.
     */
    private boolean paused = false;
    /**
     * True from a state-3 broadcast until the next state 1. It stops a state-0 broadcast from
     * ending the track while a retry starts.
     */
    private boolean buffering = false;
    /**
     * Only broadcasts whose ID extra equals this value are handled.
     */
    private int sessionId = 0;

    public boolean isPlayingQuiz(){
        // True only when the player's current track belongs to this quiz's session.
        return audioManager.getCurrentTrack() != null && audioManager.getCurrentTrack().getSessionId() == sessionId;
    }

    public QuizAudioEngine(Context context, ArrayList<GOAudioTrackItem> tracks, int sessionId) {
        this.tracks = tracks;
        audioManager = GOAudioManager.from(context);
        this.sessionId = sessionId;
    }

    public void getNextQuestion(int choiceCount) throws Exception {
        // Refills when fewer than two full questions remain. For example, with 4 choices and 7
        // tracks left the used tracks go back; with 8 left they do not.
        if(tracks.size() < 2*choiceCount){
            // Put the used tracks back when too few tracks remain
            tracks.addAll(usedTracks);
            usedTracks.clear();
        }
        // Even after refilling, the whole pool can be smaller than one question.
        if(tracks.size() < choiceCount){
            throw new Exception("Too few tracks");
        }
        usedArtists.clear();
        GOAudioTrackItem[] answers = new GOAudioTrackItem[choiceCount];
        for(int i = 0; i < choiceCount; ++i){
            // Each pick excludes artists already chosen, so this throws if the pool has fewer than
            // choiceCount distinct artists.
            answers[i] = pickTrack(tracks,usedTracks,usedArtists);
        }
        question = new QuizQuestion(answers);
        // Playback starts before the question is shown; showQuestion presents it once the player
        // reports state 1.
        tryPlayingTrack(question.nextTrack(random));
    }

    // Picks a random track from the list with constraints.
    // Only one track per artist is acceptable.
    // Track is moved from the track list to the used tracks.
    private GOAudioTrackItem pickTrack(ArrayList<GOAudioTrackItem> tracks,ArrayList<GOAudioTrackItem> usedTracks, ArrayList<String> usedArtists) throws Exception {
        // Filter out track with bad artist
        ArrayList<GOAudioTrackItem> filtered = new ArrayList<>();
        for(GOAudioTrackItem item: tracks){
            if(!usedArtists.contains(item.getArtistName())) {
                filtered.add(item);
            }
        }
        if(filtered.size() <= 0){
            throw new Exception("No more tracks available");
        }
        // Picks uniformly among the eligible tracks; for example, 5 eligible tracks give an index
        // from 0 to 4.
        int pickedId = random.nextInt(filtered.size());
        GOAudioTrackItem picked = filtered.get(pickedId);
        tracks.remove(picked);
        usedTracks.add(picked);
        usedArtists.add(picked.getArtistName());
        return picked;
    }

    private void showQuestion(){
        // Presents the question only once, so repeated state-1 broadcasts do not deliver it again.
        if(question!= null && !question.isPresented()){
            question.present();
            listener.onQuestionReady(question);
        }
    }

    private void reportProgress(int progressSec){
        listener.onQuestionProgress(progressSec);
    }

    /*
     * Tries to play the next track of the current question
     * If the next track is null, reports failure
     */
    private void retryCurrentTrack(){
        if(question != null){
            // nextTrack returns null once the question is presented or every answer has been
            // tried, which leads to the failure callback.
            final GOAudioTrackItem nextTrack = question.nextTrack(random);
            if(nextTrack != null){
                tryPlayingTrack(nextTrack);
                return;
            }
        }
        listener.onCurrentQuestionFailed();
    }

    public synchronized Question answerCurrentQuestion(int choiceId, int secondsLeft){
        final QuizQuestion answeredQuestion = question;
        // Requires getNextQuestion to have run. The answer is recorded at most once, so a second
        // call returns the same question without changing the score.
        if(!answeredQuestion.isAnswered()){
            answeredQuestion.recordAnswer(choiceId, secondsLeft);
            stop();
            // Score is added only here, so a question that only timed out adds nothing.
            score += answeredQuestion.computeQuestionScore();
            listener.onCurrentQuestionDone();
        }
        return answeredQuestion;
    }

    public Question getCurrentQuestion(){
        return question;
    }

    public int getCurrentScore() {
        return score;
    }

    public void setListener(QuestionListener listener) {
        this.listener = listener;
    }

    public synchronized void timeOut() {
        final QuizQuestion currentQuestion = question;
        // If the player already answered, answerCurrentQuestion has already notified the listener.
        if(currentQuestion != null && currentQuestion.isAnswered()){
            return;
        }
        listener.onCurrentQuestionDone();
    }

    public synchronized void reset(){
        // Everything back in
        tracks.addAll(usedTracks);
        usedTracks.clear();
        question = null;
        score = 0;
    }

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final int state = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1);
            final int contextId = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1);
            final Bundle extra = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE");
            // Both actions are handled only for this quiz's session ID, and broadcasts for other
            // sessions are ignored.
            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(action)
                    && sessionId == contextId) {
                switch (state) {
                    case 0:
                        // State 0 ends the track only when the quiz is not paused, a question
                        // exists and no retry is in progress.
                        if(!paused && question != null && !buffering) {
                            listener.onEndOfTrack();
                        }
                        break;
                    case 1:
                        buffering = false;
                        showQuestion();
                        break;
                    case 3:
                        // Buffering is set before retrying so that a state-0 broadcast before the
                        // next state 1 does not end the track.
                        buffering = true;
                        retryCurrentTrack();
                        break;
                }
            }else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS".equals(action) && sessionId == contextId){
                final int millisecondsElapsed = extra.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS",0);
                // Zero is ignored. Otherwise milliseconds are truncated to seconds: 29999 ms
                // reports 29, and 30000 ms stops playback.
                if(millisecondsElapsed != 0){
                    int secondsElapsed = millisecondsElapsed/1000;
                    if(secondsElapsed >= 30){
                        stop();
                        listener.onEndOfTrack();
                    }else {
                        reportProgress(secondsElapsed);
                    }
                }
            }
        }

    };

    public BroadcastReceiver getPlayerReceiver(){
        return playerReceiver;
    }

    public void pause() {
        paused = true;
        audioManager.pause();
    }

    public void resume() {
        audioManager.resume();
        paused = false;
    }

    public void stop() {
        audioManager.stop();
    }

    public void tryPlayingTrack(GOAudioTrackItem item){
        audioManager.playItem(item, null, true);
    }

    public void release(FragmentActivity activity) {
        audioManager.release(activity);
    }
}
