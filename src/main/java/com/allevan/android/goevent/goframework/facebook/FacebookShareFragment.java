/*
 * Shows a preview of a link post and lets the user add a message and post it to their Facebook
 * feed. createFacebookSharingIntent packs the non-empty post fields into a nested "ARGS" bundle.
 * onCreateView shows them, and the share button adds the typed message to that same bundle; once
 * GOFacebook has an open session and the publish permission, the bundle is sent as the parameters
 * of a POST to me/feed. The instance is retained across configuration changes so an in-flight
 * request survives, while the progress dialog is rebuilt with each view and shown again if that
 * request is still running.
 */
package com.allevan.android.goevent.goframework.facebook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.widget.ProfilePictureView;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.facebook.FacebookGraphApiNode.GraphApi;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOViewUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user post a message to their facebook feed.
 */
public class FacebookShareFragment extends GOFragment {

    /**
     * The permission checked by ensurePublishPermissions when the session has just been opened.
     */
    private static final List<String> publishPermissions = Arrays.asList(new String[]{"publish_actions"});


    /**
     * Non-null only between starting a post and its completion callback; the cancel listener and
     * the reshow check in onCreateView rely on this.
     */
    private GraphRequestAsyncTask requestTask;

    /**
     * Recreated in every onCreateView and nulled in onDestroyView, so the completion callback may
     * find it null.
     */
    private ProgressDialog progressDialog;

    /**
     * Each field is added only when non-empty, so the preview hides absent parts and the post
     * omits them. Example: a caption of "<b>Live</b> tonight" is stored as plain "Live tonight".
     */
    public static final Intent createFacebookSharingIntent(Context context, CharSequence name, CharSequence caption, String description, String link, String picture) {
        Bundle arguments = new Bundle();
        Intent result = FeatureHelper.createModalFragmentActivity(context, FacebookShareFragment.class, arguments);

        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(name)) {
            args.putString(GraphApi.Feed.ME_FEED_NAME, name.toString());
        }
        if (!TextUtils.isEmpty(description)) {
            args.putString(GraphApi.Feed.ME_FEED_DESCRIPTION, description);
        }
        if (!TextUtils.isEmpty(caption)) {
            args.putString(GraphApi.Feed.ME_FEED_CAPTION, Html.fromHtml(caption.toString()).toString());
        }
        if (!TextUtils.isEmpty(link)) {
            args.putString(GraphApi.Feed.ME_FEED_LINK, link);
        }
        // A whitespace-only picture URL is skipped, but a kept one is stored untrimmed.
        if (picture != null && !TextUtils.isEmpty(picture.trim())) {
            args.putString(GraphApi.Feed.ME_FEED_PICTURE_HREF, picture);
        }

        // Nested under "ARGS" in the arguments bundle handed to createModalFragmentActivity above;
        // onCreateView reads "ARGS" back from the fragment's arguments.
        arguments.putBundle("ARGS", args);

        return result;
    }

    /*
     ** FRAGMENT
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps requestTask alive across configuration changes so a post in progress is not lost
        // when the view is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.facebook_share, container, false);

        // May be null, in which case none of the preview views below is touched.
        final Bundle args = getArguments().getBundle("ARGS");
        final GOFacebook facebook = GOFacebook.from(getActivity());

        if (args != null) {
            String name = args.getString(GraphApi.Feed.ME_FEED_NAME);
            String caption = args.getString(GraphApi.Feed.ME_FEED_CAPTION);
            String description = args.getString(GraphApi.Feed.ME_FEED_DESCRIPTION);
            String image = args.getString(GraphApi.Feed.ME_FEED_PICTURE_HREF);

            // Each preview view is made visible only when its value is non-empty.
            TextView titleView = ((TextView) view.findViewById(R.id.facebook_title));
            if (!TextUtils.isEmpty(name)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(name);
            }
            TextView captionView = ((TextView) view.findViewById(R.id.facebook_caption));
            if (!TextUtils.isEmpty(caption)) {
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(caption);
            }
            TextView descriptionView = ((TextView) view.findViewById(R.id.facebook_description));
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(description);
            }
            ImageView imageView = ((ImageView) view.findViewById(R.id.facebook_image));
            if (!TextUtils.isEmpty(image)) {
                imageView.setVisibility(View.VISIBLE);

                GOImageManager.from(getContext()).setImage(image, imageView);
            }

        }


        final EditText messageView = ((EditText) view.findViewById(R.id.facebook_message_value));
        GOViewUtils.dressEditText(messageView);


        final GOTextManager text = GOTextManager.from(getContext());

        final Button share = ((Button) view.findViewById(R.id.facebook_share));
        // The share and cancel buttons get identical styling from GOColorManager.
        share.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(share, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        share.setText(text.getString(100));
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding the message to args turns that bundle into the complete parameter set for
                // the post.
                args.putString(GraphApi.Feed.ME_FEED_MESSAGE, ((EditText) getView().findViewById(R.id.facebook_message_value)).getText().toString());

                /* resume FB operation */
                facebook.execute(getActivity(), new GOFacebook.FacebookSessionTask(facebook) {

                    @Override
                    public void sessionClosed(Context context) {
                        showErrorToast(context);
                    }

                    // Reached after permissions are granted; posts only if the session is still
                    // connected.
                    @Override
                    public void permissionsEnsured(Context context) {
                        if (GOFacebook.from(context).isConnected()) {
                            publishFeed(context);
                        }
                    }

                    @Override
                    public void permissionsDenied(Context context) {
                        showErrorToast(context);
                    }

                    private void showErrorToast(Context context) {
                        // A closed session and denied permissions share this message, the same
                        // text FacebookErrorUtils gives for transient errors.
                        GCToastUtils.showShortToast(context, GOTextManager.from(context).getUSString(50707, GOTextManager.from(context).getString(132)), "ERROR_DEFAULT");
                    }

                    // Publishes directly only when ensurePublishPermissions returns true;
                    // otherwise nothing is posted from this callback.
                    @Override
                    public void sessionOpened(Context context) {
                        // ask permissions if necessary
                        if (GOFacebook.from(context).isConnected() && ensurePublishPermissions(getActivity(), publishPermissions)) {
                            publishFeed(context);
                        }
                    }

                    // Builds a POST to me/feed with the current access token, args as parameters
                    // and the version from GraphApi, then runs it asynchronously.
                    private void publishFeed(final Context context) {

                        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                                "me/feed",
                                args,
                                HttpMethod.POST,
                                null,
                                FacebookGraphApiNode.GraphApi.VERSION);
                        graphRequest.setCallback(new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                // Clears the task first so the cancel listener and the reshow
                                // check see no request in flight.
                                requestTask = null;
                                if (progressDialog != null)
                                    progressDialog.dismiss();

                                // On error the message depends on the error category; see
                                // FacebookErrorUtils.
                                FacebookRequestError error = response.getError();
                                if (error != null) {
                                    GCToastUtils.showShortToast(
                                            context,
                                            FacebookErrorUtils.getErrorMessage(context, error.getCategory()),
                                            "ERROR_DEFAULT");
                                } else {
                                    JSONObject graphResponse = response.getJSONObject();
                                    // The returned post id is read only to log a malformed
                                    // response; success is reported either way.
                                    try {
                                        graphResponse.getString("id");
                                    } catch (JSONException e) {
                                        Log.i("FacebookShareFragment",
                                                "JSON error " + e.getMessage());
                                    }

                                    // The success toast is followed by closing the activity, which
                                    // ends the share flow.
                                    GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(51608), "DEFAULT_BACKGROUND");

                                    // getActivity is null if the fragment was detached while the
                                    // request ran.
                                    final FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            }
                        });

                        // The task is stored before the dialog shows, so cancelling the dialog can
                        // reach it.
                        requestTask = new GraphRequestAsyncTask(graphRequest);
                        // progressDialog is set here because the click can only happen while the
                        // view, and so its dialog, exists.
                        progressDialog.show();
                        requestTask.execute();
                    }
                });
            }
        });

        // With a connected session the profile picture is set at once; otherwise a session is
        // opened first and the picture is set in sessionOpened.
        if (GOFacebook.from(getContext()).isConnected()) {
            ProfilePictureView profilePictureView = view.findViewById(R.id.facebook_profile);
            profilePictureView.setProfileId(AccessToken.getCurrentAccessToken().getUserId());
        } else {
            facebook.execute(getActivity(), true, new GOFacebook.FacebookSessionTask(facebook) {

                // Only sessionOpened acts; a closed session or denied permissions leave the
                // picture unset and show nothing.
                @Override
                public void sessionClosed(Context context) {
                }

                @Override
                public void permissionsEnsured(Context context) {
                }

                @Override
                public void permissionsDenied(Context context) {
                }

                @Override
                public void sessionOpened(Context context) {
                    ProfilePictureView profilePictureView = view.findViewById(R.id.facebook_profile);
                    profilePictureView.setProfileId(AccessToken.getCurrentAccessToken().getUserId());
                    GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(101317), "DEFAULT_BACKGROUND");
                }
            });
        }


        final Button cancel = ((Button) view.findViewById(R.id.facebook_cancel));
        cancel.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
        GCViewUtils.setBackground(cancel, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
        cancel.setText(text.getString(101));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the host activity without posting.
                getActivity().finish();
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(GOTextManager.from(getContext()).getString(121));
        // Cancelling the dialog cancels the running request, allowing interruption, and then
        // dismisses the dialog.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestTask != null) {
                    requestTask.cancel(true);
                }
                dialog.dismiss();
            }
        });
        // After a configuration change the retained task may still be running, so the new dialog
        // is shown for it.
        if (requestTask != null && !requestTask.isCancelled()) {
            progressDialog.show();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog's window does not outlive the view; nulling it lets the
        // completion callback skip the dismiss.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public String getMetricsViewName() {
        // Fixed screen name returned to GOFragment for this view.
        return "/social/facebook/share";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // GOFacebook receives every activity result this fragment gets, whatever its request code.
        GOFacebook.from(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return false;
    }

}
