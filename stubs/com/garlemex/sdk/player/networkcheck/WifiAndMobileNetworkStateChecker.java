// Stand-in for the streaming SDK (com.garlemex.sdk, outside code that cannot be had): the check that
// a network (Wi-Fi or mobile) is up before a player wrapper asks the web API.
package com.garlemex.sdk.player.networkcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiAndMobileNetworkStateChecker {

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
