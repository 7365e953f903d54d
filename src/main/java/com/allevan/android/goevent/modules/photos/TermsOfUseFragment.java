/*
 * Shows a terms-of-use HTML page in a WebView and ends the host activity with RESULT_OK when the
 * user validates or RESULT_CANCELED when they cancel, so the caller learns the choice through its
 * activity result. The raw content from the arguments is prepared asynchronously by GCHtmlUtils,
 * which calls back onWebContentPrepared. That callback loads the HTML into the WebView.
 * LocalContentViewClient then replaces the loading state with the page when it finishes, or with
 * the error state if loading fails. The WebView stays hidden until the page has finished.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCHtmlUtils;
import com.allevan.android.goevent.gcframework.util.GCViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOHtmlContentWebClient;

import java.util.Locale;

public class TermsOfUseFragment extends GOFragment implements GCHtmlUtils.OnPrepareWebContentListener {

	public static final String ARGS_ALBUMS_ID = "com.allevan.android.goevent.extra.ALBUMS_ID";
	public static final String ARGS_CONTENT = "com.allevan.android.goevent.extra.CONTENT";

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// With no container, no view is created. getView then stays null, so the web content
		// callback and the client callbacks do nothing.
		if (container == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.terms_of_use, container, false);

		final GOTextManager txtMgr = GOTextManager.from(getContext());

		final WebView webView = rootView.findViewById(com.allevan.summertime.R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// The WebView is hidden until onPageFinished, so the loading state shows in its place.
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(GOColorManager.from(getContext()).getColor("application_general_background"));
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new LocalContentViewClient());

		// Asynchronous. The result arrives in onWebContentPrepared, which looks up the WebView
		// through getView rather than holding a reference.
		GCHtmlUtils.startPreparingWebContent(getContext(), getArguments().getString(ARGS_CONTENT), this);

		StatefulView statefulView = rootView.findViewById(com.allevan.summertime.R.id.stateful_view);
		statefulView.setLoadingText(GOTextManager.from(getContext()).getString(110));
		statefulView.setState(StatefulView.STATE_LOADING);

		Button validateButton = rootView.findViewById(R.id.button_validate);
		validateButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(validateButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		validateButton.setText(txtMgr.getString(100));
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The result is set before finish so the caller receives it.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});

		Button cancelButton = rootView.findViewById(R.id.button_cancel);
		cancelButton.setTextColor(GOColorManager.from(getContext()).getButtonTextColorStateList());
		GCViewUtils.setBackground(cancelButton, GOColorManager.from(getContext()).getButtonBackgroundRectDrawable(true));
		cancelButton.setText(txtMgr.getString(101));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});

		rootView.findViewById(R.id.toolbar).setBackgroundColor(GOColorManager.from(getContext()).getColor("toolbar_background"));

		// Return the inflated layout.
		return rootView;
	}

	@Override
	public void onWebContentPrepared(String htmlContent) {
		View rootView = getView();

		if (rootView != null) {
			WebView webView = rootView.findViewById(com.allevan.summertime.R.id.web_view);
			// The HTML is passed as a string with a null base URL and no history URL.
			webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
		}
	}

	protected class LocalContentViewClient extends GOHtmlContentWebClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// Page callbacks can arrive after the view is destroyed, so each one checks getView
			// first.
			if (getView() == null) {
				return;
			}
			((StatefulView) getView().findViewById(com.allevan.summertime.R.id.stateful_view)).setState(StatefulView.STATE_NONE);
			getView().findViewById(com.allevan.summertime.R.id.web_view).setVisibility(View.VISIBLE);
			getView().findViewById(com.allevan.summertime.R.id.web_view).requestFocus();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (getView() == null) {
				return;
			}

			((StatefulView) getView().findViewById(com.allevan.summertime.R.id.stateful_view)).setState(StatefulView.STATE_ERROR);
			getView().findViewById(com.allevan.summertime.R.id.web_view).setVisibility(View.GONE);
			((WebView) getView().findViewById(com.allevan.summertime.R.id.web_view)).setWebViewClient(null);
		}
	}

	@Override
	public String getMetricsViewName() {
		if (getArguments() == null) {
			return "NO_ANALYTICS";
		}
		// For example, an albums id of "7" gives "/media/album/7/terms-of-use".
		return String.format(Locale.US, "/media/album/%s/terms-of-use", getArguments().getString(ARGS_ALBUMS_ID));
	}
}
