/*
 * Builds a share chooser dialog entirely from fragment arguments. The action, MIME type and extras
 * form a base intent that GOIntentChooser resolves, and the metric action and target are passed
 * through for tracking. When a Facebook title argument is present, a Facebook entry built from the
 * FB_* arguments is added to the chooser. An exclude policy naming the Facebook package is also
 * set then. Callers set arguments with the ARGS_* keys before showing the dialog.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.facebook.FacebookShareFragment;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.goframework.share.GOIntentChooser;

public class GOGenericShareDialogFragment extends DialogFragment {

    public static final String ALERT_DIALOG_SHARE = "ALERT_DIALOG_SHARE";

    public static final String ARGS_ACTION = "com.allevan.android.goevent.goframework.util.dialog.ACTION";
    public static final String ARGS_TYPE = "com.allevan.android.goevent.goframework.util.dialog.TYPE";
    public static final String ARGS_EXTRA = "com.allevan.android.goevent.goframework.util.dialog.EXTRA";

    public static final String ARGS_METRIC_ACTION = "com.allevan.android.goevent.goframework.util.dialog.METRIC_ACTION";
    public static final String ARGS_METRIC_TARGET = "com.allevan.android.goevent.goframework.util.dialog.METRIC_TARGET";

    public static final String ARGS_FB_TITLE = "com.allevan.android.goevent.goframework.util.dialog.FB_TITLE";
    public static final String ARGS_FB_SUBTITLE = "com.allevan.android.goevent.goframework.util.dialog.FB_SUBTITLE";
    public static final String ARGS_FB_DESCRIPTION = "com.allevan.android.goevent.goframework.util.dialog.FB_DESCRIPTION";
    public static final String ARGS_FB_IMAGE_URL = "com.allevan.android.goevent.goframework.util.dialog.FB_IMAGE_URL";
    public static final String ARGS_FB_ATTACHED_URL  = "com.allevan.android.goevent.goframework.util.dialog.FB_ATTACHED_URL";
    
    public GOGenericShareDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ACTION is the only required argument; without it the dialog cannot be created and this
        // throws.
        if (getArguments() == null || !(getArguments().containsKey(ARGS_ACTION))) {
            throw new IllegalArgumentException("MISSING ARGUMENT IN YOUR DIALOG!!!!");
        }

        String action = getArguments().getString(ARGS_ACTION);
        String type = getArguments().getString(ARGS_TYPE);
        Bundle extra = getArguments().getBundle(ARGS_EXTRA);
        String metricAction = getArguments().getString(ARGS_METRIC_ACTION);
        String metricTarget = getArguments().getString(ARGS_METRIC_TARGET);

        Intent baseIntent = new Intent(action);
        // A null or empty type leaves the intent without a MIME type.
        if (!TextUtils.isEmpty(type)) {
            baseIntent.setType(type);
        }
        if (extra != null) {
            baseIntent.putExtras(extra);
        }

        GOIntentChooser chooser = new GOIntentChooser(getActivity(), baseIntent, metricAction, metricTarget);
        // Only the presence of the title key switches on the Facebook entry. Any other FB_*
        // argument that is absent is passed as null.
        if (getArguments().containsKey(ARGS_FB_TITLE)) {
            chooser.addIncluded(GOActivityResolveInfo.forFacebook(getActivity(),
                    FacebookShareFragment.createFacebookSharingIntent(getActivity(), 
                            getArguments().getString(ARGS_FB_TITLE),
                            getArguments().getString(ARGS_FB_SUBTITLE),
                            getArguments().getString(ARGS_FB_DESCRIPTION),
                            getArguments().getString(ARGS_FB_ATTACHED_URL),
                            getArguments().getString(ARGS_FB_IMAGE_URL))));
            chooser.setFilterPolicy(new GOIntentChooser.ExcludeFilterPolicy(GOApps.FACEBOOK));
        }

        // Relies on getActivity, so the fragment must be attached when the dialog is created.
        return chooser.createDialog(getActivity());
    }
}
