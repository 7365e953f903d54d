/*
 * Handles each intent with one blocking HTTP call to the friend finder. The call is built from the
 * account's user project id and its login JSON, and the request type picks the URL and the HTTP
 * method. Only the friends list request reports back: either its parsed JSON object or an error
 * code goes to FriendsFinderManager through a main-looper Handler. Failures of a position post or
 * delete are only logged.
 */
package com.allevan.android.goevent.modules.googlemap.friends.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Talks to the friend finder web service for FriendsFinderManager. The "ff_request_type" extra
 * picks the call: 0 fetches the friends list, 1 posts the user's position, 2 deletes it. Results
 * go back to the manager on the main thread.
 */
public class FriendsFinderService extends GCSyncService {

    private static final String LOG_TAG = "FriendsFinderService";

    public static final String EXTRA_REQUEST_TYPE = "ff_request_type";
    public static final String EXTRA_USER_LATITUDE = "ff_request_user_latitude";
    public static final String EXTRA_USER_LONGITUDE = "ff_request_user_longitude";

    public static final int REQUEST_TYPE_FRIENDS_LIST = 0;
    public static final int REQUEST_TYPE_POST_LOCATION = 1;
    public static final int REQUEST_TYPE_DELETE_LOCATION = 2;

    /**
     * Error code given to the manager when the request could not be made or read.
     */
    private static final int ERROR_NO_RESPONSE = -1;

    /**
     * Bound to the main looper, so every posted manager callback runs on the UI thread, whichever
     * thread onHandleIntent runs on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FriendsFinderService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GOAccountManager accountManager = GOAccountManager.from(this);
        // The friend finder knows the user by the project id given at login; without one there is
        // nothing to ask for.
        final int upid = accountManager.getUserProjectId();
        // Zero and negative ids both count as missing. Only a friends list request gets an error
        // callback here; a post or delete is dropped with just a log line.
        if (upid <= 0) {
            Log.d(LOG_TAG, "No user project id; request skipped");
            if (intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_FRIENDS_LIST) == REQUEST_TYPE_FRIENDS_LIST) {
                notifyError(ERROR_NO_RESPONSE);
            }
            return;
        }

        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        // The auth fields go into the form for every request type, including the delete.
        formBuilder.add("auth_token", accountManager.getGCUserJSON());
        formBuilder.add("auth_type", "facebook-mobile");

        // A missing extra reads as 0, the friends list. Any value other than 1 or 2 also reaches
        // the default branch and fetches the list.
        final int requestType = intent.getIntExtra(EXTRA_REQUEST_TYPE, REQUEST_TYPE_FRIENDS_LIST);
        Request request;
        switch (requestType) {
            case REQUEST_TYPE_POST_LOCATION:
                // Missing coordinates default to 0.0, so a post without extras sends position 0,0.
                // String.valueOf writes a value such as 48.85 as "48.85", whatever the device
                // locale.
                formBuilder.add("latitude", String.valueOf(intent.getDoubleExtra(EXTRA_USER_LATITUDE, 0d)));
                formBuilder.add("longitude", String.valueOf(intent.getDoubleExtra(EXTRA_USER_LONGITUDE, 0d)));
                request = new Request.Builder()
                        .url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, String.valueOf(upid)))
                        .post(formBuilder.build())
                        .build();
                break;
            // Uses the same URL as the position post and differs only by the HTTP DELETE method.
            // The form still carries the auth fields.
            case REQUEST_TYPE_DELETE_LOCATION:
                request = new Request.Builder()
                        .url(String.format(Locale.US, GOWebServiceUtils.FF_UPDATE_LOCATION, String.valueOf(upid)))
                        .delete(formBuilder.build())
                        .build();
                break;
            default:
                request = new Request.Builder()
                        .url(String.format(Locale.US, GOWebServiceUtils.FF_FRIENDS_LIST, String.valueOf(upid)))
                        .post(formBuilder.build())
                        .build();
                break;
        }

        try {
            // execute() blocks until the response arrives. Network failures throw and land in the
            // catch below.
            Response response = getHttpClient().newCall(request).execute();

            // For a non-2xx status the body is closed so the connection is released. For the list,
            // the HTTP status itself (for example 401) becomes the error, unlike the -1 used when
            // no readable response exists.
            if (!response.isSuccessful()) {
                Log.e(LOG_TAG, "Http error " + response.code());
                response.body().close();
                if (requestType == REQUEST_TYPE_FRIENDS_LIST) {
                    notifyError(response.code());
                }
                return;
            }

            if (requestType == REQUEST_TYPE_FRIENDS_LIST) {
                // The body is one object keyed by each friend's project id.
                final JSONObject result = new JSONObject(response.body().string());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onFriendListRecieved can itself throw JSONException while reading the
                        // entries. That case gets the same -1 error callback.
                        try {
                            FriendsFinderManager.from(getApplicationContext()).onFriendListRecieved(result);
                        } catch (JSONException e) {
                            Log.e(LOG_TAG, "Malformed friends list", e);
                            FriendsFinderManager.from(getApplicationContext()).onFriendListUpdateError(ERROR_NO_RESPONSE);
                        }
                    }
                });
            } else {
                // Post and delete bodies are never read, only closed.
                response.body().close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "An error occured while calling the friend finder", e);
            if (requestType == REQUEST_TYPE_FRIENDS_LIST) {
                notifyError(ERROR_NO_RESPONSE);
            }
        }
    }

    /**
     * error is either an HTTP status code or ERROR_NO_RESPONSE, and it reaches the manager on the
     * main thread.
     */
    private void notifyError(final int error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FriendsFinderManager.from(getApplicationContext()).onFriendListUpdateError(error);
            }
        });
    }
}
