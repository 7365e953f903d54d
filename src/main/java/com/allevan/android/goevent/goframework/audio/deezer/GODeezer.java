/*
 * Wraps one DeezerConnect for the app and keeps its login in a SessionStore. The constructor
 * restores any saved session. connectToDeezer runs the authorization dialog; on success it saves
 * the session and fetches the user's profile before the caller hears back. disconnectFromDeezer
 * logs out and clears the store. The request helpers send DeezerRequest objects over the same
 * connection, either blocking or with a RequestListener callback.
 */
package com.allevan.android.goevent.goframework.audio.deezer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.RequestListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GODeezer
{
	private final static String TAG = "GODeezer";
	/**
	 * Scopes asked for in the authorization dialog opened by connectToDeezer.
	 */
	private final static String[] PERMISSIONS = new String[] { "basic_access", "offline_access" };

	private final DeezerConnect connect;

	public GODeezer(Context context)
	{
		connect = new DeezerConnect(context, "YOUR_DEEZER_APP_ID");

		// Restore previous connected session
		SessionStore sessionStore = new SessionStore();
		// Fills the new connection from whatever LoginDialogListener.onComplete saved earlier, so
		// a previous login carries over to this instance.
		sessionStore.restore(connect, context);
	}

	public DeezerConnect get()
	{
		return connect;
	}

	public void disconnectFromDeezer(FragmentActivity fa)
	{
		if (connect != null)
			connect.logout(fa);

		// The stored session is cleared as well, so a GODeezer constructed later has nothing to
		// restore.
		new SessionStore().clear(fa);
		GOMetricsManager.from(fa).sendEvent("user_deezer", "logout", null, null);
	}

	public void connectToDeezer(FragmentActivity fa, DialogListener listener)
	{
		// The caller's listener is wrapped. It hears onComplete only after the session is saved
		// and the profile request has answered.
		connect.authorize(fa, PERMISSIONS, new LoginDialogListener(fa, listener));
	}

	public boolean isSessionValid()
	{
		return connect.isSessionValid();
	}

	public void executeAsyncRequest(String stringUrl, RequestListener listener)
	{
		// Without params, the async path runs through an AsyncDeezerTask; the overload with params
		// calls connect.requestAsync instead.
		DeezerRequest request = new DeezerRequest(stringUrl);
		AsyncDeezerTask asyncTask = new AsyncDeezerTask(connect, listener);
		asyncTask.execute(request);
	}

	public String executeRequest(String stringUrl) throws DeezerError, IOException
	{
		return executeRequest(stringUrl, null);
	}

	public String executeRequest(String stringUrl, Bundle params) throws DeezerError, IOException
	{
		DeezerRequest request = new DeezerRequest(stringUrl, params);
		// Blocks the calling thread until requestSync returns the response string; failures
		// surface as DeezerError or IOException.
		return connect.requestSync(request);
	}

	public void executeAsyncRequest(String stringUrl, Bundle params, RequestListener listener)
	{
		DeezerRequest request = new DeezerRequest(stringUrl, params);
		connect.requestAsync(request, listener);
	}

	/**
	 * Inner class, not static, so it can save the outer connect and call executeAsyncRequest.
	 */
	class LoginDialogListener implements DialogListener
	{

		private Context context;
		private DialogListener listener;

		public LoginDialogListener(Context context, DialogListener listener)
		{
			this.listener = listener;
			this.context = context;
		}

		@Override
		public void onComplete(Bundle values)
		{
			// Save the new session information
			SessionStore sessionStore = new SessionStore();
			sessionStore.save(connect, context);

			Bundle params = new Bundle();
			// The profile request asks for up to 150 items.
			params.putString("nb_items", String.valueOf(150));

			executeAsyncRequest(DeezerUtils.getDeezerMeUrl(), params, new RequestListener()
			{
				@Override
				public void onComplete(String response, Object requestId)
				{
					JSONObject jsonMe;
					try
					{
						jsonMe = new JSONObject(response);
						// The caller gets the result of DeezerUtils.computeJSONMe instead of the
						// login values; a response that does not parse reaches onException as a
						// DeezerError labelled "JSONException".
						listener.onComplete(DeezerUtils.computeJSONMe(jsonMe));
					}
					catch (JSONException e)
					{
						listener.onException(new DeezerError("JSONException", e));
					}
				}

				@Override
				public void onException(Exception e, Object requestId)
				{
					listener.onException(e);
				}
			});
		}

		@Override
		public void onCancel()
		{
			listener.onCancel();
		}

		@Override
		public void onException(Exception e)
		{
			// Logged before being forwarded; a cancellation is forwarded without logging.
			Log.e(TAG, "LoginDialogListener onException -", e);
			listener.onException(e);
		}
	}
}
