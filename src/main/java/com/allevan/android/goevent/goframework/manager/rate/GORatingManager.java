/*
 * Keeps ratings per object type and id, caches them in SharedPreferences as Gson JSON, and syncs
 * them with a rating web service through OkHttp. A user rating is stored locally first, and then
 * all unsubmitted ratings are batched into one POST. When nothing is pending and the throttle
 * interval has passed, a GET fetches remote averages and counts instead. Responses from both calls
 * are parsed into the same two-level map, which the caller's thread and OkHttp worker threads
 * share under this manager's monitor. lastFetchTime drives the throttle, and request failures,
 * rejected submits and unreadable responses reset it to 0 so the next update retries.
 */
package com.allevan.android.goevent.goframework.manager.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.rate.model.Rating;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GORatingManager implements GOManager {
    public enum RatingState {
        NO_RATING,
        NOT_ENOUGH_RATING,
        RATING
    }

    private static GORatingManager instance;
    /**
     * Ten times Time.GD_MINUTE, compared against System.currentTimeMillis values in
     * refreshIfStale.
     */
    private static final long refreshInterval = Time.GD_MINUTE * 10;
    /**
     * Only these object types are read back from responses in parseRatingsResponse. Stored ratings
     * of any type are still submitted.
     */
    private static int[] ratingTypes = new int[]{0, 2, 4};

    private Context context;
    /**
     * Maps object type to (object id to Rating). It is loaded from preferences in the constructor
     * and replaced nowhere else.
     */
    private HashMap<Integer, HashMap<Integer, Rating>> ratings = null;
    /**
     * Rebuilt on each buildPendingRatingsJson call, it holds the Rating instances that went into
     * the latest submit body.
     */
    private ArrayList<Rating> pendingRatings = new ArrayList<>();
    /**
     * A value of 0 makes the next update pass the staleness check, because 0 plus the interval is
     * below any current time.
     */
    private long lastFetchTime = 0;
    private OkHttpClient httpClient = new OkHttpClient();

    /**
     * Lazily creates the single shared instance. The context from the first call is the one kept,
     * and later arguments are ignored.
     */
    public static GORatingManager from(Context context) {
        if (instance == null) {
            instance = new GORatingManager(context);
        }

        return instance;
    }

    public void update() {
        refreshIfStale(false);
    }

    @Override
    public void flush(Context context) {
    }

    private GORatingManager(Context context) {
        this.context = context;

        if (ratings == null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<Integer, HashMap<Integer, Rating>>>() {
            }.getType();
            SharedPreferences pref = this.context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
            String jsonString = pref.getString(GOUtils.getRatingsKey(), "");
            // A missing preference is read as an empty string. When Gson yields null for the
            // stored text, the manager starts with an empty map.
            HashMap<Integer, HashMap<Integer, Rating>> result = gson.fromJson(jsonString, type);
            ratings = (result == null) ? new HashMap<Integer, HashMap<Integer, Rating>>() : result;
        }

        // Construction always syncs: pending ratings are sent, or fresh data is fetched, whatever
        // lastFetchTime holds.
        refreshIfStale(true);
    }

    //__________REQUEST_____________

    private void refreshIfStale(boolean forcedRefresh) {
        // A submit takes precedence over a fetch because its response is parsed for remote ratings
        // as well. The fetch runs only when submitPendingRatings found nothing to send.
        if (forcedRefresh || lastFetchTime + refreshInterval <= System.currentTimeMillis()) {
            if (!submitPendingRatings()) {
                fetchRatings();
            }
        }
    }

    /**
     * The rating is set and persisted before sending. If the request fails, the rating survives
     * and the next submitPendingRatings picks it up through its unsubmitted flag.
     */
    public void submitRating(int type, int id, int rate) {
        setUserRating(type, id, rate);
        saveRatings();
        submitPendingRatings();
    }

    /**
     * Returns true when a submit request was enqueued and false when no unsubmitted ratings exist.
     * It is synchronized so pendingRatings is not rebuilt while another thread reads it.
     */
    private synchronized boolean submitPendingRatings() {
        boolean submitting = false;
        JSONObject params = buildPendingRatingsJson();

        if (params.length() > 0) {
            // The batch and each entry's user rating are captured now, because the user can
            // re-rate the same Rating object before the response arrives.
            final ArrayList<Rating> batch = new ArrayList<>(pendingRatings);
            final ArrayList<Integer> sentRates = new ArrayList<>();
            for (Rating rating : batch) {
                sentRates.add(rating.getUserRating());
            }

            // The callback runs on an OkHttp worker thread and locks this manager while it touches
            // pendingRatings and ratings.
            executeRequest(RatingRequestHelper.getRequestSubmit(context, params), new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // Need to retry later.
                    lastFetchTime = 0;
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    ResponseBody body = response.body();
                    String content = body.string();
                    boolean accepted = response.isSuccessful();
                    try {
                        new JSONObject(content);
                    } catch (JSONException e) {
                        accepted = false;
                    }

                    if (pendingRatings != null && accepted) {
                        synchronized (GORatingManager.this) {
                            for (int i = 0; i < batch.size(); i++) {
                                Rating rating = batch.get(i);
                                // A rating changed after sending keeps submitted false and goes
                                // out again next round. For example, if 3 was sent and the user
                                // then chose 5, 5 differs from 3, so the rating is not marked.
                                if (rating.getUserRating() == sentRates.get(i)) {
                                    rating.submitted = true;
                                }
                            }

                            // Ratings are marked submitted only on a successful, readable response;
                            // otherwise they stay unsubmitted and are rebuilt next round.
                            pendingRatings.removeAll(batch);
                        }
                    } else {
                        // Need to retry later.
                        lastFetchTime = 0;
                    }

                    // body.string() has already consumed the stream, so the text is rewrapped.
                    // This lets the submit response feed remote averages and counts too, whether
                    // or not it was accepted.
                    parseRatingsResponse(ResponseBody.create(body.contentType(), content));
                }
            });

            submitting = true;
        }

        return submitting;
    }

    private void fetchRatings() {
        executeRequest(RatingRequestHelper.getRequestFetch(context), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Need to retry later.
                lastFetchTime = 0;
            }

            @Override
            public void onResponse(Response response) throws IOException {
                parseRatingsResponse(response.body());
            }
        });
    }

    /**
     * Stamps lastFetchTime before enqueueing, so the throttle counts from when the request was
     * sent. enqueue returns at once and the callback runs later on another thread.
     */
    private void executeRequest(Request request, Callback callback) {
        lastFetchTime = System.currentTimeMillis();
        httpClient.newCall(request).enqueue(callback);
    }

    //__________JSONOBJECT________________________________

    private JSONObject buildPendingRatingsJson() {
        JSONObject json = new JSONObject();
        pendingRatings.clear();

        for (Integer type : ratings.keySet()) {
            HashMap<Integer, Rating> ratingsPerType = ratings.get(type);
            JSONArray jsonRatingsPerType = new JSONArray();

            for (Integer id : ratingsPerType.keySet()) {
                Rating rating = ratingsPerType.get(id);

                if (!rating.submitted && rating.getUserRating() != Rating.NO_RATING_DEFAULT_VALUE) {
                    JSONObject jsonRating = buildRatingJson(id, rating);

                    if (jsonRating.length() > 0) {
                        jsonRatingsPerType.put(jsonRating);
                        pendingRatings.add(rating);
                    }
                }
            }

            if (jsonRatingsPerType.length() > 0) {
                try {
                    json.put(GOUtils.getPluralNameForType(type), jsonRatingsPerType);
                } catch (JSONException e) {
                    Log.d(getClass().getSimpleName(), e.getMessage());
                }
            }
        }

        return json;
    }

    //__________RATING____________________

    private synchronized void setUserRating(int type, int id, int rate) {
        Rating rating = getRatingOrDefault(type, id, new Rating(rate));
        rating.userRating = rate;
        putRating(type, id, rating);
    }

    /**
     * Updates or creates the entry with the server's figures and leaves any local user rating and
     * submitted flag as they are.
     */
    private synchronized void setRemoteRating(int type, int id, float average, int voterCount) {
        Rating rating = getRatingOrDefault(type, id, new Rating(average, voterCount));
        rating.setAverageRating(average);
        rating.setVoterCount(voterCount);
        putRating(type, id, rating);
    }

    /**
     * Creates the per-type map on first use and stores it back into ratings.
     */
    private synchronized void putRating(int type, int id, Rating rating) {
        HashMap<Integer, Rating> ratingsPerType = ratings.get(type);

        if (ratingsPerType == null) {
            ratingsPerType = new HashMap<>();
        }

        ratingsPerType.put(id, rating);
        ratings.put(type, ratingsPerType);
    }

    /**
     * Never returns null. An unknown object gets a fresh, unstored Rating with no user rating and
     * zero voters.
     */
    public Rating getRating(int type, int id) {
        return getRatingOrDefault(type, id, new Rating(Rating.NO_RATING_DEFAULT_VALUE));
    }

    public int getUserRating(int type, int id) {
        Rating rating = getRating(type, id);
        return rating != null ? rating.getUserRating() : Rating.NO_RATING_DEFAULT_VALUE;
    }

    /**
     * A lookup only: the empty per-type map made on a miss is discarded, so reading never adds
     * entries.
     */
    private synchronized Rating getRatingOrDefault(int type, int id, Rating defaultRating) {
        HashMap<Integer, Rating> ratingsPerType = ratings.get(type);

        if (ratingsPerType == null) {
            ratingsPerType = new HashMap<>();
        }

        Rating rating = ratingsPerType.get(id);

        return rating != null ? rating : defaultRating;
    }

    /**
     * The voter count includes the user's own unsubmitted vote. For example, with
     * object_rating_minimum 5, a count of 4 gives NOT_ENOUGH_RATING, 5 gives RATING and 0 gives
     * NO_RATING.
     */
    public RatingState getRatingState(int type, int id) {
        Rating rating = getRating(type, id);

        if (rating == null) {
            return RatingState.NO_RATING;
        }

        int voterCount = rating.getVoterCount();

        if (voterCount == 0) {
            return RatingState.NO_RATING;
        }

        return (voterCount < GOConfigManager.from(context).getInt("object_rating_minimum")) ? RatingState.NOT_ENOUGH_RATING : RatingState.RATING;
    }

    private JSONObject buildRatingJson(Integer id, Rating rating) {
        JSONObject json = new JSONObject();

        if (rating != null) {
            try {
                json.put("object_id", id);
                json.put("rating", rating.getUserRating());
            } catch (JSONException e) {
                Log.d(getClass().getSimpleName(), e.getMessage());
            }
        }

        return json;
    }

    /**
     * Expects {plural type name: [{"object_id", "average", "count"}, ...]} and applies each entry
     * through setRemoteRating. A malformed entry drops the rest of that type's array, but the
     * other types still load. An unreadable body resets lastFetchTime. Ratings are persisted only
     * when the object has at least one key.
     */
    private void parseRatingsResponse(ResponseBody response) {
        try {
            JSONObject json = new JSONObject(response.string());

            if (json.length() > 0) {
                for (int type : ratingTypes) {
                    String pluralName = GOUtils.getPluralNameForType(type);

                    if (json.has(pluralName)) {
                        try {
                            JSONArray ratings = json.getJSONArray(pluralName);

                            for (int i = 0; i < ratings.length(); i++) {
                                JSONObject ratingJson = ratings.getJSONObject(i);
                                setRemoteRating(type, ratingJson.getInt("object_id"), (float) ratingJson.getDouble("average"), ratingJson.getInt("count"));
                            }
                        } catch (JSONException e) {
                            Log.d(getClass().getSimpleName(), e.getMessage());
                        }
                    }
                }

                saveRatings();
            }

        } catch (JSONException | IOException e) {
            Log.d(getClass().getSimpleName(), e.getMessage());
            // Need to retry later.
            lastFetchTime = 0;
        }
    }

    /**
     * apply() writes to preferences in the background. The method is synchronized so the map does
     * not change while Gson serializes it.
     */
    private synchronized void saveRatings() {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<Integer, HashMap<Integer, Rating>>>() {
        }.getType();
        SharedPreferences.Editor editor = context.getSharedPreferences("goevent", Context.MODE_PRIVATE).edit();
        editor.putString(GOUtils.getRatingsKey(), gson.toJson(ratings, type)).apply();
    }
}
