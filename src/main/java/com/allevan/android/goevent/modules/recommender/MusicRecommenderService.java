/*
 * Handles two intent actions and reports their progress to a ResultReceiver taken from the intent;
 * an intent without a receiver is dropped. The fetch-likes action posts the current Facebook
 * access token to a user-specific endpoint and sends back the liked names in a bundle. The
 * fetch-recommendations action posts likes and favorite ids as JSON, replaces the local
 * recommendation tables with the response, and sets the shared preference flag that the results
 * screen checks. The useFacebook field is set from each intent before dispatch, and
 * fetchRecommendations reads it to choose the endpoint.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.facebook.AccessToken;
import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.provider.UserDataContract;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicRecommenderService extends GOAccountService {
    private static final String     logTag                      = MusicRecommenderService.class.getSimpleName();

    public static final String      ACTION_FETCH_FB_LIKES       = "com.allevan.android.goevent.action.FETCH_FB_LIKES";
    public static final String      ACTION_FETCH_RECOMMENDATIONS
            = "com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS";

    /**
     * The receiver gets FAIL on any error, PARSING once the HTTP call succeeds and before rows are
     * saved, RECOMMENDATIONS after saving, and LIKES together with a bundle holding the names.
     */
    public static final int         RESULT_CODE_FAIL = 0;
    public static final int         RESULT_CODE_LIKES = 1;
    public static final int         RESULT_CODE_RECOMMENDATIONS = 2;
    public static final int         RESULT_CODE_RECOMMENDATIONS_PARSING = 3;


    /**
     * Key of the String array of liked names inside the bundle sent with RESULT_CODE_LIKES.
     */
    public static final String      RESULT_BUNDLE_LIKES = "com.allevan.android.goevent.result.LIKES";
    public static final String      EXTRA_USE_FACEBOOK = "com.allevan.android.goevent.extra.USE_FACEBOOK";
    public static final String      EXTRA_LIKES = "com.allevan.android.goevent.extra.LIKES";
    /**
     * Favorites travel as strings and are parsed as integers in buildRequestData.
     */
    public static final String      EXTRA_FAVORITES = "com.allevan.android.goevent.extra.FAVORITES";

    /**
     * Overwritten by every intent in onHandleIntent, so a value never carries over from an earlier
     * request.
     */
    private boolean                 useFacebook = false;

    public MusicRecommenderService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without this receiver there is nowhere to report results, so the intent is ignored with
        // no reply at all.
        ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (receiver == null) return;

        useFacebook = intent.getBooleanExtra(EXTRA_USE_FACEBOOK, false);

        // When Facebook is requested and connected, doGCLogin runs before either action is
        // handled.
        if (useFacebook) {
            loginIfFacebookConnected();
        }

        // An action that matches neither constant is ignored, so the receiver gets no result.
        if (intent.getAction().equals(ACTION_FETCH_FB_LIKES)) {
            fetchFacebookLikes(receiver);
        } else if (intent.getAction().equals(ACTION_FETCH_RECOMMENDATIONS)) {
            // A missing extra becomes null, and buildRequestData sends an empty array for it.
            fetchRecommendations(
                    receiver,
                    intent.hasExtra(EXTRA_LIKES) ? intent.getStringArrayExtra(EXTRA_LIKES) : null,
                    intent.hasExtra(EXTRA_FAVORITES) ? intent.getStringArrayExtra(EXTRA_FAVORITES) : null
            );
        }
    }

    private void loginIfFacebookConnected() {
        if (GOFacebook.from(getApplicationContext()).isConnected()) {
            doGCLogin();
        }
    }

    private void fetchFacebookLikes(ResultReceiver receiver) {
        GOAccountManager accountManager = GOAccountManager.from(this);

        // Without a user project id this reports RESULT_CODE_FAIL to the receiver and returns.
        if (accountManager.getUserProjectId() <= 0) {
            receiver.send(RESULT_CODE_FAIL, null);
            return;
        }

        // The form carries the base parameters plus a data field holding the access token wrapped
        // in a small JSON object.
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        addBasePostParams(formBuilder);
        formBuilder.add("data",
                String.format(Locale.US,
                        "{\"facebook_user\":{\"access_token\":\"%s\"}}",
                        AccessToken.getCurrentAccessToken().getToken()));

        Request request = new Request.Builder()
                .url(String.format(Locale.US, GOWebServiceUtils.MR_FB_LIKES,
                        accountManager.getUserProjectId()))
                .post(formBuilder.build())
                .build();

        try {
            Response response = getHttpClient().newCall(request).execute();

            // A non-2xx status closes the body and throws, so the catch block reports
            // RESULT_CODE_FAIL.
            if (!response.isSuccessful()) {
                response.body().close();
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }

            // A JSON parse error here also reaches the catch block and ends in RESULT_CODE_FAIL.
            String likes[] = parseLikes(response.body().string());

            Bundle likeBundle = new Bundle();
            likeBundle.putStringArray(RESULT_BUNDLE_LIKES, likes);
            receiver.send(RESULT_CODE_LIKES, likeBundle);
        } catch (Exception e) {
            Log.e(logTag, "Error while fetching likes", e);
            receiver.send(RESULT_CODE_FAIL, null);
        }
    }

    /**
     * Expects {"facebook_likes":[{"name":"A"},{"name":"B"}]}, which yields ["A","B"]; a missing
     * key or name field throws JSONException.
     */
    private String[] parseLikes(String jsonResult) throws JSONException {
        JSONArray likeArray =
                (new JSONObject(jsonResult)).getJSONArray("facebook_likes");

        String likes[] = new String[likeArray.length()];

        for (int index = 0; index < likeArray.length(); index++) {
            JSONObject result = likeArray.getJSONObject(index);
            likes[index] = result.getString("name");
        }

        return likes;
    }

    private void fetchRecommendations(
            ResultReceiver receiver, String[] likes, String[] favorites
    ) {
        GOAccountManager accountManager = GOAccountManager.from(this);
        int userId = accountManager.getUserProjectId();
        String recommendationsWS;

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();

        // The user endpoint with base parameters is used only when Facebook is requested and a
        // user project id exists; otherwise the generic endpoint gets just the data field.
        if (useFacebook && userId > 0) {
            recommendationsWS = String.format(Locale.US, GOWebServiceUtils.MR_USER_RECOMMENDATIONS, userId);

            addBasePostParams(formBuilder);
        } else {
            recommendationsWS = GOWebServiceUtils.MR_RECOMMENDATIONS;
        }

        try {
            // Built inside the try block, so a favorite that is not numeric throws
            // NumberFormatException and is reported as RESULT_CODE_FAIL.
            formBuilder.add("data", buildRequestData(likes, favorites));

            Request request = new Request.Builder()
                    .url(recommendationsWS)
                    .post(formBuilder.build())
                    .build();

            Response response = getHttpClient().newCall(request).execute();

            if (!response.isSuccessful()) {
                response.body().close();
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }

            // Sent before saving so the receiver knows the download is done while the database
            // write is still running.
            receiver.send(RESULT_CODE_RECOMMENDATIONS_PARSING, null);
            // This method only ever writes true, and only when at least one recommendation was
            // saved.
            if (saveRecommendations(response.body().string()) > 0) {
                SharedPreferences preferences = getSharedPreferences("goevent", Context.MODE_PRIVATE);
                preferences.edit().putBoolean(GOUtils.getMusicRecommenderHasResults(), true).commit();
            }

            receiver.send(RESULT_CODE_RECOMMENDATIONS, null);

        } catch (Exception e) {
            Log.e(logTag, "Error while fetching recommendations", e);
            receiver.send(RESULT_CODE_FAIL, null);
        }
    }

    /**
     * For example, likes ["A"] and favorites ["12"] give
     * {"facebook_likes":[{"name":"A"}],"favorites":[{"type":2,"id":12}]}; null or empty inputs
     * give empty arrays.
     */
    private String buildRequestData(String[] likes, String[] favorites) throws JSONException {
        JSONObject rootObject = new JSONObject();
        JSONArray likeArray = new JSONArray();

        if (likes != null && likes.length > 0) {
            for (String like : likes) {
                JSONObject likeObject = new JSONObject();
                likeObject.put("name", like);
                likeArray.put(likeObject);
            }
        }

        rootObject.put("facebook_likes", likeArray);

        JSONArray favoritesArray = new JSONArray();

        if (favorites != null && favorites.length > 0) {
            for (String fav : favorites) {
                JSONObject favObject = new JSONObject();
                favObject.put("type", 2);
                favObject.put("id", Integer.parseInt(fav));

                favoritesArray.put(favObject);
            }
        }

        rootObject.put("favorites", favoritesArray);

        return rootObject.toString();
    }

    /**
     * Every entry is parsed before any table is touched, so a JSONException leaves the stored rows
     * as they were. Returns the number of recommendations saved, not the number of source rows.
     */
    private int saveRecommendations(String jsonResult) throws JSONException {
        JSONObject receipt = new JSONObject(jsonResult);
        JSONArray jsonArray = receipt.getJSONArray("recommendations");
        List<ContentValues> recommendationsValues = new ArrayList<>(jsonArray.length());
        List<ContentValues> recommendationsFromValues = new ArrayList<>();

        GOSQLiteProvider provider = GOSQLiteProvider.getInstance(this);
        SQLiteDatabase database = provider.getDatabase();

        for (int index = 0; index < jsonArray.length(); index++) {
            ContentValues cv = new ContentValues();

            JSONObject jsonObject = jsonArray.getJSONObject(index);

            long id = jsonObject.getLong("id");
            int type = jsonObject.getInt("type");

            cv.put("object_id", id);
            cv.put("type", type);
            cv.put("title", jsonObject.getString("title"));
            cv.put("score", jsonObject.getDouble("score"));
            // Stored as 1 or 0; the results fragment reads this value as PerfectMatch to group and
            // label rows.
            cv.put("perfect_match", jsonObject.getBoolean("perfect_match") ? 1 : 0);

            // Look up the photo suffix of the recommended artist in the local database.
            Cursor photoSuffixCursor = GCSQLiteUtils.rawQuery(
                    database,
                    String.format(Locale.US, "SELECT Artists.photo_suffix AS PhotoSuffix " +
                            "FROM Artists " +
                            "WHERE Artists._id = %1$s", id));

            // If no Artists row matches the id, photo_suffix stays unset for that recommendation.
            if (photoSuffixCursor != null) {
                if (photoSuffixCursor.moveToFirst()) {
                    cv.put("photo_suffix", GCCursor.getString(photoSuffixCursor, "PhotoSuffix"));
                }

                photoSuffixCursor.close();
            }

            // Sources of the recommendation, at most three
            JSONArray fromJsonArray = jsonObject.getJSONArray("from");
            // Caps the sources at three per recommendation; for example, five entries in from give
            // three rows.
            int loopIndex = Math.min(3, fromJsonArray.length());
            for (int fromArrayIndex = 0; fromArrayIndex < loopIndex; fromArrayIndex++) {
                ContentValues fromCv = new ContentValues();

                JSONObject fromObject = fromJsonArray.getJSONObject(fromArrayIndex);
                fromCv.put("title", fromObject.getString("title"));

                String origin = fromObject.getString("origin");
                fromCv.put("origin", origin);

                // Only sources whose origin is favorites carry an id and a type.
                if (origin.equals("favorites")) {
                    fromCv.put("id", fromObject.getLong("id"));
                    fromCv.put("type", fromObject.getInt("type"));
                }

                // Links each source row to its recommendation by the recommended id and type.
                fromCv.put("recommended_id", id);
                fromCv.put("recommended_type", type);

                recommendationsFromValues.add(fromCv);
            }

            recommendationsValues.add(cv);
        }

        // Both tables are fully cleared and then refilled, recommendations first and their sources
        // after.
        getContentResolver().delete(UserDataContract.RecommendationsFroms.CONTENT_URI, null, null);
        getContentResolver().delete(UserDataContract.Recommendations.CONTENT_URI, null, null);
        getContentResolver().bulkInsert(UserDataContract.Recommendations.CONTENT_URI, recommendationsValues.toArray(new ContentValues[recommendationsValues.size()]));
        getContentResolver().bulkInsert(UserDataContract.RecommendationsFroms.CONTENT_URI, recommendationsFromValues.toArray(new ContentValues[recommendationsFromValues.size()]));

        return recommendationsValues.size();
    }
}
