/*
 * Shows an event page in the WebView supplied by WebContentFragment: onCreateView fills the base
 * layout's StatefulView texts and web view background, getWebUrl gives the address read once from
 * the facebook_url config entry, and the nested client keeps Facebook navigation inside the view.
 * Retaining the instance keeps cachedUrl across rotation, so config is read once per fragment.
 */
package com.allevan.android.goevent.modules.base.social.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.web.WebContentFragment;
import com.allevan.summertime.R;

/**
 * This fragment is set in page mode and displays the official facebook page of the event.
 * This fragment is derived from the Config properties :
 * - facebook_url
 * 
 */

public class FacebookFragment extends WebContentFragment {

	/**
	 * Filled lazily by getWebUrl; null until the first call.
	 */
	private String cachedUrl;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class inflates the layout, so the stateful_view and web_view lookups below rely
		// on its ids.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Avoids the refresh when rotating the tablet.
		setRetainInstance(true);

		GOTextManager textManager = GOTextManager.from(getActivity().getApplicationContext());
		StatefulView statefulView = view.findViewById(R.id.stateful_view);
		statefulView.setLoadingText(textManager.getString(110));
		statefulView.setErrorTitle(textManager.getString(112));
		statefulView.setErrorSubtitle(textManager.getString(50702));
		statefulView.setErrorImageResource("design_general_empty");

		WebView webView = view.findViewById(R.id.web_view);
		GOColorManager colorManager = GOColorManager.from(getContext());
		webView.setBackgroundColor(colorManager.getColor("white"));

		return view;
	}

	@Override
	protected String getWebUrl() {
		// The first call needs an attached fragment because getActivity() is used; later calls
		// return the cached value without reading config.
		if (null == cachedUrl) {
			GOConfigManager configManager = GOConfigManager.from(getActivity().getApplicationContext());
			cachedUrl = configManager.getString("facebook_url");
		}
		return cachedUrl;
	}

	@Override
	protected WebViewClient getWebContentViewClient() {
		return new FacebookContentViewClient();
	}

	protected class FacebookContentViewClient extends WebContentViewClient {

		protected FacebookContentViewClient() {
			super();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			/*
			 * All Facebook links are opened inside this webview.
			 */
			if (!url.contains("facebook.com")) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			return false;
		}

	}

	@Override
	public String getMetricsViewName() {
		return "/social/facebook/page";
	}
}
