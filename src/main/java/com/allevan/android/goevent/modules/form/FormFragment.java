/*
 * Shows a web form whose URL is built from the current app language and then cached, with its own
 * error, loading and metrics texts.
 */
package com.allevan.android.goevent.modules.form;

import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.web.WebContentFragment;

import java.util.Locale;

public class FormFragment extends WebContentFragment {

    private String cachedUrl;

    public String getWebErrorTitle() {
        return GOTextManager.from(getContext()).getString(50701);
    }

    public String getWebErrorSubtitle() {
        return GOTextManager.from(getContext()).getString(105300);
    }

    public String getWebErrorImageResourceId() {
        return "design_general_empty";
    }

    public String getWebLoadingText() {
        return GOTextManager.from(getContext()).getString(110);
    }

    @Override
    protected WebViewClient getWebContentViewClient() {
        // Navigation is handled by a KeepDomainInWebViewContentViewClient, and a new one is
        // created on each call.
        return new KeepDomainInWebViewContentViewClient();
    }

    @Override
    protected String getWebUrl() {

        // The URL is computed once per fragment instance, so a language change after the first
        // call doesn't alter it. The second format argument is always an empty string.
        if ((cachedUrl) == null) {

            cachedUrl = String.format(Locale.US,
                    GOWebServiceUtils.FORM_PATH_GET,
                    GOLocaleManager.from(getContext()).getLanguage(),
                    "");
        }

        return cachedUrl;
    }

    @Override
    public String getMetricsViewName() {
        // Always returns /form/1, whatever the form content.
        return String.format(Locale.US,
                "/form/%d", 1);
    }
}
