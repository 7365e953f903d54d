/*
 * The contract an activity implements to get the shared handling in GOActivityHandler. The string
 * constants are the names getGoeventService accepts. The methods let the handler ask whether to
 * paint the window background and which metrics view name to send, and they let callers swap in a
 * fragment.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface GOBaseActivity {

    public final static String AUDIO_SERVICE = "audio";

    public final static String ALERT_SERVICE = "alert";

    public final static String FAVORITE_SERVICE = "favorite";

    public final static String UPDATE_SERVICE = "update";

    public final static String MAP_SERVICE = "map";

    public final static String ACCOUNT_SERVICE = "account";

    public final static String LOCATION_SERVICE = "location";

    public final static int RESULT_DELETED = -2;

    public boolean onFastBackgroundDrawingRequested();

    public String getMetricsViewName();

    public Object getGoeventService(String serviceName);

    public Fragment replaceFragment(Class<? extends GOFragment> cls, Bundle parameters);
}
