/*
 * Base for background sync services built on IntentService, providing shared intent extra keys,
 * status codes and a configured OkHttp client. The instance getHttpClient creates its client on
 * first use and returns that same client afterwards. The static variant builds a fresh client with
 * 20-second connect, read and write timeouts, plus an interceptor that stamps a User-Agent built
 * from the app's package info onto every request.
 */
package com.allevan.android.goevent.gcframework.util;

import android.app.IntentService;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply onHandleIntent, which IntentService runs on its worker thread, one intent at a
 * time.
 */
public abstract class GCSyncService extends IntentService
{
	// ==================================================================================================
	// CONSTANTS
	// ==================================================================================================

	public static final String EXTRA_STATUS_RECEIVER = "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER";
	public static final String EXTRA_ERROR_TITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE";
	public static final String EXTRA_ERROR_SUBTITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE";
	public static final String EXTRA_ERROR_DESCRIPTION = "com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION";
	public static final String EXTRA_ERROR_ID = "com.allevan.android.goevent.util.GCSyncService.ERROR_ID";

	public static final int STATUS_RUNNING = 0xBEEF;
	public static final int STATUS_FINISHED = 0xCAFE;
	public static final int STATUS_ERROR = 0xDEAD;

	// ==================================================================================================
	// PRIVATE MEMBERS
	// ==================================================================================================

	private OkHttpClient httpClient;

	// ==================================================================================================
	// CONSTRUCTOR
	// ==================================================================================================

	public GCSyncService(String name)
	{
		super(name);
	}

	// ==================================================================================================
	// PROTECTED METHODS
	// ==================================================================================================

	protected OkHttpClient getHttpClient()
	{
		// Built on the first call and reused afterwards, so all requests from one service instance
		// share a single client and its timeouts.
		if (httpClient == null)
		{
			// The service itself serves as the Context for the User-Agent lookup.
			httpClient = getHttpClient(this);
		}

		return httpClient;
	}

	// ==================================================================================================
	// PUBLIC STATIC MEMBERS
	// ==================================================================================================

	public static OkHttpClient getHttpClient(final Context context)
	{
		final OkHttpClient client = new OkHttpClient();
		// A connect, read or write that stalls longer than 20 seconds fails the call with an
		// IOException.
		client.setConnectTimeout(20, TimeUnit.SECONDS);
		client.setReadTimeout(20, TimeUnit.SECONDS);
		client.setWriteTimeout(20, TimeUnit.SECONDS);
		// An application interceptor added here runs for every request made through this client.
		client.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException
			{
				Request request = chain.request();
				// The header is computed per request and replaces any User-Agent already set,
				// because Request.Builder.header overwrites a value rather than appending one.
				return chain.proceed(request.newBuilder().header("User-Agent", getUserAgent(context)).build());
			}
		});
		return client;
	}

	private static String getUserAgent(final Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// For a package com.example.app with versionName 2.1 and versionCode 21, this yields
			// "com.example.app/2.1 (21) (gzip)".
			return info.packageName + "/" + info.versionName + " (" + info.versionCode + ") (gzip)";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Yields null when the app's own package info cannot be found.
			return null;
		}
	}
}
