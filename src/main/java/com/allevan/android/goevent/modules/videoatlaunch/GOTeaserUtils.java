/*
 * Builds the intent that plays the teaser video in VideoPlayerActivity. It points at teaser.m4v
 * under the teaser host and tags it with metrics platform "teaser" and the file name as label.
 */
package com.allevan.android.goevent.modules.videoatlaunch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

public class GOTeaserUtils
{
    public static Intent getTeaserIntent(Context context)
    {
        return getTeaserIntent(context, true);
    }
    public static Intent getTeaserIntent(Context context, boolean animateOnFinish)
    {
        final String videoURL = GOWebServiceUtils.TEASER_HOST + "teaser.m4v";

        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(VideoPlayerActivity.EXTRA_METRICS_PLATFORM, "teaser");
        intent.putExtra(VideoPlayerActivity.EXTRA_METRICS_LABEL, "teaser.m4v");
        intent.setData(Uri.parse(videoURL));

        // Added only to turn animation off, since the activity reads this extra with a default of
        // true.
        if (!animateOnFinish)
        {
            intent.putExtra(VideoPlayerActivity.EXTRA_ANIMATE_ON_FINISH, false);
        }

        return intent;
    }
}
