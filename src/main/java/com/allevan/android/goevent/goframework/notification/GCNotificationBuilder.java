/*
 * Builds a GCNotification from a push payload, either at once from the payload message or, for
 * type 1, after fetching rich content over HTTP. Type 1 builds a URL from the payload id and the
 * current language, requests it, parses the JSON array it returns and wraps the first element as
 * the rich part. buildNotification does that fetch on the calling thread. buildAsyncNotification
 * hands the same request to a background AsyncTask whose result comes back on the main thread.
 * Both methods store the listener in a field that the task reads when it delivers.
 */
package com.allevan.android.goevent.goframework.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification;
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification;
import com.allevan.android.goevent.goframework.notification.model.payload.GCNotificationPayload;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class GCNotificationBuilder extends AbsNotificationBuilder<GCNotificationPayload> {

    /**
     * Set by both build methods before any work starts, because the async task's deliverResult
     * reads it later on the main thread.
     */
    private NotificationBuildListener listener;
    /**
     * One AsyncTask instance per builder, and an AsyncTask can be executed only once, so each
     * builder can start at most one async fetch. doInBackground runs the blocking fetch off the
     * main thread, and onPostExecute delivers the result on the main thread.
     */
    private AsyncTask<Call, Integer, GCAdvancedNotification> asyncFetchTask = new AsyncTask<Call, Integer, GCAdvancedNotification>() {
        @Override
        protected GCAdvancedNotification doInBackground(Call... args) {
            return fetchAdvancedNotification(args[0]);
        }

        @Override
        protected void onPostExecute(GCAdvancedNotification advancedNotification) {
            deliverResult(advancedNotification);
        }

        protected void deliverResult(GCAdvancedNotification advancedNotification) {
            // A null result stands for every failure in fetchAdvancedNotification (HTTP error,
            // parse error, empty array), so the listener only gets this generic message.
            if(advancedNotification != null) {
                listener.onNotificationBuildSuccess(new GCNotification(payload.getId(), payload.getMessage(), advancedNotification, true));
            } else {
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Error fetching the notification rich content in an async manner"));
            }
        }
    };
    /**
     * Gson needs this type token because the element type of a generic list is erased at run time,
     * and the endpoint answers with a JSON array.
     */
    private Type listType = new TypeToken<ArrayList<GCAdvancedNotification>>() {}.getType();

    public GCNotificationBuilder(GCNotificationPayload payload) {
        super(payload);
    }

    @Override
    public void buildNotification(Context context, NotificationBuildListener listener) {
        this.listener = listener;
        // Type 0 needs no network and succeeds at once without rich content, type 1 fetches rich
        // content, and any other value fails.
        switch(payload.getType()) {
            case 0:
                listener.onNotificationBuildSuccess(new GCNotification(payload.getId(), payload.getMessage(), true));
                break;

            case 1:
                // fetch the notification content
                String RICH_PATH_SPECIFIC = GOWebServiceUtils.ALERT_PATH_GET_ITEM;
                String RICH_PATH_LIST = GOWebServiceUtils.ALERT_PATH_GET_LIST;

                // A null or empty id selects the list endpoint, which is formatted without an id.
                // Otherwise the item endpoint takes the id before the same arguments. Locale.US
                // keeps the formatting independent of the device locale.
                String uriString = TextUtils.isEmpty(payload.getId())
                        ? String.format(Locale.US, RICH_PATH_LIST, GOLocaleManager.from(context).getLanguage(), "YOUR_EVENT_ID")
                        : String.format(Locale.US, RICH_PATH_SPECIFIC, payload.getId(), GOLocaleManager.from(context).getLanguage(), "YOUR_EVENT_ID");
                Request request = new Request.Builder().url(uriString).build();
                Call call = GCSyncService.getHttpClient(context).newCall(request);
                // This blocks on the current thread, so callers must not pass a type 1 payload
                // here from the main thread. There, Android refuses network access, and the
                // resulting exception would only show up as a null result.
                GCAdvancedNotification advancedNotification = fetchAdvancedNotification(call);
                if(advancedNotification != null) {
                    listener.onNotificationBuildSuccess(new GCNotification(payload.getId(), payload.getMessage(), advancedNotification, true));
                } else {
                    listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Error fetching the notification rich content"));
                }
                break;
            default:
                listener.onNotificationBuildFailure(new NotificationBuildListener.NotificationException("Cannot recognize notification type"));;
        }
    }

    /**
     * this method will spawn an async task to fetch the rich notification post body if the backend sent one
     * @param context
     * @param listener a listener callback
     */
    @Override
    public void buildAsyncNotification(Context context, NotificationBuildListener listener) {
        this.listener = listener;
        // Only type 1 needs the network. Other types go through buildNotification synchronously,
        // so the listener has been called before this method returns.
        if(payload.getType() != 1) {
            buildNotification(context, listener);
        } else {
            // fetch the notification content
            String RICH_PATH_SPECIFIC = GOWebServiceUtils.ALERT_PATH_GET_ITEM;
            String RICH_PATH_LIST = GOWebServiceUtils.ALERT_PATH_GET_LIST;

            String uriString = TextUtils.isEmpty(payload.getId())
                    ? String.format(Locale.US, RICH_PATH_LIST, GOLocaleManager.from(context).getLanguage(), "YOUR_EVENT_ID")
                    : String.format(Locale.US, RICH_PATH_SPECIFIC, payload.getId(), GOLocaleManager.from(context).getLanguage(), "YOUR_EVENT_ID");
            Request request = new Request.Builder().url(uriString).build();
            Call call = GCSyncService.getHttpClient(context).newCall(request);
            asyncFetchTask.execute(call);
        }
    }

    private GCAdvancedNotification fetchAdvancedNotification (Call call) {
        try {
            // A non-2xx status returns null without reading the body.
            Response response = call.execute();
            if (!response.isSuccessful()) {
                return null;
            }

            final InputStream stream = response.body().byteStream();
            final Reader reader = new InputStreamReader(stream, "UTF-8");
            GsonBuilder builder = getGsonBuilderInstance();
            Gson gson = builder.create();

            // Only the first element is used, so a response of [] or JSON null also yields null.
            ArrayList<GCAdvancedNotification> advancedNotificationList = gson.fromJson(reader, listType);
            return advancedNotificationList != null && !advancedNotificationList.isEmpty() ? advancedNotificationList.get(0) : null;
        } catch (Throwable t) {
            //do nothing, error in the notification...
        }
        // Reached only after an exception. Every Throwable, including I/O and JSON errors, is
        // turned into a null result.
        return null;
    }

}
