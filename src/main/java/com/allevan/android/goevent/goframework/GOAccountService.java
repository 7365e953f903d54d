/*
 * Abstract base for sync services that need a server session. doGCLogin re-authenticates with the
 * account server using a stored user JSON and user id, and addBasePostParams lets subclasses add
 * the same auth fields to their own form posts. Shared account state lives in GOAccountManager,
 * and requests go through the inherited getHttpClient.
 */
package com.allevan.android.goevent.goframework;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

public abstract class GOAccountService extends GCSyncService {

	private static final String logTag = "GOAccountService";
	public static final String POST_PARAM_TOKEN = "auth_token";
	public static final String POST_PARAM_TYPE = "auth_type";
	public static final String POST_PARAM_TYPE_VALUE_FACEBOOK = "facebook-mobile";

	public GOAccountService(String name) {
		super(name);
	}

	/**
	 * Returns true only when a user JSON is already stored and the login POST answers with a
	 * parseable body. First auth, an HTTP error, a JSON error and any other exception all give
	 * false, and exceptions are logged rather than thrown. A connected Facebook session is copied
	 * into the account manager first, whatever the outcome.
	 */
	protected boolean doGCLogin() {

		GOAccountManager mGOAccountManager = GOAccountManager.from(this);
		boolean connected = GOFacebook.from(this).isConnected();

		if (connected) {
			mGOAccountManager.setFacebookUserId(AccessToken.getCurrentAccessToken().getUserId(), AccessToken.getCurrentAccessToken().getToken());
		}

		// An empty or null stored user JSON means there was no earlier login, so there is nothing
		// to send again.
		if (TextUtils.isEmpty(mGOAccountManager.getGCUserJSON())) {
			// first auth
			return false;
		}

		// try to "reauth"
		SharedPreferences prefs = getSharedPreferences("goevent", 0);
		String user_id = prefs.getString(GOUtils.getGcUserIdKey(), "");
		// The stored user JSON is sent as the auth_token value, the same field that
		// addBasePostParams fills.
		String accesToken   = GOAccountManager.from(this).getGCUserJSON();
		String loginPOST    = GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE;

		RequestBody postParam = new FormEncodingBuilder()
				.add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK)
				.add(POST_PARAM_TOKEN, accesToken)
                .add("gc_user_id", user_id)
                .build();

		// request
		Request request = new Request.Builder().url(loginPOST).post(postParam).build();
		try {
			Response response = getHttpClient().newCall(request).execute();
			if(!response.isSuccessful()) {
				// The body is closed before throwing so the connection is released. The exception
				// is caught below, so a non-2xx response ends as a logged false.
				response.body().close();
				throw new RuntimeException("Http error " + response.code() + " " + response.message());
			}

			JSONObject result = new JSONObject(response.body().string());

			int upid 					     = result.getInt("upid");
			String resultFavoritesSharing    = result.getString("share_favorites");
			// Sharing counts as enabled when the value is the text "1" or "null". Android's
			// getString returns a JSON null as "null". For example, "0" gives false.
			boolean sharingEnable = resultFavoritesSharing.equals("null") || resultFavoritesSharing.equals("1");

			mGOAccountManager.setFavoriteSharingEnable(sharingEnable);

			mGOAccountManager.setUserProjectId(upid);

			return true;
		} catch (Exception e) {
			Log.e(logTag, "exception", e);
		}
        return false;
	}


	/**
	 * Adds the token and type pair that doGCLogin also sends. Callers add their own fields and
	 * build the body themselves.
	 */
	protected void addBasePostParams(FormEncodingBuilder post) {
		post.add(POST_PARAM_TOKEN, GOAccountManager.from(this).getGCUserJSON());
		post.add(POST_PARAM_TYPE, POST_PARAM_TYPE_VALUE_FACEBOOK);
	}

}
