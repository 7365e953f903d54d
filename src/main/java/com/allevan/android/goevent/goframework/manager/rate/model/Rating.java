/*
 * Holds one object's rating state: the server's average and voter count, plus the user's own
 * rating and whether it has been sent. Gson persists all four fields under the annotated names.
 * Until the user's rating is submitted, the average and count it reports include that rating as
 * one extra vote.
 */
package com.allevan.android.goevent.goframework.manager.rate.model;

import com.google.gson.annotations.SerializedName;

public class Rating {
    public static int NO_RATING_DEFAULT_VALUE;

    @SerializedName("average_rating")
    private float averageRating = 0.0f;

    @SerializedName("voter_count")
    private int voterCount = 0;

    @SerializedName("user_rating")
    public int userRating = NO_RATING_DEFAULT_VALUE;

    @SerializedName("submitted")
    public boolean submitted = false;

    public Rating(float average, int voterCount) {
        averageRating = average;
        this.voterCount = voterCount;
    }

    public Rating(int rate) {
        userRating = rate;
    }

    public int getUserRating() {
        return userRating;
    }

    public void setAverageRating(float average) {
        averageRating = average;
    }

    public int getRoundedAverage() {
        return Math.round(getAverage());
    }

    /**
     * For example, an average of 4.0 over 3 voters with an unsent user rating of 5 gives (12 + 5)
     * / 4 = 4.25, which getRoundedAverage turns into 4. getVoterCount then reports 4.
     */
    public float getAverage() {
        // Recompute the average when the vote has not been submitted.
        return (submitted || userRating == NO_RATING_DEFAULT_VALUE)
                ? averageRating
                : (averageRating * voterCount + (float) userRating)
                / (float) (voterCount + 1);
    }

    public int getVoterCount() {
        return (submitted || userRating == NO_RATING_DEFAULT_VALUE) ? voterCount : voterCount + 1;
    }

    public void setVoterCount(int voterCount) {
        this.voterCount = voterCount;
    }
}
