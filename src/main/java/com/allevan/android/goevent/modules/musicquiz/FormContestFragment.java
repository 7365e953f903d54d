/*
 * Form screen for a game contest that inserts the player's scores into the loaded page. After each
 * page finishes loading, its web client replaces every __SCORE__ and __BEST_SCORE__ marker in the
 * body HTML with the integers passed in the fragment arguments. The analytics view name is built
 * from the game type argument.
 */
package com.allevan.android.goevent.modules.musicquiz;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.android.goevent.modules.form.FormFragment;

import java.util.Locale;

public class FormContestFragment extends FormFragment {
	public static final String BEST_SCORE_KEYWORD = "__BEST_SCORE__",
		SCORE_KEYWORD = "__SCORE__";
	public static final String ARGS_SCORE = "com.allevan.android.goevent.fragment.ARGS_SCORE",
			ARGS_BEST_SCORE = "com.allevan.android.goevent.fragment.ARGS_BEST_SCORE",
			ARGS_TYPE = "com.allevan.android.goevent.fragment.TYPE";

	@Override
	protected WebViewClient getWebContentViewClient() {
		return new ContestWebViewClient();
	}

    @Override
    public String getMetricsViewName() {
        // Without arguments there is no game type to put in the path, so a fixed name is reported.
        if (getArguments() == null) {
            return "NO_ANALYTICS";
        }

        return String.format(Locale.US, "/game/%s/contest", getArguments().getString(ARGS_TYPE));
    }

    protected class ContestWebViewClient extends WebContentFragment.LocalContentViewClient {

		public ContestWebViewClient() {
			super();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Locale.US keeps %d in ASCII digits whatever the device locale. Example: score 42
			// turns every "__SCORE__" in the body into "42"; a missing score argument reads as 0.
			view.loadUrl(String.format(Locale.US, "javascript:(function() { document.body.innerHTML = document.body.innerHTML.replace(/%s/g, '%d'); })()", SCORE_KEYWORD, getArguments().getInt(ARGS_SCORE)));
			view.loadUrl(String.format(Locale.US, "javascript:(function() { document.body.innerHTML = document.body.innerHTML.replace(/%s/g, '%d'); })()", BEST_SCORE_KEYWORD, getArguments().getInt(ARGS_BEST_SCORE)));
		}
	}
}
