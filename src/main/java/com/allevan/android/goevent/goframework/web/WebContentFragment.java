/*
 * Shows either a remote page or inline HTML in a WebView, with a StatefulView in front for the
 * loading, error and empty states. onCreateView chooses the source. A URL from getWebUrl is loaded
 * directly when the network is available. Otherwise inline content from getWebContent goes to
 * GCHtmlUtils, and the prepared HTML comes back through onWebContentPrepared. The WebView stays
 * invisible until the active client's onPageFinished clears the stateful view, and a main-frame
 * error shows the error state and detaches the client. The shared firstLoadInWebView flag decides
 * whether links stay in the WebView or open through an intent; subclasses adjust behaviour by
 * overriding the protected getters.
 */
package com.allevan.android.goevent.goframework.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;

/**
 * GoFragment which displays the web content on a Web View. It loads the external URL if one is
 * given, otherwise the inline content.
 */
public class WebContentFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

    /**
     * Argument key for the name returned by getMetricsViewName.
     */
    public static final String ARGS_METRIC_VIEW = "com.allevan.android.goevent.extra.METRIC_VIEW";
    public static final String ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT";
    public static final String ARGS_URL = "com.allevan.android.goevent.extra.URL";
    /**
     * Argument key for a boolean. When it is true, links stay in the WebView until the first page
     * has finished loading.
     */
    public static final String ARGS_FIRST_LOAD_IN_WEBVIEW = "com.allevan.android.goevent.extra.ARGS_FIRST_LOAD_IN_WEBVIEW";

    /**
     * Shared with WebContentViewClient. While it is false, that client sends links to an intent
     * instead of the WebView. It is read from the arguments only on the URL path and cleared in
     * onPageFinished.
     */
    private Boolean firstLoadInWebView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built and nothing is loaded.
        if(container == null) {
            return null;
        }
        // Inflate view
        View view = inflate(inflater, R.layout.go_web_view_fragment, container);
        WebView webView = view.findViewById(R.id.web_view);
        configureWebViewSettings(webView.getSettings());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Stays hidden until the active client's onPageFinished makes it visible, so the stateful
        // view's loading state shows meanwhile.
        webView.setVisibility(View.INVISIBLE);
        webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
        // Chrome
        WebChromeClient webChromeClient = getWebChromeClient();
        // Left unset when getWebChromeClient returns null, which is the default.
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        // Stateful view
        final StatefulView statefulView = view.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(GOTextManager.from(getContext()).getString(110));
        // Starts as loading. The offline and empty branches below replace this state; the load
        // branches keep it until a client callback changes it.
        statefulView.setState(StatefulView.STATE_LOADING);

        String url = getWebUrl();
        String content;

        // A URL takes priority. Inline content is read only when getWebUrl returns null.
        if(url != null) {
            // External URL must be displayed in WebView.

            statefulView.setErrorTitle(GOTextManager.from(getActivity().getApplicationContext()).getString(112));
            statefulView.setErrorSubtitle(GOTextManager.from(getActivity().getApplicationContext()).getString(50702));
            if (getArguments() != null) {
                // Read only on this path. For inline content the flag keeps its default of false.
                firstLoadInWebView = getArguments().getBoolean(ARGS_FIRST_LOAD_IN_WEBVIEW, false);
            }

            // When offline, nothing is loaded and no client is set, so the error state stays.
            if(GCNetworkUtils.isNetworkAvailable(getContext())) {
                webView.setWebViewClient(this.getWebContentViewClient());
                webView.loadUrl(url);
            } else {
                statefulView.setState(StatefulView.STATE_ERROR);
            }

        } else if(!TextUtils.isEmpty(content = getWebContent())) {
            // Prepare inner content for WebView.

            webView.setWebViewClient(new LocalContentViewClient());
            // The prepared HTML arrives in onWebContentPrepared, and the LocalContentViewClient
            // set above then handles finish or error.
            GCHtmlUtils.startPreparingWebContent(getContext(), content, this);

        } else {
            // No content to set.

            statefulView.setEmptyTitle(GOTextManager.from(getContext()).getString(50700));
            statefulView.setEmptyImageResource("design_general_empty");
            // No URL and null or empty content leave the WebView invisible behind the empty state.
            statefulView.setState(StatefulView.STATE_EMPTY);
        }

        return view;
    }

    /**
     * Used by subclass to specify a web chrome client if needed.
     */
    protected WebChromeClient getWebChromeClient() {
        return null;
    }

    /**
     * Used by subclass to specify the web content url if needed
     */
    protected String getWebUrl() {
        // Null arguments give null, which sends onCreateView on to the inline content check.
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString(ARGS_URL);
    }

    /**
     * Used by subclass to specify the web content if needed
     */
    protected String getWebContent() {
        // Null arguments give null. With no URL either, that leads to the empty state.
        if (getArguments() == null) {
            return null;
        }

        return getArguments().getString(ARGS_CONTENT);
    }

    /**
     * Specify which web content view should be used to handle the page
     */
    protected WebViewClient getWebContentViewClient() {
        // Called on the URL path of onCreateView. A subclass may return
        // KeepDomainInWebViewContentViewClient to keep links under the web URL inside the WebView.
        return new WebContentViewClient();
    }


    /**
     * Configure the web view settings
     */
    protected void configureWebViewSettings(WebSettings webSettings) {
        // Overrides replace this setting unless they call super.
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only when the WebView has history. Returning false lets the
        // caller handle it.
        if (getView() != null) {
            WebView webView = getView().findViewById(R.id.web_view);

            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onWebContentPrepared(String htmlContent) {
        // The fragment view may be gone by the time preparation finishes; the prepared HTML is
        // then dropped.
        View view = getView();
        if(view != null) {
            WebView webView = view.findViewById(R.id.web_view);
            // With a null base URL and history URL, the HTML is loaded as UTF-8 text.
            webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
    }

    /**
     * WebViewClient to handle when the page is done loading/Error
     */
    public class WebContentViewClient extends WebViewClient {

        /**
         * Instances come from getWebContentViewClient or from subclasses.
         */
        protected WebContentViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Ignores callbacks that arrive after the fragment view is gone.
            if (getView() != null) {
                StatefulView statefulView = getView().findViewById(R.id.stateful_view);
                statefulView.setState(StatefulView.STATE_NONE);
                getView().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.web_view).requestFocus();

                // From now on, shouldOverrideUrlLoading opens links through an intent rather than
                // in the WebView.
                firstLoadInWebView = false;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures change the state; failed subresources such as images are
            // ignored.
            if (getView() != null && request.isForMainFrame()) {
                StatefulView statefulView = getView().findViewById(R.id.stateful_view);
                statefulView.setState(StatefulView.STATE_ERROR);
                // The client is also detached, so later callbacks from this WebView do not reach
                // this object.
                getView().findViewById(R.id.web_view).setVisibility(View.INVISIBLE);
                ((WebView) getView().findViewById(R.id.web_view)).setWebViewClient(null);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Example: with the flag false, a tapped link starts the intent from GOIntentHelper
            // and returns true, so the WebView does not navigate. With the flag true, returning
            // false lets the WebView load the link itself.
            if (!firstLoadInWebView) {
                // If no activity can handle the intent, the exception is swallowed and the load is
                // still cancelled.
                try {
                    Intent intent = GOIntentHelper.getUrlIntent(getContext(), url);
                    // A null intent launches nothing, but the load is still cancelled.
                    if (intent != null) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException ignored) {}
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * WebViewClient that keeps navigation to urls starting with the given web url inside the webview
     */
    public class KeepDomainInWebViewContentViewClient extends WebContentViewClient {
        public KeepDomainInWebViewContentViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A plain string prefix test. With web URL U, any URL beginning with U stays in the
            // WebView; every other URL follows the parent rule.
            if (url != null && url.startsWith(getWebUrl())) {
                return false;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * WebViewClient to handle when the page is done loading/Error for local content
     */
    public class LocalContentViewClient extends GOHtmlContentWebClient {

        /**
         * Same visibility handling as WebContentViewClient, but firstLoadInWebView is left
         * untouched.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (getView() != null) {
                StatefulView statefulView = getView().findViewById(R.id.stateful_view);
                statefulView.setState(StatefulView.STATE_NONE);
                getView().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.web_view).requestFocus();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (getView() != null && request.isForMainFrame()) {
                StatefulView statefulView = getView().findViewById(R.id.stateful_view);
                statefulView.setState(StatefulView.STATE_ERROR);
                getView().findViewById(R.id.web_view).setVisibility(View.INVISIBLE);
                ((WebView) getView().findViewById(R.id.web_view)).setWebViewClient(null);
            }
        }
    }


    @Override
    public String getMetricsViewName() {
        // No arguments give NO_ANALYTICS; arguments without the key give null.
        if (getArguments() == null) {
            return "NO_ANALYTICS";
        }

        return getArguments().getString(ARGS_METRIC_VIEW);
    }
}
