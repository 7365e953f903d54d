/*
 * Runs an authorization flow in a full-screen dialog whose WebView loads the given URL and reports
 * the result to a DialogListener. While a page loads, a ProgressDialog is shown; when a page
 * finishes, it is dismissed and the WebView and a close button become visible. OAuthWebViewClient
 * judges each navigation: pages on the allowed hosts load in place, a URL starting with the
 * redirect path is parsed into parameters for onComplete or onException, and other URLs are
 * reported as errors. Intercepted URLs, SSL errors and load errors other than an unsupported
 * scheme close the dialog. The close button, cancelling the dialog, or the user dismissing the
 * progress dialog mid-load each lead to onCancel.
 */
package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlemex.sdk.R;
import com.garlemex.sdk.network.connect.event.DialogError;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.Blues;
import com.garlemex.sdk.network.utils.ClassicRock;

import java.io.InputStream;

/**
 * Dialog class set up OAuth Session. Internal use only. <br>
 * 
 */
public final class OAuthDialog extends Dialog {

    /**
     * Shared layout parameters that make the WebView fill its parent.
     */
    private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private final String url;
    private final DialogListener listener;
    private final Activity activity;
    private ProgressDialog progressDialog;
    private WebView webView;
    private FrameLayout container;
    private final OAuthWebViewClient webViewClient = new OAuthWebViewClient();
    /**
     * Set before the progress dialog is dismissed in code, so its dismiss listener can tell that
     * apart from the user dismissing it; once true it stays true for the life of the dialog.
     */
    private boolean closing;
    private ImageView closeButton;
    /**
     * Scheme prefix from ClassicRock.accordion(); intercepted URLs that do not start with it are
     * reported as unexpected.
     */
    private final String protocol;
    /**
     * Prefix that marks the redirect carrying the authorization result.
     */
    private final String redirectPath;

    public OAuthDialog(Activity context, String url, String redirectUri, DialogListener listener) {
        // The activity is kept because onCreate reads display metrics from its window manager.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        activity = context;
        this.url = url;
        this.listener = listener;
        protocol = ClassicRock.accordion();
        redirectPath = redirectUri;
    }

    /**
     * Gets the {@link DialogListener} instance set with this object.
     * 
     * @return the {@link DialogListener} instance set.
     */
    DialogListener getListener() {
        return listener;
    }

    /**
     * Method used to show the Oauth Session Loading.
     * 
     * @param show
     *            {@code true} to display, {@code false} to hide.
     */
    void showLoading(boolean show) {
        // progressDialog, container, webView and closeButton are created in onCreate, so this must
        // not run before it.
        if (show) {
            progressDialog.show();
        } else {
            // An exception from dismissing the progress dialog is ignored so the views below are
            // still revealed.
            try {
                closing = true;
                progressDialog.dismiss();
            } catch (Exception e) {
                // No-op
            }
            container.setBackgroundColor(Color.TRANSPARENT);
            webView.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            // The click listener is attached only here, so the button works once loading has first
            // ended; before that it is invisible.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onCancel();
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Marks closing and dismisses the progress dialog first, so its dismiss listener does not
        // also report a cancel.
        showLoading(false);
        super.dismiss();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.container = new FrameLayout(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("Loading...");
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a dismissal that showLoading(false) did not cause, such as the user
                // dismissing the progress dialog during loading, cancels the whole flow.
                if (!closing) {
                    dismiss();
                    listener.onCancel();
                }

            }
        });

        Drawable closeDrawable = null;

        /* SDK users can overload the close button by providing _dz_dialog_close drawable */
        int closeResourceId = this.getContext().getResources()
                .getIdentifier("_dz_dialog_close", "drawable", this.getContext().getPackageName());

        // getIdentifier gives 0 when the host app has no drawable by that name, which leaves
        // closeDrawable null and falls through to the bundled images.
        Resources res = getContext().getResources();
        closeDrawable = closeResourceId == 0 ? null : res.getDrawable(closeResourceId);

        if (closeDrawable == null) {/* If no close button is found, display the default form the SDK resources */

            DisplayMetrics metrics = new DisplayMetrics();
            this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Example: a density of 1.5 gives round(160 × 1.5) = 240, which is at most
            // DENSITY_HIGH, so the suffix is -hdpi; above DENSITY_XHIGH the suffix stays empty and
            // plain close.png is looked up.
            int density = Math.round(DisplayMetrics.DENSITY_DEFAULT * metrics.density); // Real density value
            String suffix = "";
            if (density <= DisplayMetrics.DENSITY_LOW) {
                suffix = "-ldpi";
            } else if (density <= DisplayMetrics.DENSITY_MEDIUM) {
                suffix = "-mdpi";
            } else if (density <= DisplayMetrics.DENSITY_HIGH) {
                suffix = "-hdpi";
            } else if (density <= DisplayMetrics.DENSITY_XHIGH) {
                suffix = "-xhdpi";
            }

            // Looked up on the class path relative to this class's package, not among Android
            // resources.
            InputStream in = OAuthDialog.class.getResourceAsStream("close" + suffix + ".png");

            closeDrawable = in != null ? new BitmapDrawable(getContext().getResources(), in) : null;
        }
        // An empty ShapeDrawable stands in when no image is found, so the button always has a
        // drawable and the margin below can be read from it.
        closeDrawable = null == closeDrawable ? new ShapeDrawable() : closeDrawable;

        closeButton = new ImageView(getContext());
        closeButton.setImageDrawable(closeDrawable);
        // Hidden, like the WebView, until the first page finishes loading.
        closeButton.setVisibility(View.INVISIBLE);

        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	// On Lollipop and later, pages served over HTTPS may not load content over plain HTTP.
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Loading starts here, and the page callbacks call showLoading, which is why the progress
        // dialog is created above.
        webView.loadUrl(url);
        webView.setLayoutParams(MATCH_PARENT_PARAMS);
        webView.setVisibility(View.INVISIBLE);

        // Half the close image's width pads the WebView on every side, e.g. a 48-pixel image gives
        // 24 pixels, leaving room for the button drawn at the container's top-left corner.
        int margin = closeButton.getDrawable().getIntrinsicWidth() / 2;

        LinearLayout webViewContainer = new LinearLayout(getContext());
        webViewContainer.setPadding(margin, margin, margin, margin);
        webViewContainer.addView(webView);

        container.addView(webViewContainer);
        // Added after the WebView's container so the button is drawn on top of it.
        container.addView(closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Cancelling the dialog itself reports onCancel without going through dismiss().
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    /**
     * Custom {@link WebViewClient} managing errors, SSL errros, successfull login, etc...
     * 
     */
    private final class OAuthWebViewClient extends WebViewClient {

        /**
         * A finished page hides the progress dialog and reveals the WebView and close button.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            showLoading(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page shows the progress dialog again while it loads.
            showLoading(true);
            super.onPageStarted(view, url, favicon);
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.webkit.WebViewClient#onReceivedError(android.webkit.WebView, int, java.lang.String,
         * java.lang.String)
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.w("OAuthDlg", "onReceivedError : " + errorCode + " / " + description);
            // ERROR_UNSUPPORTED_SCHEME leaves the dialog open; any other error code is reported
            // through onException and closes it.
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                /*
                 * Unsupported schemes do not close the dialog
                 */
                return;
            }
            getListener().onException(new DialogError(description, errorCode, failingUrl));
            OAuthDialog.this.dismiss();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.webkit.WebViewClient#onReceivedSslError( android.webkit.WebView, android.webkit.SslErrorHandler,
         * android.net.http.SslError)
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.w("OAuthDlg", "onReceivedSslError : " + error);
            // The default handling cancels the load before the error is reported and the dialog
            // closed.
            super.onReceivedSslError(view, handler, error);
            int errorId = error.getPrimaryError();
            // The primary SSL error code is formatted into the ssl_error_message string and
            // reported with ERROR_FAILED_SSL_HANDSHAKE.
            String reason = String.format(view.getResources().getString(R.string.ssl_error_message), errorId);
            getListener().onException(new DialogError(reason, WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, error.getUrl()));
            OAuthDialog.this.dismiss();
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Allowed prefixes return false so the WebView loads them itself; every other URL is
            // handled here and returns true.
            if (url.startsWith("https://connect.garlemex.com/")) {
                return false;
            } else if (url.startsWith("https://www.facebook.com/") || url.startsWith("https://m.facebook.com/")
                    || url.startsWith("http://www.garlemex.com/facebook.php?")
                    || url.startsWith("https://www.garlemex.com/facebook.php?")
                    || url.startsWith("http://www.garlemex.com/lightbox/facebook")
                    || url.startsWith("https://www.garlemex.com/lightbox/facebook")) {
                return false;
            }
            /*
             * Success with authentication
             */
            else if (!url.startsWith(protocol)) {
                // A URL outside the expected scheme never reaches the redirect check below.
                getListener().onException(new DialogError("Unexpected URL", -1, url));
            } else if (url.startsWith(redirectPath)) {
                // Error text is taken from error, then error_type, then error_reason, the first
                // non-null winning; with only error_reason=access_denied present, the result is
                // OAUTH_FAILURE.
                Bundle params = ClassicRock.accordion(url);
                String error = params.getString("error");
                error = error == null ? params.getString("error_type") : error;
                error = error == null ? params.getString("error_reason") : error;
                if (error == null) {
                    // No error key means success, and the whole parameter bundle goes to
                    // onComplete.
                    getListener().onComplete(params);
                } else if ("access_denied".equals(error)
                        || "OAuthAccessDeniedException".equals(error)) {/* Deezer Connect hasn't been Allowed by the
                                                                          user */
                    getListener().onException(Blues.OAUTH_FAILURE.toError());
                } else {/* Other Deezer Connect errors */
                    // Any other error text is passed on inside an UNKNOWN_FAILURE error.
                    getListener().onException(Blues.UNKNOWN_FAILURE.toError(error));
                }
            }

            /*
             * Something unexpected happened (and generated a redirection)
             */
            else {
                // A URL in the expected scheme that does not start with the redirect path is
                // reported as invalid.
                getListener().onException(new DialogError("Invalid Oauth URL", -1, url));
            }
            // Reached by every intercepted URL, so the dialog closes once a result or error has
            // been reported.
            OAuthDialog.this.dismiss();
            return true;
        }
    }
}
