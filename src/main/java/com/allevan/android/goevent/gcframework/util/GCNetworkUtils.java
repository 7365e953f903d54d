package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class GCNetworkUtils {

	private GCNetworkUtils() {

	}

	/**
	 * True when the active network is connected or connecting; false without any network.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null; a network still connecting already counts as available.
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
}
