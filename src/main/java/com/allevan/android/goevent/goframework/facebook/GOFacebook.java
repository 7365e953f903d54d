/*
 * Wraps Facebook SDK login for the app through a lazily created singleton. An activity starts a
 * login or permission request, and the result comes back through a shared CallbackManager to a
 * LoginCallback. That callback reports to the FacebookSessionTask behind the request and, after a
 * plain login, to every registered FacebookUserListener. On a first login it stores the user id in
 * the Facebook shared preferences, then loads the profile, music likes and friends from the Graph
 * API in an AsyncTask to set metrics user properties, and may start the favorites sync service.
 * The host activity must forward onActivityResult here, or no login callback fires.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.RoundedImageTransformation;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.favorites.FavoritesSyncService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOFacebook {

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    // FACILITIES

    private static final String logTag = "GOFacebook";

    /**
     * Created by from(); the public constructor sets up nothing, so a directly built instance
     * keeps its own listener list and callback manager apart from this one.
     */
    private static GOFacebook instance;

    /**
     * Read permissions asked for by a plain login in execute; permission requests made through
     * requestPermissions use the caller's list instead.
     */
    private static final List<String> readPermissions = Arrays.asList("public_profile", "user_friends", "email", "user_likes");

    /**
     * Stores identifiers used to store facebook user information in shared prefs
     */
    public interface Property {
        /**
         * Of these keys, ID is the one this class writes to the preferences, right after a first
         * login; ID, NAME, EMAIL, GENDER, LOCALE and TIMEZONE are also read as field names of the
         * Graph profile response.
         */
        String ID = "id";
        String NAME = "name";
        String EMAIL = "email";
        String AGE_RANGE_MIN = "age_range_min";
        String AGE_RANGE_MAX = "age_range_max";
        String GENDER = "gender";
        String LOCALE = "locale";
        String TIMEZONE = "timezone";
        String BANDS = "bands";
        String FRIENDS = "friends";
    }

    /**
     * Not synchronized: the SDK is initialized only when the singleton is first created, and the
     * context is used only for that initialization.
     */
    public static GOFacebook from(final Context context) {
        if (instance == null) {
            FacebookSdk.sdkInitialize(context);
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            instance = new GOFacebook(context);
        }
        return instance;
    }

    public GOFacebook(final Context context) {
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    // CONNECTION

    private UserDataTask userInfoTask;

    /**
     * @return True if a facebook session is active
     */
    public boolean isConnected() {
        // Connection is judged only by the SDK's current access token, so this makes no network
        // call and works from any instance.
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Per-request callbacks. sessionOpened fires when a token already exists or a plain login
     * succeeds. sessionClosed fires when there is no token and the request is cancelled, fails or
     * may not show UI. permissionsEnsured fires when a pending permission request succeeds.
     * permissionsDenied fires when a request is cancelled or fails while a token still exists.
     */
    public interface FacebookSessionListener {

        /**
         * Call back that is called when the session is opened.
         */
        public void sessionOpened(Context context);

        /**
         * Call back that is called when the session is closed.
         */
        public void sessionClosed(Context context);

        /**
         * Call back that is called when new permissions are granted.
         */
        public void permissionsEnsured(Context context);

        /**
         * Call back that is called when the requested permissions are denied.
         */
        public void permissionsDenied(Context context);
    }

    /**
     * Global callbacks: onUserConnected on registration when connected and after each successful
     * plain login, onUserNotConnected only on registration, onUserDisconnected from every
     * disconnect call.
     */
    public interface FacebookUserListener {

        public void onUserConnected(Context context);

        public void onUserNotConnected(Context context);

        public void onUserDisconnected(Context context);
    }

    private List<FacebookUserListener> userListeners = new ArrayList<FacebookUserListener>();

    /**
     * Register a new listener for facebook user updates.
     */
    public synchronized void registerUserListener(final Context context, FacebookUserListener listener) {
        // A duplicate registration is ignored, yet the listener is still told the current state on
        // every call.
        if (!userListeners.contains(listener)) {
            userListeners.add(listener);
        }
        if (isConnected()) {
            listener.onUserConnected(context);
        } else {
            listener.onUserNotConnected(context);
        }
    }

    /**
     * Unregister a new listener for facebook user updates.
     */
    public synchronized void unregisterUserListener(FacebookUserListener listener) {
        // The list is iterated directly in notifyUserConnected and disconnect, so a listener must
        // not register or unregister from inside those callbacks.
        if (userListeners.contains(listener)) {
            userListeners.remove(listener);
        }
    }

    // Callback manager for intermediate login events
    private CallbackManager callbackManager;

    /**
     * Subclasses implement the four session callbacks and call the ensure methods. The pending
     * flag tells LoginCallback whether the next login result answers a permission request
     * (permissionsEnsured) or a first login (sessionOpened plus user setup).
     */
    public abstract static class FacebookSessionTask implements FacebookSessionListener {

        /**
         * Set true by requestPermissions just before the login UI launches; cleared by
         * LoginCallback on success or cancel.
         */
        private boolean pendingPublishReauthorization = false;
        private GOFacebook facebook;

        public FacebookSessionTask(GOFacebook facebook) {
            this.facebook = facebook;
        }

        /**
         * Denotes if a permission request is pending for this task.
         */
        public void setPendingPublishReauthorization(boolean pendingPublishReauthorization) {
            this.pendingPublishReauthorization = pendingPublishReauthorization;
        }

        public boolean getPendingPublishReauthorization() {
            return this.pendingPublishReauthorization;
        }

        /**
         * Ensure the desired read permissions are in the opened session, or ask for them otherwise.
         */
        protected final boolean ensureReadPermissions(final FragmentActivity activity, final List<String> permissions) {
            // Returns true at once when the permissions are already granted. False means a request
            // was launched, or no activity was given, and any result arrives later through the
            // session callbacks.
            return facebook.ensureReadPermissions(activity, this, permissions);
        }

        /**
         * Ensure the desired publish permissions are in the opened session, or ask for them otherwise.
         */
        protected final boolean ensurePublishPermissions(final FragmentActivity activity, final List<String> permissions) {
            return facebook.ensurePublishPermissions(activity, this, permissions);
        }
    }

    // Receiver handed to the favorites sync service after login
    private ResultReceiver favoritesSyncReceiver;

    /**
     * Read at each later successful plain login and attached to the sync service intent when not
     * null.
     */
    public void setFacebookFavoritesSyncReceiver(ResultReceiver receiver) {
        favoritesSyncReceiver = receiver;
    }

    public void execute(final FragmentActivity activity, final FacebookSessionTask task) {
        execute(activity, true, task);
    }

    /**
     * With a token, the task hears sessionOpened synchronously. Without one and with UI allowed,
     * the login screen launches and the result arrives later via onActivityResult. Without one and
     * with no UI, the task hears sessionClosed and disconnect runs, which also clears the stored
     * user info and tells every listener onUserDisconnected.
     */
    public void execute(final FragmentActivity activity, final boolean withUI, final FacebookSessionTask task) {
        // The SDK is initialized here as well, so an instance built without from() still has the
        // SDK set up before the token is read.
        FacebookSdk.sdkInitialize(activity);
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");

        if (AccessToken.getCurrentAccessToken() == null) {
            if (withUI) {
                try {
                    // Created once and reused; onActivityResult forwards to it, so it must exist
                    // before the login activity returns.
                    if (callbackManager == null) {
                        callbackManager = CallbackManager.Factory.create();
                    }
                    // A fresh LoginCallback is bound to this task, so the later result is routed
                    // to the task that asked for it.
                    LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(activity, task));
                    LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
                } catch (Exception e) {
                    Log.e(logTag, "Error when opening session:" + e);
                    // Any failure to launch the login is treated as a closed session: the task is
                    // told and the local session state is cleared.
                    closeSessionOnError(activity, task);
                }
            } else {
                closeSession(activity, task);
            }
        } else {
            notifySessionOpened(activity, task);
        }
    }

    /**
     * Same steps as closeSession: tell the task the session closed, then disconnect.
     */
    private void closeSessionOnError(Context context, FacebookSessionListener task) {
        if (task != null) {
            task.sessionClosed(context);
        }
        disconnect(context);
    }

    /**
     * The notify helpers accept a null task and then do nothing, since LoginCallback drops its
     * task after a plain login.
     */
    private synchronized void notifySessionOpened(Context context, FacebookSessionListener task) {
        if (task != null) {
            task.sessionOpened(context);
        }
    }

    private synchronized void closeSession(Context context, FacebookSessionListener task) {
        if (task != null) {
            task.sessionClosed(context);
        }
        disconnect(context);
    }

    private synchronized void notifyPermissionsEnsured(Context context, FacebookSessionListener task) {
        if (task != null) {
            task.permissionsEnsured(context);
        }
    }

    private synchronized void notifyPermissionsDenied(Context context, FacebookSessionListener task) {
        if (task != null) {
            task.permissionsDenied(context);
        }
    }

    /**
     * Called only after a successful plain login, never after a permission request.
     */
    private synchronized void notifyUserConnected(Context context) {
        for (FacebookUserListener listener : userListeners) {
            listener.onUserConnected(context);
        }
    }

    /**
     * Intermediate login management: Facebook specific callback.
     */
    private class LoginCallback implements FacebookCallback<LoginResult> {

        /**
         * Holds the application context rather than the activity, so the registered callback does
         * not keep the activity alive.
         */
        private final WeakReference<Context> contextRef;
        /**
         * Set to null once a plain login succeeds, after which every later result on this callback
         * is ignored.
         */
        private FacebookSessionTask sessionTask;

        public LoginCallback(Context context, FacebookSessionTask task) {
            contextRef = new WeakReference<>(context.getApplicationContext());
            sessionTask = task;
        }

        public Context getContext() {
            return contextRef.get();
        }

        public void handleLoginResult(LoginResult result) {
            final Context context = contextRef.get();
            if (sessionTask != null) {
                // A set flag means this result answers a permission request, so the first-login
                // setup below is skipped.
                if (sessionTask.getPendingPublishReauthorization()) {
                    // if there is a pending reauthorization during a FB interaction,
                    // notify user that the permissions are correct
                    sessionTask.setPendingPublishReauthorization(false);
                    notifyPermissionsEnsured(context, sessionTask);
                } else {
                    // The login metric is sent before the task and listeners are notified.
                    GOMetricsManager.from(context).sendEvent("user_fb", "login", null, null);
                    notifySessionOpened(context, sessionTask);
                    sessionTask = null;

                    // start background thread to load user info
                    if (isFacebookUserInfoUnknown(context)) {
                        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).edit();
                        preferencesEditor.putString(Property.ID, AccessToken.getCurrentAccessToken().getUserId());
                        // commit writes synchronously, so the ID is stored before the task starts
                        // and a repeated check already sees it.
                        preferencesEditor.commit();

                        // Runs in the background because each Graph call below blocks with
                        // executeAndWait.
                        userInfoTask = new UserDataTask();
                        userInfoTask.execute(context);
                    }
                    // The favorites sync starts only when the config flag is on.
                    if (GOConfigManager.from(context).getBoolean("feature_fav_sync")) {
                        final Intent serviceIntent = new Intent(context, FavoritesSyncService.class);
                        if (favoritesSyncReceiver != null) {
                            serviceIntent.putExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER", favoritesSyncReceiver);
                        }
                        context.startService(serviceIntent);
                    }
                    // notify other listeners
                    notifyUserConnected(context);
                }
            }
        }

        @Override
        public void onSuccess(LoginResult result) {
            handleLoginResult(result);
        }

        @Override
        public void onCancel() {
            // With no token, this is a cancelled plain login: the task hears sessionClosed and
            // disconnect runs. With a token, it is a declined permission request, so the task
            // hears permissionsDenied.
            final Context context = contextRef.get();
            if (sessionTask != null) {
                if (sessionTask.getPendingPublishReauthorization()) {
                    // the user didn't approve the additional permissions
                    sessionTask.setPendingPublishReauthorization(false);
                }
                if (!GOFacebook.from(getContext()).isConnected()) {
                    closeSession(context, sessionTask);
                } else {
                    notifyPermissionsDenied(context, sessionTask);
                }
            }
        }

        @Override
        public void onError(FacebookException exception) {
            final Context context = contextRef.get();
            if (sessionTask != null) {
                // Same split as onCancel: no token closes the session, a token means the
                // permission request failed.
                if (!GOFacebook.from(getContext()).isConnected()) {
                    closeSessionOnError(context, sessionTask);
                } else {
                    notifyPermissionsDenied(context, sessionTask);
                }
            }
        }
    }

    /**
     * True when every element of subset is in superset, and true for an empty subset. For example,
     * [email] against {public_profile, email} gives true, and [user_likes] gives false.
     */
    protected boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ensure the desired read permissions are in the opened session, or ask for them otherwise.
     * @param activity The activity
     * @param task The task notified of the result of the request.
     * @return True if permissions are granted.
     */
    protected final boolean ensureReadPermissions(final FragmentActivity activity, final FacebookSessionTask task, List<String> permissions) {
        return requestPermissions(activity, task, permissions, false);
    }

    /**
     * Ensure the desired publish permissions are in the opened session, or ask for them otherwise.
     * @param activity The activity
     * @param task The task notified of the result of the request.
     * @return True if permissions are granted.
     */
    protected final boolean ensurePublishPermissions(final FragmentActivity activity, final FacebookSessionTask task, List<String> permissions) {
        return requestPermissions(activity, task, permissions, true);
    }

    /**
     * With granted {public_profile, email} and a request for [email], this returns true and
     * launches nothing. A request for [user_likes], or any request with no token (granted is
     * null), launches the login UI and returns false. With a null activity nothing launches and
     * the task is never notified. The task must not be null when an activity is given, because its
     * pending flag is set before launching.
     */
    private final boolean requestPermissions(final FragmentActivity activity, final FacebookSessionTask task, List<String> permissions, boolean publish) {
        Set<String> grantedPermissions = (AccessToken.getCurrentAccessToken() != null) ? AccessToken.getCurrentAccessToken().getPermissions() : null;
        if (grantedPermissions != null && isSubsetOf(permissions, grantedPermissions)) {
            return true;
        } else {
            if (activity != null) {
                if (callbackManager == null) {
                    callbackManager = CallbackManager.Factory.create();
                }
                LoginManager.getInstance().registerCallback(callbackManager, new LoginCallback(activity, task));
                try {
                    // Set before the launch so LoginCallback routes the result to
                    // permissionsEnsured rather than the first-login path.
                    task.setPendingPublishReauthorization(true);
                    if (publish) {
                        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                    }
                } catch (Exception e) {
                    Log.e(logTag, "Error when opening session:" + e);
                    // The task hears sessionClosed here, but unlike execute no disconnect follows.
                    task.sessionClosed(activity);
                }
            }
        }
        return false;
    }

    /**
     * Disconnect the current session and clear the stored facebook user information.
     */
    public synchronized void disconnect(Context context) {
        // Runs on explicit logout and on every closed-session path, so a cancelled login also
        // clears the Facebook preferences, logs out of the SDK and sends the logout metric.
        GOAccountManager accountManager = GOAccountManager.from(context);

        SharedPreferences.Editor sharedPrefsEditor = context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).edit();
        // Clears the whole Facebook preferences file, including the stored ID, so
        // isFacebookUserInfoUnknown becomes true again.
        sharedPrefsEditor.clear().commit();
        LoginManager.getInstance().logOut();
        accountManager.onFacebookLoggedOff();

        // Metrics
        GOMetricsManager.from(context).sendEvent("user_fb", "logout", null, null);

        for (FacebookUserListener listener : userListeners) {
            listener.onUserDisconnected(context);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //
    // USER INFORMATION RELATED METHODS

    private class UserDataTask extends AsyncTask<Context, Void, Context> {
        @Override
        protected Context doInBackground(Context... params) {
            return loadUserData(params);
        }
        protected Context loadUserData(Context... params) {
            Context context = params.length > 0 ? params[0] : null;
            // If the user logged out before the task ran, nothing is fetched. Otherwise the three
            // fetches run one after another on this worker thread.
            if (context != null && from(context).isConnected()) {
                // fetch user information
                fetchUserProfile(context);
                fetchMusicLikes(context);
                fetchFriends(context);
            }
            return context;
        }
    }

    /**
     * Loads the user profile from facebook and sends it as metrics user properties.
     */
    private void fetchUserProfile(Context context) {
        final Bundle parameters = new Bundle();
        // The profile is requested from Graph API version v2.8, the same version the friends and
        // music requests below use.
        parameters.putString("fields", "id,name,email,locale,timezone,gender,age_range");
        parameters.putString("access_token", AccessToken.getCurrentAccessToken().getToken());
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me",
                parameters,
                HttpMethod.GET,
                null,
                "v2.8"
        );
        GraphResponse response = request.executeAndWait();
        // A request error skips everything. Because getString and getInt throw on an absent field,
        // one missing field (email, for example) aborts the rest and setUserProperties is never
        // called, though setIdentity may already have run.
        if (response.getError() == null) {
            JSONObject object = response.getJSONObject();
            Bundle metricsProperties = new Bundle();
            try {
                String id = object.getString(Property.ID);
                metricsProperties.putString("user_facebook_id", id);
                if (GOMetricsManager.from(context).isMetricsEnabled()) {
                    // For example, id 12345 gives the identity fb_12345.
                    GOMetricsManager.from(context).setIdentity(String.format(Locale.US, "fb_%s", id));
                }

                metricsProperties.putString("user_email", object.getString(Property.EMAIL));
                metricsProperties.putString("user_name", object.getString(Property.NAME));
                JSONObject range = object.getJSONObject("age_range");
                // A missing bound stays empty before processUserMetricsValue; the two results are
                // joined as min-max, so {min:21} passes "21" and "".
                String ageMin = "";
                String ageMax = "";
                if(range != null) {
                    if(range.has("min")){
                        try {
                            ageMin = Integer.toString(range.getInt("min"));
                        } catch(JSONException e){
                        }
                    }
                    if(range.has("max")){
                        try {
                            ageMax = Integer.toString(range.getInt("max"));
                        } catch(JSONException e){
                        }
                    }
                }
                metricsProperties.putString("user_age_range", String.format(Locale.US, "%s-%s", GOMetricsManager.processUserMetricsValue(ageMin), GOMetricsManager.processUserMetricsValue(ageMax)));
                metricsProperties.putString("user_gender", object.getString(Property.GENDER));
                metricsProperties.putString("user_locale", object.getString(Property.LOCALE));
                // getInt turns the numeric offset into an int, truncating any fraction, and the
                // result is stored as text, for example 1 becomes "1".
                String timezone = Integer.toString(object.getInt(Property.TIMEZONE));
                metricsProperties.putString("user_timezone", timezone);

                GOMetricsManager.from(context).setUserProperties(metricsProperties);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Get the user's friends list from facebook, following the pagination to load all friends.
     */
    private void fetchFriends(Context context) {
        // Page size for each request; paging continues until getRequestForPagedResults returns
        // null after the last page.
        final int limit = 1000;
        final Bundle params = new Bundle();
        params.putInt("limit", limit);
        params.putString("fields", "id");

        // vvv Make the API call
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                null,
                "v2.8"
        );
        JSONArray similarEntities = new JSONArray();
        // For example, pages of 1000, 1000 and 500 take three requests and collect 2500 entries.
        // An error or malformed page stops paging, but entries already collected are still sent.
        do {
            GraphResponse response = request.executeAndWait();

            if (response.getError() == null) {
                JSONObject object = response.getJSONObject();
                try {
                    JSONArray dataList = object.getJSONArray("data");
                    // vvv Append the items to the list of items
                    for (int i=0; i<dataList.length(); i++) {
                        similarEntities.put(dataList.get(i));
                    }
                    // vvv Get the next query
                    request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                } catch (JSONException e) {
                    // stop paging on a malformed response
                    request = null;
                }
            } else {
                // stop paging on a request error
                request = null;
            }
        } while (request != null);
        try {
            List<String> userFriends = new ArrayList<>();

            for (int i=0; i<similarEntities.length(); i++) {
                // One entry without an id throws and aborts the whole list, so no friends property
                // is set.
                userFriends.add(similarEntities.getJSONObject(i).getString(Property.ID));
            }

            // The collected ids go to the metrics manager with the name pattern and count property
            // given here.
            GOMetricsManager.from(context).setUserPropertiesFromBigArray(userFriends, 10, "user_friends_list%d", "user_friends_number");
        } catch (JSONException e) {
        }
    }

    /**
     * Get the list of user bands from facebook.
     */
    private void fetchMusicLikes(Context context) {
        int limit = 1000;

        final Bundle params = new Bundle();
        params.putInt("limit", limit);
        params.putString("fields","id,name,category");

        // vvv Make the API call
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/music",
                params,
                HttpMethod.GET,
                null,
                "v2.8"
        );
        // Only one request is made with no paging, so at most one page of likes is read.
        GraphResponse response = request.executeAndWait();
        if (response.getError() == null) {
            String responseTxt = response.getJSONObject().toString();
            List<String> userBands = new ArrayList<>();

            StringBuilder resultStringBuilder = new StringBuilder();
            try{
                JSONObject responseTxtJson = new JSONObject(responseTxt);
                JSONArray dataList = responseTxtJson.getJSONArray("data");
                for (int i=0; i < dataList.length(); i++) {
                    JSONObject dataObj = dataList.getJSONObject(i);
                    // Only likes whose category matches Musician/band, ignoring case, are kept,
                    // each as id:name; for example, id 42 named Foo becomes 42:Foo.
                    if ("Musician/band".equalsIgnoreCase(dataObj.optString("category"))) {
                        // The builder is reset for each entry so entries don't run together.
                        resultStringBuilder.setLength(0);
                        resultStringBuilder.append(dataObj.getString("id"));
                        resultStringBuilder.append(":");
                        resultStringBuilder.append(dataObj.getString("name"));
                        userBands.add(resultStringBuilder.toString());
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "Unable to parse JSON objects");
            }

            GOMetricsManager.from(context).setUserPropertiesFromBigArray(userBands, 20, "user_bands_likes%d", "user_bands_number");
        }
    }

    /**
     * A null context returns false, which callers read as the info already being known, so no
     * fetch starts.
     */
    public boolean isFacebookUserInfoUnknown(Context context) {
        if (context != null) {
            return !context.getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE).contains(Property.ID);
        } else {
            return false;
        }
    }

    /**
     * Must be called from the host activity's onActivityResult. Before any login request the
     * manager is null and the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the Graph picture URL from the stored ID and the given pixel size; for id 12345 at 96
     * by 96 it requests /12345/picture?width=96&height=96. The image is shown with a rounded
     * transformation.
     */
    public static void loadFacebookUserImage(ImageView view, int width, int height) {
        if (view != null) {
            SharedPreferences facebookInfo = view.getContext().getSharedPreferences(GOUtils.getFacebookPrefId(), Context.MODE_PRIVATE);
            final String facebookProfilePicture = String.format(Locale.US, "https://graph.facebook.com/%s/picture?width=%d&height=%d",
                    facebookInfo.getString(GOFacebook.Property.ID, ""),
                    width,
                    height);
            GOImageManager.from(view.getContext()).setImageWithTransform(facebookProfilePicture, view, new RoundedImageTransformation(view.getContext()));
        }
    }

    public static void loadFacebookUserImage(ImageView view) {
        if (view != null) {
            // the picture size is given in pixels
            int size = view.getResources().getDimensionPixelSize(R.dimen.fb_bar_size);
            loadFacebookUserImage(view, size, size);
        }
    }
}
