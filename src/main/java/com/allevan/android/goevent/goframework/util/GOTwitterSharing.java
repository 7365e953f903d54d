package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.allevan.android.goevent.goframework.share.GOIntentChooser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shares a text on Twitter: through one of the installed Twitter apps (GOApps.TWITTER_APPS), the
 * user picking it when there are several, or else on the Twitter web site.
 */
public class GOTwitterSharing {

    private static final String TAG = "GOTwitterSharing";
    private static final String TWITTER_WEB_SHARE_URL = "https://twitter.com/intent/tweet?text=";

    private Context context;
    private String text;

    public GOTwitterSharing(Context context, String text) {
        // Uses the application context, so a kept instance doesn't hold on to an activity.
        this.context = context.getApplicationContext();
        this.text = text;
    }

    /**
     * @param fragmentManager not needed: the app chooser is a plain dialog on the activity
     */
    public void doShareOnTwitter(FragmentActivity activity, FragmentManager fragmentManager) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        GOIntentChooser chooser = new GOIntentChooser(context, shareIntent);
        // Only the listed Twitter apps count as choices.
        chooser.setFilterPolicy(new GOIntentChooser.RestrictFilterPolicy(GOApps.TWITTER_APPS));

        if (chooser.getChoiceCount() > 0) {
            chooser.createDialog(activity).show();
        } else {
            try {
                // A null text becomes an empty tweet. URLEncoder turns spaces into '+', e.g. "a b"
                // gives "text=a+b".
                String url = TWITTER_WEB_SHARE_URL + URLEncoder.encode(text != null ? text : "", "utf-8");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported in Java, so this branch only logs.
                Log.e(TAG, "Unable to share on Twitter", e);
            }
        }
    }
}
