/*
 * Maps a Facebook request error category to a message from GOTextManager: transient and
 * login-recoverable errors get one text, and every other category gets a generic one.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;

import com.facebook.FacebookRequestError;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 * Turns facebook request errors into user friendly error messages.
 */
public class FacebookErrorUtils {

    /**
     * category must be non-null; a switch on a null enum throws NullPointerException.
     */
    public static String getErrorMessage(Context context, FacebookRequestError.Category category) {
        final GOTextManager text = GOTextManager.from(context);

        switch (category) {
            case TRANSIENT:
            case LOGIN_RECOVERABLE:
                return GOTextManager.from(context).getUSString(50707, GOTextManager.from(context).getString(132));
            default:
                return text.getString(112);
        }
    }
}
