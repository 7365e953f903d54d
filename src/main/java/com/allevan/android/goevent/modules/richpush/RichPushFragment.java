/*
 * Shows a push notification as HTML in a WebView inside a fragment. onCreateView reads the
 * notification from the arguments Bundle, builds a page with getWebContent and loads it with no
 * base URL. A type value of 1 adds a date, a body and an optional action button, and any other
 * value shows only the title. getButtonUrl filters the button link through the internal and
 * external link checks, and getMetricsViewName builds the analytics path from the provider and id
 * extras. The arguments Bundle must be set before the view is created.
 */
package com.allevan.android.goevent.modules.richpush;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

import java.util.Date;
import java.util.Locale;

public class RichPushFragment extends GOFragment {

    public static final String EXTRA_MESSAGE = "com.allevan.android.goevent.extra.EXTRA_MESSAGE";
    public static final String EXTRA_BODY = "com.allevan.android.goevent.extra.EXTRA_BODY";
    public static final String EXTRA_BUTTON_LABEL = "com.allevan.android.goevent.extra.EXTRA_BUTTON_LABEL";
    public static final String EXTRA_BUTTON_URL = "com.allevan.android.goevent.extra.EXTRA_BUTTON_URL";

    public static final String EXTRA_DATE = "com.allevan.android.goevent.extra.DATE";

    public static final String EXTRA_PROVIDER = "com.allevan.android.goevent.extra.PROVIDER";
    public static final String EXTRA_GCM_TYPE = "com.allevan.android.goevent.extra.GCM_TYPE";
    public static final String EXTRA_GCM_ID = "com.allevan.android.goevent.extra.GCM_ID";

    private boolean contentLoaded = false;

    private String lastUrl = null;

    /**
     * Web client that sends a "more_clic" metrics event tagged with the URL when the loaded URL
     * equals lastUrl and the fragment is still attached to an activity; whether loading is
     * overridden is left to the base client.
     */
    public class GcmContentWebClient extends GOHtmlContentWebClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (RichPushFragment.this.getActivity() != null && url != null && url.equals(lastUrl)) {
                GOMetricsManager.from(RichPushFragment.this.getActivity())
                        .sendEvent("feature_pushinfos", "more_clic", url, null);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Builds the page as an h1 title, an optional date paragraph, the body and an optional
     * centered button, then passes it to GCHtmlUtils.getPreparedWebContent with a list of style
     * key names. Title, link and label are HTML-encoded, but the body is inserted as given, so it
     * may carry its own markup. For example, title "A&B" with no date, body or link gives
     * "<h1>A&amp;B</h1>".
     */
    protected String getWebContent(final String title, final String date, final String body, final String buttonLink, final String buttonText) {
        // A null or empty label falls back to a text from GOTextManager, so a shown button always
        // has a caption.
        final String finalButtonText = buttonText != null && !buttonText.isEmpty() ? buttonText : GOTextManager.from(getContext()).getString(103902);
        final String finalDate = TextUtils.isEmpty(date) ? "" :
                String.format(Locale.US, "<p class=\"date\">%1$s</p>", date);
        final String finalBody = TextUtils.isEmpty(body) ? "" : body;
        // The button is left out when the link is null or empty, which is how a link rejected by
        // getButtonUrl disappears from the page.
        final String finalActionButton = TextUtils.isEmpty(buttonLink) ? "" :
                String.format(Locale.US, "<div style=\"text-align: center;\"><p><a class=\"button info\" href=\"%1$s\">%2$s</a></p></div>",
                        TextUtils.htmlEncode(buttonLink), finalButtonText == null ? null : TextUtils.htmlEncode(finalButtonText));
        String html = String.format("<h1>%1$s</h1>%2$s%3$s%4$s", title == null ? null : TextUtils.htmlEncode(title), finalDate, finalBody, finalActionButton);

        return GCHtmlUtils.getPreparedWebContent(getContext(), html, "application_general_background", "text", "text_link",
                "text_pressed", "button_text", "button_background", "button_text_pressed", "button_background_pressed",
                "list_cell_title", "list_cell_text");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.richpush_web_view, container, false);
        // Rich content loads message, formatted date, body, filtered button URL and label; getLong
        // yields 0 when EXTRA_DATE is missing, so the date then shows the epoch instant.
        if (isRichContent()) {
            WebView webView = view.findViewById(R.id.alert_content);
            webView.setWebViewClient(new GOHtmlContentWebClient());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadDataWithBaseURL(null,
                    getWebContent(getArguments().getString(EXTRA_MESSAGE),
                            GCDateUtils.formatDate(getContext(), GCDateUtils.DateFormat.EEEEdMMMMyyyyHHmm, new Date(getArguments().getLong(EXTRA_DATE))),
                            getArguments().getString(EXTRA_BODY),
                            getButtonUrl(),
                            getArguments().getString(EXTRA_BUTTON_LABEL)),
                    "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
        } else {
            WebView webView = view.findViewById(R.id.alert_content);
            webView.setWebViewClient(new GOHtmlContentWebClient());
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // Plain notifications pass only the title; the null date, body and link make
            // getWebContent skip those parts.
            webView.loadDataWithBaseURL(null, getWebContent(getArguments().getString(EXTRA_MESSAGE), null, null, null, null), "text/html", "utf-8", null);
            webView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Returns the URL when it is an internal link, otherwise only when isOtherLinkAvailable
     * accepts it, and null in every other case.
     */
    private String getButtonUrl() {
        boolean isInternalLink = GOInternalUrlHelper.isAvailable(getContext(), getArguments().getString(EXTRA_BUTTON_URL));
        boolean isLinkAllowed = GOHtmlContentWebClient.isOtherLinkAvailable(getArguments().getString(EXTRA_BUTTON_URL));
        String buttonUrl = isLinkAllowed ? getArguments().getString(EXTRA_BUTTON_URL) : null;
        return isInternalLink ? getArguments().getString(EXTRA_BUTTON_URL) : buttonUrl;
    }

    private boolean isRichContent() {
        // getInt returns 0 for a missing key, so a notification without a type is shown as plain.
        return getArguments().getInt(EXTRA_GCM_TYPE) == 1;
    }

    @Override
    public String getMetricsViewName() {
        // Without arguments a fixed placeholder name is reported; otherwise a missing provider or
        // id extra is formatted as the text "null" in the path.
        if (getArguments() == null) {
            return "NO_ANALYTICS";
        } else {
            return String.format(Locale.US, "/notifications/%s/%s",
                    getArguments().getString(EXTRA_PROVIDER),
                    getArguments().getString(EXTRA_GCM_ID));
        }
    }
}
